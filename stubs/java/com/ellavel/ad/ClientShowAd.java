// Stand-in for the ad service's pop-up and fixed ad client (an outside ad network that is not here).
// It shows no ad.
package com.ellavel.ad;

import android.app.Activity;

public class ClientShowAd {
	public static void showAdPOP_UP(Activity a, int adPosition, String extra) {
	}

	public static void showAdFIXED_Out(Activity a, int adPosition, String extra) {
	}
}
