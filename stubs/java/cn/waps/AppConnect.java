// Stand-in for the Waps ad SDK's AppConnect: an ad service, so it loads and shows nothing.
package cn.waps;

import android.content.Context;

public class AppConnect {

	private static AppConnect instance;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void initPopAd(Context context) {
	}

	public void showPopAd(Context context) {
	}
}
