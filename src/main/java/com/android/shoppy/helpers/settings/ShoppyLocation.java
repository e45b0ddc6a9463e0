package com.android.shoppy.helpers.settings;

/**
 * A latitude and longitude held as decimal strings, as the requests send them.
 */
public class ShoppyLocation {

	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
