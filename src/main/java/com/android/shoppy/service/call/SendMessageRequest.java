/*
 * Describes a message from one customer to another about a product. The constructor and setters
 * fill four fields, and getRequestParams sends those four as name/value pairs.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendMessageRequest extends AbstractRequest {

	private String FromId;
	private String ToId;
	private String Text; 
	private String CreateDate = "12.12.12";
	private String IsReaded = "false";
	private String IsFromDelete = "false";
	private String IsToDelete= "false";
	private String ProductId;
	
	/**
	 * The product id comes first, then the sender id, then the receiver id, then the text.
	 * Swapping the two customer ids reverses who the message is from and to.
	 */
	public SendMessageRequest(String ProductId,String fromCostumerId, String toCustomerId,
			String text) {
		
		this.FromId = fromCostumerId;
		this.ToId = toCustomerId;
		this.Text = text;
		this.ProductId = ProductId;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		FromId = fromId;
	}

	public String getToId() {
		return ToId;
	}

	public void setToId(String toId) {
		ToId = toId;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	/**
	 * Builds a new four-pair list from the current field values, so setter changes made before
	 * this call are reflected.
	 */
	@Override
	public List<NameValuePair> getRequestParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("FromId", FromId));
		list.add(new BasicNameValuePair("ToId", ToId));
		list.add(new BasicNameValuePair("Text", Text));
		list.add(new BasicNameValuePair("ProductId", ProductId));

		
		return list;
	}
}
