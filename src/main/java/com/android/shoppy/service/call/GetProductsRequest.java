/*
 * Request for a page of products, filtered by customer, location, optional search text and
 * category. The constructor sets every field except SearchText, which only setSearchText fills.
 * getRequestParams turns the fields into form pairs in a fixed order and substitutes "0" for most
 * missing values.
 */
package com.android.shoppy.service.call;

import com.android.shoppy.service.AbstractRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetProductsRequest extends AbstractRequest {

	private String Latitude;
	/**
	 * The misspelled Longtitude is also the parameter name sent, so renaming the field and
	 * changing the key are separate choices.
	 */
	private String Longtitude;
	private String Page;
	private String PageSize;
	private String CustomerId;
	/**
	 * SearchText is not a constructor argument, so it stays null unless setSearchText is called.
	 */
	private String SearchText;
	private String categoryId;

	public GetProductsRequest(String customerId, String latitude,
			String longtitude, String page, String pageSize, String categoryId) {
		super();
		Latitude = latitude;
		Longtitude = longtitude;
		Page = page;
		PageSize = pageSize;
		CustomerId = customerId;
		this.categoryId = categoryId;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongtitude() {
		return Longtitude;
	}

	public void setLongtitude(String longtitude) {
		Longtitude = longtitude;
	}

	public String getPage() {
		return Page;
	}

	public void setPage(String page) {
		Page = page;
	}

	public String getPageSize() {
		return PageSize;
	}

	public void setPageSize(String pageSize) {
		PageSize = pageSize;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public String getSearchText() {
		return SearchText;
	}

	public void setSearchText(String searchText) {
		this.SearchText = searchText;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public List<NameValuePair> getRequestParams() {
		// Example: new GetProductsRequest(null, "41.0", null, "1", "20", null) with no search text
		// yields six pairs: CustomerId=0, Latitude=41.0, Longtitude=0, Page=1, PageSize=20 and
		// categoryId=0.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// CustomerId, Latitude, Longtitude, Page, PageSize and categoryId each fall back to "0"
		// when null, so those six keys are always present.
		if (CustomerId != null)
			pairs.add(new BasicNameValuePair("CustomerId", CustomerId));
		else
			pairs.add(new BasicNameValuePair("CustomerId", "0"));
		// SearchText is the one optional key: when no search text is set, its pair is left out
		// entirely rather than sent as "0".
		if (SearchText != null)
			pairs.add(new BasicNameValuePair("SearchText", SearchText));
		if (Latitude != null)
			pairs.add(new BasicNameValuePair("Latitude", Latitude));
		else
			pairs.add(new BasicNameValuePair("Latitude", "0"));
		if (Longtitude != null)
			pairs.add(new BasicNameValuePair("Longtitude", Longtitude));
		else
			pairs.add(new BasicNameValuePair("Longtitude", "0"));
		if (Page != null)
			pairs.add(new BasicNameValuePair("Page", Page));
		else
			pairs.add(new BasicNameValuePair("Page", "0"));

		if (PageSize != null)
			pairs.add(new BasicNameValuePair("PageSize", PageSize));
		else
			pairs.add(new BasicNameValuePair("PageSize", "0"));
		
		
		if(categoryId != null){
			pairs.add(new BasicNameValuePair("categoryId", categoryId));
		}else{
			pairs.add(new BasicNameValuePair("categoryId", "0"));
		}

		return pairs;
	}

}
