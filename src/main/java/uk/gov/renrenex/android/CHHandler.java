package uk.gov.renrenex.android;

import android.app.Activity;
import android.os.Handler;

import uk.gov.renrenex.android.application.CHApplication;

/**
 * Handler which holds a reference to its activity and the application
 */
public abstract class CHHandler<T extends Activity> extends Handler {

    /**
     * setActivity takes a plain Activity rather than T, so each implementation must narrow it to T
     * itself before storing it in the activity field.
     */
    public abstract void setActivity(final Activity activity);
    protected CHApplication application;
    protected T activity;
}
