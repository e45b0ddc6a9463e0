/*
 * Holds one comment, with its author's id, name, surname and image. The capitalised field names
 * match the JSON keys, and Gson maps fields by name, so renaming a field breaks parsing.
 */
package com.android.shoppy.service.call;

/**
 * One product comment, as listed by GetProductCommentResponse.
 */
public class Comment {

	/**
	 * CustomerId identifies the author, and the name, surname and image fields below describe that
	 * same customer.
	 */
	private String CustomerId;
	private String Text;
	private String CustomerName;
	private String CustomerSurname;
	private String CustomerImage;

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		this.CustomerId = customerId;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		this.CustomerName = customerName;
	}

	public String getCustomerSurname() {
		return CustomerSurname;
	}

	public void setCustomerSurname(String customerSurname) {
		this.CustomerSurname = customerSurname;
	}

	public String getCustomerImage() {
		return CustomerImage;
	}

	public void setCustomerImage(String customerImage) {
		this.CustomerImage = customerImage;
	}
}
