// Stand-in for the Baidu location SDK's network check: the platform's active network.
package com.baidu.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkState {

	private static final NetworkState instance = new NetworkState();
	Context context;

	static NetworkState getInstance() {
		return instance;
	}

	boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
