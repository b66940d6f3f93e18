// A plain stand-in for the supersonicstats ad SDK, which is not to be had here: it shows no ads.
package com.supersonicstats.ra45;

import android.app.Activity;

public class RAmanager {

	public static void setContentView(Activity activity, int layoutResId, boolean showBanner) {
		activity.setContentView(layoutResId);
	}

	public static void showInterstitial(Activity activity, Object listener) {
	}

}
