/*
 * Wraps one interstitial ad from the Google Mobile Ads library: the constructor starts loading it,
 * showAd displays it only once a load has finished, and every show attempt starts another load
 * with the same request.
 */
package com.melneria.photo.background.text.editor;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public final class AdManager {
	
	AdRequest adRequest;

	private InterstitialAd interstitialAd;

	public AdManager(Context context) {
		adRequest = new AdRequest.Builder().build();
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(context
				.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
		interstitialAd.loadAd(adRequest);
	}

	public final void requestNewAd() {
		interstitialAd.loadAd(adRequest);
	}

	public final void showAd() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		requestNewAd();
	}
}
