// Stand-in for the nend SDK's NendAdView: a plain banner placeholder that loads no ad.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class NendAdView extends TextView {
	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("nend");
	}
}
