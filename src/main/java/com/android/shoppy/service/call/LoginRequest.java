/*
 * Login request that gathers an auth token, a device id, an OS name, a device name and the device
 * language. It sends these, with an Id of "0", as six form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends AbstractRequest {
	private String Token;
	private String Id;
	private String OSName;
	private String Language;
	private String DeviceName;
	private String DeviceId;

	/**
	 * Id stays "0". The osName and deviceName arguments replace the "Android" values set just
	 * above, so a null argument is sent as null.
	 */
	public LoginRequest(String authToken, String deviceId, String osName, String deviceName) {
		Id = "0";
		OSName = "Android";
		DeviceName = "Android";
		Language = "tr";
		Token = authToken;
		DeviceId = deviceId;
		OSName = osName;
		DeviceName = deviceName;
		// Language comes from the default Locale's language code, such as "en"; if that lookup
		// throws, the catch sets "tr" instead.
		try {
			Language = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			Language = "tr";
		}
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getOSName() {
		return OSName;
	}

	public void setOSName(String oSName) {
		OSName = oSName;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// Pair order is Token, Id, OSName, DeviceName, DeviceId, Language. Language has no setter,
		// so the value chosen in the constructor is always the one sent.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("Token", Token));
		pairs.add(new BasicNameValuePair("Id", Id));
		pairs.add(new BasicNameValuePair("OSName", OSName));
		pairs.add(new BasicNameValuePair("DeviceName", DeviceName));
		pairs.add(new BasicNameValuePair("DeviceId", DeviceId));
		pairs.add(new BasicNameValuePair("Language", Language));
		return pairs;
	}

}
