/*
 * Holds the signed-in customer's id, name, surname, image and access token, which Gson parses from
 * matching JSON keys; there are no setters, so only parsing sets them.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractResponse;

public class LoginResponse extends AbstractResponse {

	private String Id;
	private String CustomerName;
	private String CustomerSurname;
	private String CustomerImage;
	private String access_token;

	public String getId() {
		return Id;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getCustomerSurname() {
		return CustomerSurname;
	}

	public String getCustomerImage() {
		return CustomerImage;
	}

	public String getAccess_token() {
		return access_token;
	}
}
