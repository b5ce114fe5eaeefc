/*
 * Stand-in for the AdMob SDK's AdSize (Google Mobile Ads): the ad service is not rebuilt, this
 * only gives the banner its size.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/** @return the width in dp */
	public int getWidth() {
		return mWidth;
	}

	/** @return the height in dp */
	public int getHeight() {
		return mHeight;
	}
}
