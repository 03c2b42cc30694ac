/*
 * Keeps the launcher TabLayoutActivity's controller and one controller per visited tab, keyed by
 * tab index, with shownTab as the index whose decor view sits in the tab content. launch must come
 * first. After that, settle drives everything: it idles the main looper, then does one piece of
 * pending work (a started service, a tab change, a background load, a download or a page finish),
 * and repeats until none is left. Each helper returns true when it did something, so the || chain
 * stops at the first one and the looper is idled again before the next.
 */
package uk.gov.renrenex.android.start;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import uk.gov.renrenex.android.activity.TabLayoutActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does, under Robolectric, the part of the Android host that Robolectric leaves out: it puts an
 * indicator for each tab into the TabWidget, starts the current tab's activity from its intent and
 * shows it in the tab content, runs the services the app starts, which Robolectric only records,
 * completes the download manager's downloads, tells a WebView's client that its page has loaded,
 * and offers a PDF viewer, as a device does.
 */
public class Host {

    /**
     * Tab activities are created on first show and kept, so switching back resumes the same
     * instance with its state.
     */
    private final Map<Integer, ActivityController<? extends Activity>> tabs = new HashMap<>();
    private ActivityController<TabLayoutActivity> controller;
    /**
     * Download ids already handled, so each request is fetched and broadcast only once.
     */
    private final Set<Long> downloaded = new HashSet<>();
    /**
     * The last URL each WebView was reported as finished; weak keys let a discarded WebView be
     * collected.
     */
    private final Map<WebView, String> pagesLoaded = new WeakHashMap<>();
    /**
     * -1 means no tab is shown yet, so the first showCurrentTab pauses nothing.
     */
    private int shownTab = -1;

