// Stand-in for the Facebook Audience Network SDK, which is not served here: the callbacks of
// an interstitial ad. The stand-in InterstitialAd never calls them, as no ad ever loads.
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
