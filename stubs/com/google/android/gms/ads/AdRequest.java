// Stand-in for Google Mobile Ads (play-services-ads), which is not served here: the request
// that InterstitialAd.loadAd takes. It carries nothing, as no ad network is asked.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
