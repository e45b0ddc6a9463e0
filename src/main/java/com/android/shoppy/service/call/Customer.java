/*
 * Data holder for a customer's id, name, surname and image string, each returned by its own
 * Customer-prefixed getter; setCustomerImage stores its argument in the image field.
 */
package com.android.shoppy.service.call;

public class Customer {

	public String getCustomerId() {
		return Id;
	}

	public void setCustomerId(String Id) {
	}

	public String getCustomerName() {
		return Name;
	}

	public void setCustomerName(String Name) {
	}

	public String getCustomerSurname() {
		return Surname;
	}

	public void setCustomerSurname(String Surname) {
	}

	public String getCustomerImage() {
		return CustomerImage;
	}

	public void setCustomerImage(String customerImage) {
		this.CustomerImage = customerImage;
	}

	private String Id;
	private String Name;
	private String Surname;
	private String CustomerImage;

}
