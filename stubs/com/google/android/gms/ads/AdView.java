/*
 * Stand-in for the mobile ads SDK, which is not served here (see README): no ads are fetched or
 * shown. It keeps only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** A plain placeholder banner: a grey strip that says "AD". */
public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (adSize.width * density));
        // Always 50 dp tall, whatever height the SDK would pick.
        setHeight((int) (50 * density));
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("AD");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
