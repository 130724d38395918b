package com.google.ads;

/**
 * Stand-in for the AdMob SDK, which no registry serves; ad services are not rebuilt.
 * Told what happens to an ad.
 */
public interface AdListener {
	void onReceiveAd(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
	void onPresentScreen(Ad ad);
	void onDismissScreen(Ad ad);
	void onLeaveApplication(Ad ad);
}
