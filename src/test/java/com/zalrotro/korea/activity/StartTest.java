/*
 * Tests the path from launch to Start: copying the bundled data, the update panel shown when the
 * version server reports a newer data version, redoing a copy that failed, and a rotation during
 * the copy. AppStart.launch and runMain start the launcher and return the screen reached. Files
 * are checked under the app's Zalrotro folder. The rotation test points the app at a local
 * VersionServer through a system property, then counts the Start intents that are launched.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.stubs.VersionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher copies the bundled data and opens Start, which shows the set, stage and coins. */
    @Test
    public void launcherCopiesDataAndOpensStart() throws Exception {
        Start_Activity start = AppStart.launch().get();
        File wordDir = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir");
        assertTrue(new File(wordDir, "vocaword.dat").length() > 0);
        assertTrue(new File(wordDir, "image.dat").exists());
        assertEquals("Beginner", ((TextView) start.findViewById(R.id.ib_main_dictionary)).getText().toString());
        // The defaults after a fresh copy are the Beginner set, stage 0 and 10 coins.
        assertEquals("STAGE 0", ((TextView) start.findViewById(R.id.ib_main_stage)).getText().toString());
        assertEquals("10", ((Button) start.findViewById(R.id.coin_point)).getText().toString());
        System.out.println("Screen reached: " + start.getClass().getSimpleName());
    }

    /** A newer version on the version server shows the update panel; cancel opens Start. */
    @Test
    public void newerServerVersionShowsUpdatePanel() throws Exception {
        AppStart.launch();
        // The server reports one more than the stored data version, so Main finds an update. Three
        // seconds of looper time let the panel appear.
        Activity main = AppStart.runMain(GamePrefs.getDataVersion() + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_content).getVisibility());
        // The TTS engine is missing here, so Main also opens the TTS install prompt.
        AppStart.next(main, TTSInstall_Activity.class);
        // After the TTS prompt, nothing else starts until cancel is clicked, and cancel leads to
        // Start.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.ib_cancel).performClick();
        AppStart.next(main, Start_Activity.class);
    }

    /** A data copy that fails partway stores no new data version, so the next start copies again. */
    @Test
    public void failedDataCopyIsRedoneOnNextStart() throws Exception {
        AppStart.launch();
        // Raising the stored version makes the next launch copy the data again.
        GamePrefs.setDataVersion(GamePrefs.getDataVersion() + 1); // data of another release
        File voca = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir/voca.dat");
        // A folder with the file's name makes writing voca.dat fail partway.
        assertTrue(voca.delete() && voca.mkdir()); // a file the copy cannot write
        AppStart.launch();
        // Once the folder is removed, the third launch has to copy again because the failed one
        // stored no new version, and voca.dat gets written.
        assertTrue(voca.delete());
        AppStart.launch();
        assertTrue(voca.length() > 0);
    }

    /** Main rotated while it copies the data: only the new screen goes on to Start. */
    @Test
    public void copyOutlivingRotatedMainOpensNoSecondStart() throws Exception {
        AppStart.resetPrefs();
        VersionServer server = new VersionServer(0);
        System.setProperty("zalrotro.version.url", server.getUrl());
        // Only create runs at first, so the listener can be put on the progress dialog before
        // start shows it.
        ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class).create();
        Field dialog = Main_Activity.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        // The screen turns as soon as the copy has started and shown its progress dialog.
        ((Dialog) dialog.get(main.get())).setOnShowListener(shown -> main.recreate());
        Activity first = main.start().postCreate(null).resume().visible().get();
        File last = new File(AppContext.getContext().getFilesDir(), "Zalrotro/sound/totalimg.sum");
        // The test waits until totalimg.sum reaches 10000 bytes, then sleeps and runs five seconds
        // of looper time so the copy thread's last steps finish.
        AppStart.waitFor(() -> last.length() == 10000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        server.stop();
        int starts = 0;
        // Drains every started intent and counts only the Start launches, which must come to
        // exactly one.
        for (Intent next; (next = shadowOf(first).getNextStartedActivity()) != null; ) {
            if (Start_Activity.class.getName().equals(next.getComponent().getClassName())) starts++;
        }
        assertEquals(1, starts);
    }
}
