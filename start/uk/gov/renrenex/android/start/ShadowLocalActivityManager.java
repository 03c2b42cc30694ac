/*
 * Stands in for LocalActivityManager under Robolectric, keeping one ActivityController per id.
 * Each is built and cached on the first startActivity for its id, then moved together with the
 * others through each lifecycle step the host dispatches. The resumed flag links dispatch and
 * start, so a child started while the host is resumed is resumed at once.
 */
package uk.gov.renrenex.android.start;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the activities a LocalActivityManager hosts, which Robolectric does not start: each is
 * built from its intent and follows the host's lifecycle.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * Insertion order keeps lifecycle calls in start order; a repeated id returns the cached child
     * instead of starting another.
     */
    private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> activity = activities.get(id);
        if (activity == null) {
            activity = Robolectric.buildActivity(Host.activityClass(intent), intent).create().start().postCreate(null);
            activities.put(id, activity);
            // Without this, a child started after dispatchResume would stay unresumed until the
            // host's next resume.
            if (resumed) {
                activity.resume();
            }
        }
        return activity.get().getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> activity = activities.get(id);
        return activity == null ? null : activity.get();
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Bundle saveInstanceState() {
        // No child state is saved here, and dispatchCreate ignores the bundle it gets.
        return new Bundle();
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        activities.values().forEach(ActivityController::resume);
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Children are paused only after a resume, so a second pause in a row leaves them alone.
        if (resumed) {
            resumed = false;
            activities.values().forEach(ActivityController::pause);
        }
    }

    @Implementation
    protected void dispatchStop() {
        activities.values().forEach(ActivityController::stop);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        activities.values().forEach(ActivityController::destroy);
        // Cleared so a later startActivity with the same id builds a new activity rather than
        // returning the destroyed one.
        activities.clear();
    }
}
