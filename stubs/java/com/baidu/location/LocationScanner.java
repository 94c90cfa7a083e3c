// Stand-in for the Baidu location SDK's scanner: the scan loop state of one LocationClient,
// run by ScanRunnable on the main thread.
package com.baidu.location;

import android.os.Handler;
import android.os.Looper;

class LocationScanner {

	boolean started;
	boolean scanScheduled;
	final Handler handler = new Handler(Looper.getMainLooper());
	private final ScanRunnable scan = new ScanRunnable(this);

	void start() {
		started = true;
		if (!scanScheduled) {
			scanScheduled = true;
			handler.post(scan);
		}
	}

	void stop() {
		started = false;
		handler.removeCallbacks(scan);
		scanScheduled = false;
	}
}
