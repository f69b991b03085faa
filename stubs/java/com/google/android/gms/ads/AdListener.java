// Stand-in for Google Play services' AdListener (com.google.android.gms.ads): the callbacks the
// app overrides, all empty; the ad stand-ins never call them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
