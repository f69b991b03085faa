// Stand-in for Google Play services' InterstitialAd (com.google.android.gms.ads): an ad service is
// not rebuilt, so it never loads, is never shown and reports nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
