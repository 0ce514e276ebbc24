// Stand-in for the Google Mobile Ads SDK, which is not served here: only what Quotes calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Takes the app id and does nothing more: the stand-in has no ad service to start. */
    public static void initialize(Context context, String appId) {
    }
}
