// Stand-in for the Facebook Audience Network SDK, which is not served here. With no ad network
// an interstitial never loads: isAdLoaded() answers false, show() shows nothing and no listener
// is called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    /**
     * The placement ID is ignored, unlike the SDK, which loads ads for it.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
