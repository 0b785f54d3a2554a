package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request, built with new AdRequest.Builder().build().
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
