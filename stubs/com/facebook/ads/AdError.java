// Stand-in for the Facebook Audience Network SDK, which is not served here: the error that
// InterstitialAdListener.onError receives. With no ad network nothing creates one.
package com.facebook.ads;

/**
 * Unlike the SDK class, carries no error code or message.
 */
public class AdError {
}
