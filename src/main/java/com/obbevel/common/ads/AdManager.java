/*
 * The game's ads. The ad network behind them is not rebuilt here: the banner and the
 * interstitial are plain placeholders that show where the ads go. An upgraded copy shows none.
 */
package com.obbevel.common.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;

public class AdManager {

	/**
	 * Height in density-independent pixels; getBannerHeight scales it by the screen density, so at
	 * density 2.0 it is 100 pixels.
	 */
	private static final int BANNER_DP = 50;

	private final Activity activity;
	private final String bannerUnitId;
	private String interstitialId;
	private TextView banner;

	public AdManager(final Activity activity, final String bannerUnitId) {
		this.activity = activity;
		this.bannerUnitId = bannerUnitId;
	}

	public final void setInterstitialId(final String interstitialId) {
		this.interstitialId = interstitialId;
	}

	/** Ads are off in an upgraded copy. */
	public final boolean isDisabled() {
		// Casts to ObbevelActivity to read its storage, so the manager needs such an activity
		// whose storage field is already set.
		return ((ObbevelActivity) activity).storage.isUpgraded();
	}

	public final void showBanner(final RelativeLayout layout) {
		if (isDisabled()) {
			return;
		}
		// The banner exists only once this line runs. Until then, and always in an upgraded copy,
		// getBannerHeight returns 0 and sizeBoardView leaves no room for a banner.
		banner = new TextView(activity);
		banner.setText("Ad " + bannerUnitId);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		layout.addView(banner, RelativeLayout.LayoutParams.MATCH_PARENT, getBannerHeight());
	}

	/** The height in pixels that the banner takes, 0 without one. */
	public final int getBannerHeight() {
		return banner == null ? 0 : (int) (BANNER_DP * activity.getResources().getDisplayMetrics().density);
	}

	public final void showInterstitial() {
		// Without an id from setInterstitialId nothing is shown; otherwise a new dialog with one
		// closing button is built on each call.
		if (isDisabled() || interstitialId == null) {
			return;
		}
		new AlertDialog.Builder(activity).setMessage("Ad " + interstitialId).setPositiveButton("Close", null).show();
	}
}
