/*
 * Drives the app under Robolectric: startServer brings up one BackendServer and writes its URL
 * into UpdateBaseActivity.apiUrl, grantPermissions pre-grants the runtime permissions, and launch
 * builds the manifest's launcher activity, advances the main looper six seconds, then builds
 * whatever activity that one started. settle and until pump the main looper in 20 ms slices of
 * real time, because work that background threads post only runs once the looper is idled again.
 * screenText walks the view tree depth-first and collects the text of visible TextViews. AppStart
 * calls startServer before launch.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.UpdateBaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The host's part: runs the app under Robolectric as a launcher would, against the backend replacement. */
public final class AppHost {
    /**
     * Kept static so that a second startServer call reuses the running server instead of starting
     * another.
     */
    public static BackendServer server;

    private AppHost() {
    }

    /** Starts the replacement server once and points the app at it. */
    public static BackendServer startServer() {
        if (server == null) {
            server = BackendServer.start();
        }
        // Set on every call, even when the server was already running, so the app's URL always
        // matches the server that is returned.
        UpdateBaseActivity.apiUrl = server.apiUrl();
        return server;
    }

    /** The four permissions SplashActivity asks for, granted as a user grants them at the prompt. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    /** Runs the main looper for a while of real time, so replies of background threads reach the UI. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle() runs only tasks that are already due; the sleep gives background threads time
            // to post more before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // One last idle after the deadline, so tasks posted during the final sleep still run
        // before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or 10 s pass, then once more; says whether it holds. */
    public static boolean until(BooleanSupplier done) {
        // done is checked before any pumping, so a condition that already holds costs only the
        // trailing settle(20); a false one loops for about 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(20);
        }
        settle(20);
        return done.getAsBoolean();
    }

    /** Starts the manifest's launcher activity, lets its countdown run and starts the activity it opens. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Advances the paused main looper's clock by six seconds, so delayed messages the splash
        // posted, such as its countdown, run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return next(splash);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // When the activity's shadow recorded no start, the application's shadow is tried, because
        // starts made through the application context are recorded there.
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(300);
        return activity;
    }

    /** The texts of the visible views, one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
