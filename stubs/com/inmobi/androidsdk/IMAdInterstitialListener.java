/*
 * Callbacks through which an interstitial reports loading and screen events.
 */
package com.inmobi.androidsdk;

/** Stand-in for the ad network's full-screen ad listener. */
public interface IMAdInterstitialListener {

    void onShowAdScreen(IMAdInterstitial adInterstitial);

    void onDismissAdScreen(IMAdInterstitial adInterstitial);

    void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode);

    void onAdRequestLoaded(IMAdInterstitial adInterstitial);

    void onLeaveApplication(IMAdInterstitial adInterstitial);
}
