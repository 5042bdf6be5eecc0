// Stand-in for the AdMob SDK's AdRequest: the ad network is not rebuilt here.
package com.google.ads;

public class AdRequest {
	boolean testing;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
