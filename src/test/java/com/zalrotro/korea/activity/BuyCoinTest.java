/*
 * Tests of the coin shop. One test opens the buy dialog from Start_Activity and follows its result
 * back into Start. The other calls BillingManager.onPurchasesUpdated directly with a Purchase
 * built from JSON. That second test does not launch the app, so it rebinds the preferences itself
 * and writes image.dat by hand under the app's files directory before replaying the purchases.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalrotro.korea.AppContext;
import com.zalrotro.korea.AppStart;
import com.zalrotro.korea.billing.BillingManager;
import com.zalrotro.korea.data.GamePrefs;
import com.zalrotro.korea.data.UserPrefs;
import com.zalrotro.korea.phone.puzzlei.R;
import com.zalrotro.korea.utils.DataFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinTest {

    private static int nameColor(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading shown children, so any position
        // works, and returns the colour of the name text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.bt_name))
                .getCurrentTextColor();
    }

    /** From Start: seven items, owned ones dimmed; buy with none chosen toasts; a chosen one saves its code. */
    @Test
    public void buyDialogFromStartSavesBuyCode() throws Exception {
        Start_Activity start = AppStart.launch().get();
        // Writes the code that the dialog reads. With this value row 2 is dimmed and row 1 is not,
        // as asserted below.
        DataFileUtils.accessImageCode(1, "1010000");
        start.findViewById(R.id.g_dic_buycoin).performClick();
        Activity buy = AppStart.next(start, BuyCoin_Activity.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = buy.findViewById(R.id.lv_buy_listview);
        assertEquals(7, list.getAdapter().getCount());
        // Both are white. The dimmed row has alpha 0x22 and the normal row alpha 0xcc.
        assertEquals(Color.parseColor("#22ffffff"), nameColor(list, 2));
        assertEquals(Color.parseColor("#ccffffff"), nameColor(list, 1));

        buy.findViewById(R.id.ib_buy).performClick();
        // The toast uses its own layout, so its text is read from the zalrotro_toast view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast);
        assertEquals(buy.getString(R.string.selectitem), toast.getText().toString());
        assertFalse(buy.isFinishing());

        // Chooses position 1 with no view; the row id passed is 1.
        list.performItemClick(null, 1, 1);
        buy.findViewById(R.id.ib_buy).performClick();
        // Row 1 saves buy code 0.
        assertEquals(0, GamePrefs.getBuyCode());
        assertTrue(buy.isFinishing());
        // The dialog's result is handed to Start by hand. Start still shows 10 coins, the count
        // that fresh preferences hold, as the purchase test also shows.
        shadowOf(start).receiveResult(new Intent(start, BuyCoin_Activity.class),
                shadowOf(buy).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", ((TextView) start.findViewById(R.id.coin_point)).getText().toString());
    }

    /** Only an OK purchase grants: 1000 points and the unlock digit, or 5000 points and premium. */
    @Test
    public void purchaseGrantsItem() throws Exception {
        AppStart.resetPrefs();
        // AppContext is read directly because no launch ran here.
        File dir = new File(AppContext.getContext().getFilesDir(), "Zalrotro/wordDir");
        dir.mkdirs();
        // Seven digits with only the first set; a granted unlock sets another digit.
        Files.write(new File(dir, "image.dat").toPath(), "1000000".getBytes());
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).setup().get());
        // productId basic and token t; the signature is not checked here.
        java.util.List<Purchase> bought = Collections.singletonList(
                new Purchase("{\"productId\":\"basic\",\"purchaseToken\":\"t\"}", "sig"));

        GamePrefs.setBuyCode(0);
        billing.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).build(), bought);
        // A non-OK response grants nothing, so the count stays at 10.
        assertEquals(10, UserPrefs.getPuzzlePoint());

        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        billing.onPurchasesUpdated(ok, bought);
        // 10 + 1000 = 1010, and the second digit of image.dat becomes 1.
        assertEquals(1010, UserPrefs.getPuzzlePoint());
        assertEquals("1100000", DataFileUtils.accessImageCode(0, ""));

        GamePrefs.setBuyCoin(false); // as Start does on return
        // Buy code 5 grants 5000 points: 1010 + 5000 = 6010, and premium is set.
        GamePrefs.setBuyCode(5);
        billing.onPurchasesUpdated(ok, bought);
        assertEquals(6010, UserPrefs.getPuzzlePoint());
        assertTrue(UserPrefs.isPremiumUser());
    }
}
