// Stand-in for AdMob's AdListener (the ad service is not rebuilt): the two callbacks UtilActivity
// overrides, delivered on the main thread by AdView and InterstitialAd.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
