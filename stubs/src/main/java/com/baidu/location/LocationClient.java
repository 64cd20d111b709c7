// Stand-in for com.baidu.location.LocationClient (Baidu location SDK; plain stand-in over the platform LocationManager).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * On start() and requestLocation() it reports, posted to the main looper, the position the
 * platform LocationManager last knew (GPS provider first, then network). With none known it
 * reports a BDLocation with locType 62 (TypeCriteriaException), as the SDK does when it finds
 * no location. Nothing is reported after stop().
 */
public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * @return 0 when a report was scheduled, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = lastKnownLocation();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation lastKnownLocation() {
		BDLocation result = new BDLocation();
		result.setLocType(BDLocation.TypeCriteriaException);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			Location last = null;
			try {
				last = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// No location permission: this provider gives nothing.
			}
			if (last != null) {
				result.setLocType(LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
				result.setLatitude(last.getLatitude());
				result.setLongitude(last.getLongitude());
				result.setRadius(last.getAccuracy());
				break;
			}
		}
		return result;
	}
}
