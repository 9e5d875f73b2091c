/*
 * Stand-in for Google Mobile Ads, which no registry serves. It never loads or shows an ad.
 */
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
