/*
 * Stand-in for the mobile ads SDK, which is not served here (see README): no ads are fetched or
 * shown. It keeps only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Completes at once: the stand-in has nothing to set up. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Synchronous here; the SDK reports completion later.
        listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus() {
        });
    }
}
