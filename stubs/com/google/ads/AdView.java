// Stand-in for the AdMob SDK's AdView: a plain banner placeholder that loads no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	/**
	 * publisherId is ignored here; the AdMob AdView uses it to request ads.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setMinimumWidth(size.width);
		setMinimumHeight(size.height);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText(request.testing ? "AdMob (test)" : "AdMob");
	}
}
