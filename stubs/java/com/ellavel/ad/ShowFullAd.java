// Stand-in for the ad service's full-screen splash ad (an outside ad network that is not here).
// It shows no ad: hasFullAd and isclick stay false, so the splash goes straight on.
package com.ellavel.ad;

import android.widget.TextView;

public class ShowFullAd {
	public boolean hasFullAd = false;
	public boolean isclick = false;

	public ShowFullAd(TextView tv) {
	}

	public void execute() {
	}
}
