package com.google.ads;

/**
 * Stand-in for the AdMob SDK, which no registry serves; ad services are not rebuilt.
 * An ad that can be told to stop loading.
 */
public interface Ad {
	void stopLoading();
}
