/*
 * Checks Guide_Activity's paging when opened from Settings. page reads which drawable resource the
 * guide image was made from, and swipe sends a down event and an up event straight to
 * onTouchEvent.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.phone.puzzlei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static int page(Guide_Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.select_image)).getDrawable()).getCreatedFromResId();
    }

    private static void swipe(Guide_Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Both events share a down time and are 100 ms apart. x moves 200 px while y moves only 10
        // px, so the gesture is horizontal.
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 210, 0));
    }

    @Test
    public void helpFromSettingsTurnsPagesByTabsAndSwipes() throws Exception {
        AppStart.resetPrefs();
        Settings_Activity settings = Robolectric.buildActivity(Settings_Activity.class).setup().get();
        settings.findViewById(R.id.img_help).performClick();
        Guide_Activity a = AppStart.next(settings, Guide_Activity.class).get();
        // Settings opens the guide on help12, and the settings tab jumps to help17, the last page.
        assertEquals(R.drawable.help12, page(a));
        a.findViewById(R.id.tb_guide_settings).performClick();
        assertEquals(R.drawable.help17, page(a));
        swipe(a, 300, 100);  // forward past the last page: no turn
        assertEquals(R.drawable.help17, page(a));
        swipe(a, 100, 300);  // back
        assertEquals(R.drawable.help16, page(a));
        a.findViewById(R.id.tb_guide_main).performClick();
        assertEquals(R.drawable.help12, page(a));
    }
}
