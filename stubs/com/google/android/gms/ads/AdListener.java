/*
 * Stand-in for Google Mobile Ads, which no registry serves. It never loads or shows an ad.
 */
package com.google.android.gms.ads;

/**
 * Ad callbacks; since no ad is ever loaded or shown, none of them is ever called.
 */
public abstract class AdListener {

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
