/*
 * Keeps one shared device location fetched through SmartLocation. startLocationService clears the
 * ready flag, replaces the stored location and asks for a single fix. The callback marks the
 * location ready and stores latitude and longitude as strings. Callers check isLocationReady or
 * use getLocation, which never returns null.
 */
package com.android.shoppy.helpers;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.android.shoppy.helpers.settings.ShoppyLocation;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

public class LocationUtil {
	private static LocationUtil instance = null;
	private static boolean isLocationReady = false;
	private static ShoppyLocation shoppyLocation;
	
	public static void startLocationService(Context context) {
		isLocationReady = false;
		shoppyLocation = new ShoppyLocation();
		Log.d("AppLocation", "started");
		SmartLocation.with(context).location().oneFix().start(new OnLocationUpdatedListener() {
			
			@Override
			public void onLocationUpdated(Location location) {
				isLocationReady = true;
				shoppyLocation.setLatitude(String.valueOf(location.getLatitude()));
				shoppyLocation.setLongitude(String.valueOf(location.getLongitude()));
				Log.d("AppLocation", "ready");
			}
		});
	}
	
	public static boolean isLocationReady() {
		return isLocationReady;
	}
	
	/**
	 * Until a fix arrives, this swaps the shared object for one with fixed fallback coordinates. A
	 * later fix writes into whichever object the field then holds.
	 */
	public static ShoppyLocation getLocation() {
		if (!isLocationReady) {
			shoppyLocation = new ShoppyLocation();
			shoppyLocation.setLatitude("40.9182823");
			shoppyLocation.setLongitude("29.1802552");
		}
		return shoppyLocation;
	}
}
