/*
 * Request recording that a customer likes a product. It sends an Id, the customer id, the product
 * id and a creation date as four form parameters.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeProductRequest extends AbstractRequest {

	private String Id;
	private String CustomerId;
	private String ProductId;
	private String CreateDate;


	/**
	 * Id always starts as "0" and CreateDate as a fixed timestamp string. Only the customer and
	 * product ids come from the caller, and the setters can replace any of the four before
	 * getRequestParams is called.
	 */
	public LikeProductRequest(String customerId, String product_id) {
		super();
		Id = "0";
		CustomerId = customerId;
		ProductId = product_id;
		CreateDate = "2015-04-09T20:03:43.653";
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	
	@Override
	public List<NameValuePair> getRequestParams() {

		// Each call builds a new list from the current fields, in the order Id, CustomerId,
		// ProductId, CreateDate.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("Id", Id));
		pairs.add(new BasicNameValuePair("CustomerId", CustomerId));
		pairs.add(new BasicNameValuePair("ProductId", ProductId));

		pairs.add(new BasicNameValuePair("CreateDate", CreateDate));
		return pairs;
	}
}
