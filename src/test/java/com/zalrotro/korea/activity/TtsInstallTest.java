/*
 * Drives the TTS install prompt from fresh prefs: tapping OK must send an ACTION_VIEW intent for
 * the Google TTS engine's store page and finish the prompt. A later PACKAGE_ADDED broadcast for
 * that package, once the main looper runs it, must leave the application holding a TTS instance.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsInstallTest {

    /** OK opens the engine's store page; once that package is added, TTS starts. */
    @Test
    public void okOpensStoreAndAddedEngineStartsTts() throws Exception {
        AppStart.resetPrefs();
        TTSInstall_Activity prompt = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
        prompt.findViewById(R.id.ib_ok).performClick();
        Intent store = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.android.tts", store.getDataString());
        assertTrue(prompt.isFinishing());

        // Checked as null first, so the later non-null result can only come from the broadcast.
        assertNull(ZalrotroApplication.getTts());
        ZalrotroApplication.getInstance().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.google.android.tts")));
        // Broadcasts are queued on the main looper, so idling it runs the receiver before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ZalrotroApplication.getTts());
    }
}