    public Host() {
        // AsyncTasks then run inline on the calling thread, so their results are waiting when
        // settle idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        try {
            // As on Android, a URL's content is its stream, whatever its type.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier host in this process
        }
    }

    /** Launches the launcher activity as the system would, and shows its current tab. */
    public TabLayoutActivity launch() {
        installPdfViewer();
        // Indicators are added after create has built the tab specs and before the tab host is
        // started and shown.
        controller = Robolectric.buildActivity(TabLayoutActivity.class).create();
        addIndicators();
        controller.start().postCreate(null).resume().visible();
        settle();
        return controller.get();
    }

    public TabLayoutActivity tabActivity() {
        return controller.get();
    }

    /** The activity of the tab shown. */
    public Activity current() {
        // Only valid once launch has settled and a tab is shown; there is no entry for -1.
        return tabs.get(shownTab).get();
    }

    /** Closes the app as leaving it would, keeping its stored data. */
    public void close() {
        for (ActivityController<? extends Activity> tab : tabs.values()) {
            tab.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
    }

    /** Recreates the shown tab's activity from its saved state, as a rotation does. */
    public void recreateCurrent() {
        ActivityController<? extends Activity> old = tabs.get(shownTab);
        Bundle state = new Bundle();
        // The old activity saves its state before it is torn down, and the new one receives that
        // bundle through create, restoreInstanceState and postCreate, as on a configuration
        // change.
        old.pause().saveInstanceState(state).stop().destroy();
        // The old decor view is removed before the new one is attached, so the content holds only
        // one page.
        content().removeAllViews();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(old.get().getClass(), old.get().getIntent())
                .create(state).start().restoreInstanceState(state).postCreate(state).resume();
        tabs.put(shownTab, tab);
        attach(tab.get());
    }

    /** Runs what the app has left to do: the main looper, the services it started, tab changes. */
    public void settle() {
        boolean busy = true;
        while (busy) {
            // The looper is idled before each check, so work posted by the last piece is delivered
            // first.
            ShadowLooper.idleMainLooper();
            busy = runNextService() || showCurrentTab() || loading() || completeDownload()
                    || finishPage(tabActivity().getWindow().getDecorView());
        }
    }

    /** Tells a WebView's client that its page has loaded, as the browser engine would. */
    private boolean finishPage(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            String before = pagesLoaded.put(web, url);
            // Each new URL is reported once. javascript: loads only run script in the current page
            // and are not page loads, and a WebView without a client is skipped.
            if (url != null && !url.equals(before) && !url.startsWith("javascript:") && shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                return true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (finishPage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A PDF viewer, as a device has, to open the documents the app downloads. */
    private static void installPdfViewer() {
        ComponentName viewer = new ComponentName("viewer.pdf", "viewer.pdf.ViewActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity that handles ACTION_VIEW of application/pdf lets the app's view
        // intent resolve to a viewer.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /** Does the download manager's work: fetches a requested file, then says it is complete. */
    private boolean completeDownload() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE));
        // Ids are scanned from 0 up to the request count inclusive; only one new download is done
        // per call, so settle idles the looper between downloads.
        for (long id = 0; id <= manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request != null && downloaded.add(id)) {
                ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
                // The file is fetched from the request's URI and copied to its destination, and a
                // failed fetch is marked failed; either way the completion broadcast is sent with
                // the id.
                try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                    Files.copy(in, new File(shadow.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                } catch (IOException e) {
                    shadow.setStatus(DownloadManager.STATUS_FAILED);
                }
                application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                return true;
            }
        }
        return false;
    }

    /**
     * Waits a moment while the support library's loaders are still reading in the background; a
     * load that ended since the main looper last ran has left its result there to be delivered.
     */
    private static boolean loading() {
        // The executor is read by reflection from the support library's ModernAsyncTask. When
        // nothing runs or waits, the result is whether the main looper still holds messages, such
        // as a finished load's result. Otherwise it sleeps 5 ms and reports busy, so settle checks
        // again.
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"),
                "THREAD_POOL_EXECUTOR");
        if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
            return !shadowOf(Looper.getMainLooper()).isIdle();
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private List<TabHost.TabSpec> specs() {
        ShadowTabHost shadow = Shadow.extract(controller.get().getTabHost());
        // The shadow keeps the added specs in its tabSpecs field, which is read by reflection.
        return ReflectionHelpers.getField(shadow, "tabSpecs");
    }

    /**
     * Builds an indicator for each spec, an icon over a label, so tabs can be seen and tapped; a
     * tap selects the tab by index, and settle then shows it.
     */
    private void addIndicators() {
        TabWidget widget = controller.get().getTabWidget();
        List<TabHost.TabSpec> specs = specs();
        for (int i = 0; i < specs.size(); i++) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(specs.get(i));
            LinearLayout indicator = new LinearLayout(controller.get());
            indicator.setOrientation(LinearLayout.VERTICAL);
            ImageView icon = new ImageView(controller.get());
            icon.setImageDrawable(spec.getIndicatorIcon());
            TextView label = new TextView(controller.get());
            label.setText(spec.getIndicatorLabel());
            label.setGravity(android.view.Gravity.CENTER);
            indicator.addView(icon);
            indicator.addView(label);
            widget.addView(indicator);
            final int index = i;
            indicator.setOnClickListener(v -> controller.get().getTabHost().setCurrentTab(index));
        }
    }

    private FrameLayout content() {
        return controller.get().findViewById(android.R.id.tabcontent);
    }

    private boolean showCurrentTab() {
        int current = controller.get().getTabHost().getCurrentTab();
        // Returning false when nothing has changed lets the settle loop end.
        if (current == shownTab) {
            return false;
        }
        if (shownTab >= 0) {
            // The previous tab is only paused, not destroyed, so it can be resumed later.
            tabs.get(shownTab).pause();
            content().removeAllViews();
        }
        shownTab = current;
        ActivityController<? extends Activity> tab = tabs.get(current);
        if (tab == null) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(specs().get(current));
            Intent intent = spec.getContentAsIntent();
            // The spec's content intent names the activity class to build, and that intent is
            // handed to the new activity.
            tab = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null);
            tabs.put(current, tab);
        }
        tab.resume();
        attach(tab.get());
        return true;
    }

    private void attach(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The activity's whole decor view fills the tab content frame.
        content().addView(decor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must carry an explicit component naming a class on this class loader.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the next service the app started, as Android would on the service's own thread. */
    private boolean runNextService() {
        Application application = RuntimeEnvironment.getApplication();
        // Each call pops one recorded start, so a service started while another is handled runs on
        // a later pass.
        Intent intent = shadowOf(application).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            // The service is created, its onHandleIntent is called directly on this thread, and
            // then it is destroyed; the reflective call goes through IntentService, so a started
            // service must extend it.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
