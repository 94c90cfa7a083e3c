// Stand-in for the Baidu location SDK's LocationClient: start() sets started at once and posts
// ScanRunnable, which asks TaskRunner for a fix every Constants.scanInterval while started and
// online; fixes reach the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationScanner scanner = new LocationScanner();
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		Context app = context.getApplicationContext();
		NetworkState.getInstance().context = app;
		TaskRunner.getInstance().context = app;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!scanner.started) {
			TaskRunner.getInstance().clients.add(this);
			scanner.start();
		}
	}

	public boolean isStarted() {
		return scanner.started;
	}

	/** Asks for a fix now; 1 when the client is not started. */
	public int requestLocation() {
		if (!scanner.started)
			return 1;
		TaskRunner.getInstance().trigger();
		return 0;
	}

	public void stop() {
		scanner.stop();
		TaskRunner.getInstance().clients.remove(this);
	}

	void deliver(BDLocation location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			listener.onReceiveLocation(location);
	}
}
