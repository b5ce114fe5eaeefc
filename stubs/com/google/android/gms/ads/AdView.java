/*
 * Stand-in for the AdMob SDK's AdView (Google Mobile Ads): the ad service is not rebuilt, the
 * banner is a plain grey box of its ad size that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A plain View here. The SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

	private AdSize mAdSize;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float density = getResources().getDisplayMetrics().density;
		final int width = (mAdSize == null) ? 0 : Math.round(mAdSize.getWidth() * density);
		final int height = (mAdSize == null) ? 0 : Math.round(mAdSize.getHeight() * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
