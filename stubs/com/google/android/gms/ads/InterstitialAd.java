/*
 * Stand-in for Google Mobile Ads, which no registry serves. It never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that is never loaded: isLoaded() is always false, show() does nothing and
 * the listener is never called.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
