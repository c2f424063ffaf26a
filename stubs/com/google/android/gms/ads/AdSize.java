/*
 * Stand-in for the mobile ads SDK, which is not served here (see README): no ads are fetched or
 * shown. It keeps only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width;

    AdSize(int width) {
        this.width = width;
    }

    /** A banner as wide as the given dp width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
        // Keeps only the width; the SDK also works out an adaptive height.
        return new AdSize(width);
    }
}
