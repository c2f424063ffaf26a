/*
 * Checks Exit_Activity's confirm dialog on its own: its message text, and that each button
 * finishes the screen with the result code that its caller reads.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the preferences belong to this test's application.
        AppStart.resetPrefs();
    }

    /** The confirm dialog: OK answers RESULT_OK (the game leaves), cancel RESULT_CANCELED. */
    @Test
    public void okLeavesCancelStays() {
        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        assertEquals(exit.getString(R.string.dialog_exit_msg),
                ((TextView) exit.findViewById(R.id.tv_exit_msg)).getText().toString());
        exit.findViewById(R.id.ib_ok).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // A second, fresh screen is built because the first is already finishing.
        Exit_Activity cancel = Robolectric.buildActivity(Exit_Activity.class).setup().get();
        cancel.findViewById(R.id.ib_cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }
}
