/*
 * Tests of FreeCoin_Activity's ways to earn points and of how Start_Activity shows them
 * afterwards. openFromStart launches the app, lowers the coin count, and reaches FreeCoin through
 * Start's exit button. returnToStart hands FreeCoin's result back to Start by hand and idles the
 * looper so Start refreshes its count.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreeCoinTest {

    /** Start with fewer than 10 coins opens FreeCoin, opened with coins set low. */
    private static Activity[] openFromStart(int coins) throws Exception {
        ActivityController<Start_Activity> start = AppStart.launch();
        // Set after launch, because launch resets the preferences.
        UserPrefs.setPuzzlePoint(coins);
        // Pausing and resuming lets Start pick up the lowered count before the exit button is
        // pressed.
        start.pause().resume();
        start.get().findViewById(R.id.ib_main_exit).performClick();
        Activity free = AppStart.next(start.get(), FreeCoin_Activity.class).get();
        free.findViewById(R.id.ib_ok).performClick();
        return new Activity[] {start.get(), free};
    }

    private static void returnToStart(Activity start, Activity free) {
        assertTrue(free.isFinishing());
        // Passes FreeCoin's own result code and result intent.
        shadowOf(start).receiveResult(new Intent(start, FreeCoin_Activity.class),
                shadowOf(free).getResultCode(), shadowOf(free).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rewarded ad adds 100 points, and Start shows them on return. */
    @Test
    public void rewardedAdAddsPointsStartShowsThem() throws Exception {
        Activity[] a = openFromStart(5);
        a[1].findViewById(R.id.file0).performClick();
        // 5 + 100 = 105.
        assertEquals(105, UserPrefs.getPuzzlePoint());
        returnToStart(a[0], a[1]);
        assertEquals("105", ((TextView) a[0].findViewById(R.id.coin_point)).getText().toString());
    }

    /** Back from another app's store page adds 20 points. */
    @Test
    public void storePageReturnAddsTwentyPoints() throws Exception {
        Activity[] a = openFromStart(5);
        a[1].findViewById(R.id.file1).performClick();
        Intent store = shadowOf(a[1]).getNextStartedActivityForResult().intent;
        // The store page is opened through a market: URI naming the package.
        assertEquals("market://details?id=com.zalrotro.korea.braineng.ia", store.getDataString());
        // A cancelled result still pays: 5 + 20 = 25, so the reward does not depend on the result
        // code.
        shadowOf(a[1]).receiveResult(store, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, UserPrefs.getPuzzlePoint());
        returnToStart(a[0], a[1]);
        assertEquals("25", ((TextView) a[0].findViewById(R.id.coin_point)).getText().toString());
    }

    /** Above 100 points the ad is refused with its toast. */
    @Test
    public void adRefusedAboveHundredPoints() throws Exception {
        AppStart.resetPrefs();
        // 101 is just above the 100-point limit.
        UserPrefs.setPuzzlePoint(101);
        FreeCoin_Activity free = Robolectric.buildActivity(FreeCoin_Activity.class).setup().get();
        free.findViewById(R.id.ib_ok).performClick();
        free.findViewById(R.id.file0).performClick();
        assertEquals(101, UserPrefs.getPuzzlePoint());
        // The refused screen stays open.
        assertFalse(free.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast);
        assertEquals(free.getString(R.string.enoughcoin), toast.getText().toString());
    }
}
