/*
 * Test helpers that drive the app through Robolectric. resetPrefs rebinds PrefsStore to the
 * current test application's preferences. runMain starts Main_Activity against a local
 * VersionServer, and launch calls both and then polls until Start_Activity's intent appears.
 * waitFor and next let tests wait on background work and follow the activities a screen started.
 * Each waiting loop mixes real sleeps with idling the paused main looper, because background
 * threads run in real time while posted UI work runs only when the looper is idled.
 */
package com.zalrotro.korea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.PrefsStore;
import com.zalrotro.korea.stubs.VersionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does: the launcher activity, then the screen it opens. */
public class AppStart {

    /**
     * PrefsStore keeps the preferences of the first application it saw for the life of the
     * process, while Robolectric makes a new application for each test: point it at this one's.
     */
    public static void resetPrefs() throws Exception {
        // Writes the private field named prefs on the singleton by reflection, so renaming that
        // field makes this throw NoSuchFieldException.
        Field prefs = PrefsStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(PrefsStore.getInstance(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
    }

    /** Runs Main_Activity until it opens Start_Activity with the bundled data copied. */
    public static ActivityController<Start_Activity> launch() throws Exception {
        resetPrefs();
        // The server reports the data version that the preferences already hold.
        Activity main = runMain(GamePrefs.getDataVersion());
        Intent start = null;
        // Up to 400 rounds of 50 ms looper time and 10 ms real sleep, which is about 4 s of real
        // waiting and 20 s of looper time before the test fails.
        for (int i = 0; i < 400 && start == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            // Each round drains every started intent. Intents for other activities are dropped,
            // and the last Start_Activity intent seen is the one kept.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (Start_Activity.class.getName().equals(next.getComponent().getClassName())) {
                    start = next;
                }
            }
        }
        if (start == null) throw new AssertionError("Start_Activity was not opened");
        // setup takes the screen from create through resume and makes it visible.
        return Robolectric.buildActivity(Start_Activity.class, start).setup();
    }

    /**
     * Starts Main_Activity with its version check pointed at a stand-in server on this machine
     * that reports the given version, and runs it past the version reply.
     */
    public static Activity runMain(int serverVersion) throws Exception {
        VersionServer server = new VersionServer(serverVersion);
        // The property is set before the activity is built, so its version check reads this URL;
        // it is left set after the method returns.
        System.setProperty("zalrotro.version.url", server.getUrl());
        try {
            Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
            // Idles 100 ms of looper time, then sleeps 500 ms of real time so the reply can arrive
            // on its own thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(500);
            return main;
        } finally {
            // Stopped in finally, so the server closes even when setup throws.
            server.stop();
        }
    }

    /** Runs the main looper until a screen's background thread has done what is asked. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of 25 ms sleep and 50 ms looper time, about 30 s of real time.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more after the loop, so a condition that turns true on the last round still
        // passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The next activity that the given one started, built and set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so a screen that started nothing fails with "got null"
        // rather than a NullPointerException.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
