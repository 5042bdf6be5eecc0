// Stand-in for the mediba ad SDK's MasAdView: a plain banner placeholder that loads no ad.
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class MasAdView extends TextView {
	public MasAdView(Context context) {
		super(context);
	}

	public void setSid(String sid) {
	}

	public void start() {
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("mediba");
	}
}
