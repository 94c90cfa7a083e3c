// Stand-in for the Baidu location SDK's task runner: one location attempt takes the newest
// last known fix of the platform's LocationManager and its Geocoder address, off the main
// thread, and hands it on the main thread to the started clients. No fix, no callback.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class TaskRunner {

	private static final TaskRunner instance = new TaskRunner();
	private final Handler main = new Handler(Looper.getMainLooper());
	/** Started clients, only touched on the main thread. */
	final List<LocationClient> clients = new ArrayList<LocationClient>();
	Context context;

	static TaskRunner getInstance() {
		return instance;
	}

	void trigger() {
		final Context ctx = context;
		new Thread() {
			@Override
			public void run() {
				// The platform's cached fix is reused, however old, and no new fix is requested,
				// whereas the library locates afresh for each request.
				final Location fix = lastKnown(ctx);
				if (fix == null)
					return;
				final String address = address(ctx, fix);
				main.post(new Runnable() {
					@Override
					public void run() {
						for (LocationClient client : new ArrayList<LocationClient>(clients)) {
							if (client.isStarted())
								client.deliver(new BDLocation(fix.getLatitude(), fix.getLongitude(),
										client.option.isNeedAddress ? address : null));
						}
					}
				});
			}
		}.start();
	}

	private static Location lastKnown(Context ctx) {
		Location best = null;
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			Log.w("LocationClient", e);
		}
		return best;
	}

	private static String address(Context ctx, Location fix) {
		StringBuilder sb = new StringBuilder();
		try {
			List<Address> list = new Geocoder(ctx).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
					sb.append(a.getAddressLine(i));
				if (sb.length() == 0)
					for (String s : new String[] { a.getCountryName(), a.getAdminArea(), a.getLocality(),
							a.getSubLocality(), a.getThoroughfare(), a.getFeatureName() })
						if (s != null)
							sb.append(s);
			}
		} catch (Exception e) {
			Log.w("LocationClient", e);
		}
		return sb.length() > 0 ? sb.toString()
				: String.format(Locale.US, "%.6f,%.6f", fix.getLatitude(), fix.getLongitude());
	}
}
