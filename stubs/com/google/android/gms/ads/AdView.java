/*
 * Stand-in for Google Mobile Ads' banner view, which no registry reached here serves. It is a
 * plain view that serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Serves no ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
