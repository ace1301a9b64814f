/*
 * Stand-in for AdMob, which is not served and is not rebuilt here: starting the ad service does
 * nothing, since there is none.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
