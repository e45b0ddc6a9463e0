/*
 * Turns a new product listing into form parameters. The constructor stores the caller's fields,
 * and getRequestParams combines them with three fixed defaults into an ordered list of name/value
 * pairs for AbstractRequest.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostProductRequest extends AbstractRequest {

	/**
	 * Id, Name and CreatedDate have no constructor argument or setter, so every instance sends
	 * these preset values.
	 */
	private String Id = "1";
	private String Name = "name";
	private String Description;
	private String Price;
	private String Latitude;
	private String Longitude;
	private String CreatedDate = "2015-02-22T13:55:13.1464843+02:00";
	private String CustomerId;
	private String CategoryId;
	

	public PostProductRequest(String Description, String Price,
			String Latitude, String Longtitude, String CustomerId,
			String Categoryid) {

		this.Description = Description;
		this.Price = Price;
		this.Latitude = Latitude;
		this.Longitude = Longtitude;
		this.CustomerId = CustomerId;
		this.CategoryId = Categoryid;
	}

	/**
	 * Builds a new list on each call with nine pairs in field order. The Longtitude argument is
	 * sent under the key Longitude.
	 */
	@Override
	public List<NameValuePair> getRequestParams() {

		List<NameValuePair> list = new ArrayList<NameValuePair>();

		list.add(new BasicNameValuePair("Id",Id));
		list.add(new BasicNameValuePair("Name",Name));
		list.add(new BasicNameValuePair("Description",Description));
		list.add(new BasicNameValuePair("Price",Price));
		list.add(new BasicNameValuePair("Latitude",Latitude));
		list.add(new BasicNameValuePair("Longitude",Longitude));
		list.add(new BasicNameValuePair("CreatedDate",CreatedDate));
		list.add(new BasicNameValuePair("CustomerId",CustomerId));
		list.add(new BasicNameValuePair("CategoryId",CategoryId));
		
		return list;
	}

}
