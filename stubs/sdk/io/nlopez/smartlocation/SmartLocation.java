// Stand-in for the SmartLocation library: location fixes from Android's LocationManager
// (GPS and network providers). With oneFix() the listener gets one fix: the newest last known
// location if there is one, else the first update from either provider, after which the updates
// are removed.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class SmartLocation {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final Context context;

	private SmartLocation(Context context) {
		this.context = context;
	}

	public static SmartLocation with(Context context) {
		return new SmartLocation(context);
	}

	public LocationControl location() {
		return new LocationControl(context);
	}

	public static class LocationControl {
		private final Context context;
		private boolean oneFix = false;

		LocationControl(Context context) {
			this.context = context;
		}

		public LocationControl oneFix() {
			oneFix = true;
			return this;
		}

		public void start(final OnLocationUpdatedListener listener) {
			final LocationManager locationManager =
					(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (oneFix) {
				Location last = null;
				for (String provider : PROVIDERS) {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
				}
				if (last != null) {
					listener.onLocationUpdated(last);
					return;
				}
			}
			LocationListener locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (oneFix) {
						locationManager.removeUpdates(this);
					}
					listener.onLocationUpdated(location);
				}
			};
			// A disabled provider delivers once it is enabled.
			for (String provider : PROVIDERS) {
				if (locationManager.getAllProviders().contains(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener,
							Looper.getMainLooper());
				}
			}
		}
	}
}
