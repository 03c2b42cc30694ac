/*
 * main runs the nested Run class through JUnit, so that Robolectric's runner sets up the Android
 * environment, and it exits with 0 or 1 from the result. Run starts the server, launches the app
 * through a Host and applies each step. It then writes the screenshot and the texts, and drains
 * the activity starts Robolectric recorded. step, tap, texts and screenshot are public statics
 * that take a Host, and every step ends with Host.settle so that its effects have run before the
 * next one.
 */
package uk.gov.renrenex.android.start;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import uk.gov.renrenex.android.stub.StandInServer;

/**
 * Starts the app under Robolectric, with the stand-in server (stubs/server) on 127.0.0.1 and the
 * app's settings pointed at it. It launches the launcher activity, runs the steps given in the
 * STEPS environment variable (separated by ';'), and writes what the screen then shows to target/start:
 * screen.png and screen.txt, the visible texts, dialogs included; it also prints the activities
 * the app started outside itself (a viewer, a browser, an email chooser).
 *
 * Steps: "tap TEXT" (a view, list row or dialog button showing TEXT), "type ID TEXT" (into the
 * text field with that id), "select ID POSITION" (a spinner's item), "back", "rotate",
 * "wait MILLISECONDS", "tab LABEL", "stop" and "start" (the stand-in server).
 */
public class AppStart {

    /**
     * Shared by run and step: the stop and start steps act on it, so they only work after run has
     * set it, and start replaces it with the restarted server.
     */
    private static StandInServer server;

    public static void main(String[] args) throws Exception {
        // Going through JUnitCore lets the Robolectric runner build the Android sandbox that a
        // plain main method would not have.
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            server = StandInServer.startForApp();
            Host host = new Host();
            host.launch();
            // String.valueOf turns a missing STEPS variable into the text null, which is skipped
            // along with blank pieces, so then no steps run.
            for (String step : String.valueOf(System.getenv("STEPS")).split(";")) {
                if (!step.isBlank() && !step.equals("null")) {
                    System.out.println("> " + step.trim());
                    step(host, step.trim());
                }
            }
            File folder = new File("target/start");
            folder.mkdirs();
            screenshot(host, new File(folder, "screen.png"));
            String texts = String.join("\n", texts(host));
            Files.write(new File(folder, "screen.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
            System.out.println(texts);
            Intent started;
            // Robolectric records started activities instead of running them; each one is popped
            // and printed, together with the intent a chooser wraps.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("Started: " + started.getAction() + " " + started.getDataString() + " " + started.getType()
                        + (inner == null ? "" : " with " + inner.getAction() + " " + inner.getExtras()));
            }
            System.out.println("Written: target/start/screen.png, target/start/screen.txt");
            server.stop();
        }
    }

    public static void step(Host host, String step) throws InterruptedException, IOException {
        // Only the first space splits the verb off, so the rest may contain spaces, as typed text
        // does; type and select split the rest once more into an id and a value.
        String[] words = step.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap":
                tap(host, rest);
                break;
            case "tab":
                // The tab is chosen by its tag; settle then notices the changed current tab and
                // shows that tab's activity.
                host.tabActivity().getTabHost().setCurrentTabByTag(rest);
                break;
            case "type":
                String[] field = rest.split(" ", 2);
                ((EditText) byId(host, field[0])).setText(field.length > 1 ? field[1] : "");
                break;
            case "select":
                String[] choice = rest.split(" ", 2);
                ((Spinner) byId(host, choice[0])).setSelection(Integer.parseInt(choice[1]));
                break;
            case "back":
                host.current().onBackPressed();
                break;
            case "rotate":
                host.recreateCurrent();
                break;
            case "wait":
                Thread.sleep(Long.parseLong(rest));
                break;
            case "stop":
                server.stop();
                break;
            case "start":
                server = server.restart();
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        // Settling after every step runs the looper, the started services, the downloads and the
        // page loads that the step set off.
        host.settle();
    }

    /** Finds a view of the shown tab by its id's name. */
    public static View byId(Host host, String name) {
        // Looks only in the shown tab's activity, so ids in the tab bar or in a dialog are not
        // found here.
        int id = host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
        View view = host.current().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view " + name);
        }
        return view;
    }

    /** Taps what shows the text: a dialog's view first, then the screen's; a list row by its item. */
    public static void tap(Host host, String text) {
        // The dialog comes first among the roots, so a button in a showing dialog wins over a view
        // with the same text behind it.
        for (View root : roots(host)) {
            View view = find(root, text);
            if (view != null) {
                click(view);
                return;
            }
        }
        throw new IllegalArgumentException("Nothing shows " + text);
    }

    /** Touches the view, or the nearest that takes the touch; a list row without its own listener by its item. */
    private static void click(View view) {
        // Walks up from the matched view. A row of an AdapterView with no click listener of its
        // own is clicked as an item at its position. Otherwise, the first view whose down event is
        // reported as handled takes the touch.
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.getParent() instanceof AdapterView && !target.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (touch(target)) {
                return;
            }
        }
        throw new IllegalArgumentException("Nothing takes a touch at " + view);
    }

    private static boolean touch(View view) {
        long time = SystemClock.uptimeMillis();
        // The touch lands at the view's centre in its own coordinates; the down's result says
        // whether it was taken, and the up completes the click.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // Matching ignores case and compares the whole content description or a TextView's whole
        // text, so partial text does not match; hidden subtrees are skipped entirely.
        if (text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        for (View child : seen(view)) {
            View found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The children a person sees: of a frame, where pages are stacked, only the top one. */
    private static List<View> seen(View view) {
        List<View> children = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked from last to first because the last one drawn is on top.
            // Inserting at index 0 keeps them in layout order, and a FrameLayout stops after its
            // topmost shown child.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (group.getChildAt(i).isShown()) {
                    children.add(0, group.getChildAt(i));
                    if (view instanceof FrameLayout) {
                        break;
                    }
                }
            }
        }
        return children;
    }

    /** The showing dialog's window first, then the app's. */
    private static List<View> roots(Host host) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it counts as a root only while it is
        // showing.
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(host.tabActivity().getWindow().getDecorView());
        return roots;
    }

    /** The texts the screen shows: the last toast, the showing dialog's, then the app's. */
    public static List<String> texts(Host host) {
        List<String> texts = new ArrayList<>();
        // The latest toast Robolectric recorded is listed first, however long ago it was shown.
        if (ShadowToast.getLatestToast() != null) {
            texts.add("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (View root : roots(host)) {
            if (root.isShown()) {
                collect(root, texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A WebView holds no text views, so its last loaded URL is what gets reported for it.
        if (view instanceof WebView) {
            texts.add("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (View child : seen(view)) {
            collect(child, texts);
        }
    }

    /** Draws the screen, with a showing dialog over it, into a PNG file. */
    public static void screenshot(Host host, File file) throws IOException {
        View screen = host.tabActivity().getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        List<View> roots = roots(host);
        if (roots.size() > 1) {
            View dialog = roots.get(0);
            // With a dialog showing, the screen is dimmed and the dialog's decor view is drawn
            // centred over it.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
