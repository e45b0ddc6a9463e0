/*
 * Wraps the LoginResponse of the signed-in customer and exposes its id, name, surname, image and
 * access token through shorter getters.
 */
package com.android.shoppy.service.call;

public class User {

	private LoginResponse loginResponse;

	public LoginResponse getLoginResponse() {
		return loginResponse;
	}

	public void setLoginResponse(LoginResponse loginResponse) {
		this.loginResponse = loginResponse;
	}
	
	/**
	 * Each getter dereferences loginResponse, so setLoginResponse must be called first or a
	 * NullPointerException is thrown.
	 */
	public String getCustomerId(){
		return loginResponse.getId();
	}
	
	public String getCustomerName(){
		return loginResponse.getCustomerName();
	}
	
	public String getCustomerSurname(){
		return loginResponse.getCustomerSurname();
	}
	
	public String getCustomerImage(){
		return loginResponse.getCustomerImage();
	}
	
	public String getToken(){
		return loginResponse.getAccess_token();
	}
	
	
	
}
