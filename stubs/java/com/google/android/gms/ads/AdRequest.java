// Stand-in for Google Play services' AdRequest (com.google.android.gms.ads): carries no
// targeting, since no ad service is rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
