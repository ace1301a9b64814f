/*
 * Stand-in for AdMob, which is not served and is not rebuilt here: ad events, none of which
 * happen since no ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
