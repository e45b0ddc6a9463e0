/*
 * Data holder for one product listing with its seller details, images and like state. Its only
 * behaviour is in the like-count methods, which keep LikeCount as a numeric string and change it
 * in place.
 */
package com.android.shoppy.service.call;

import java.util.ArrayList;

public class Product {

	private int Id;
	private String Name;
	private String Description;
	private Double Price;
	private Double Latitude;
	private Double Longitude;
	private String CreatedDate;
	private String CustomerId;
	private Double Distance;
	/**
	 * Starts as an empty list, so getImages returns a non-null list until setImages replaces it,
	 * possibly with null.
	 */
	private ArrayList<String> Images = new ArrayList<String>();
	private String CustomerName;
	private String CustomerSurname;
	private String CustomerImage;
	
	/**
	 * Held as a string, and getLikeCount and the increase and decrease methods parse and rewrite
	 * it.
	 */
	private String LikeCount;
	private boolean IsLiked;
	private boolean IsSold;
	
	public Double getDistance() {
		return Distance;
	}

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getDescription() {
		return Description;
	}

	public Double getPrice() {
		return Price;
	}

	public Double getLatitude() {
		return Latitude;
	}

	public Double getLongitude() {
		return Longitude;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setPrice(Double price) {
		Price = price;
	}

	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		Longitude = longitude;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public void setDistance(Double Distance) {
		this.Distance = Distance;
	}

	public ArrayList<String> getImages() {
		return Images;
	}

	public void setImages(ArrayList<String> images) {
		Images = images;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getCustomerSurname() {
		return CustomerSurname;
	}

	public void setCustomerSurname(String customerSurname) {
		CustomerSurname = customerSurname;
	}

	public String getCustomerImage() {
		return CustomerImage;
	}

	public void setCustomerImage(String customerImage) {
		CustomerImage = customerImage;
	}

	/**
	 * A count of exactly "0" is returned as an empty string. Null and any other value, such as
	 * "5", come back unchanged.
	 */
	public String getLikeCount() {
		if (LikeCount != null && LikeCount.equals("0")) {
			return "";
		}
		return LikeCount;
	}

	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}

	public boolean isLiked() {
		return IsLiked;
	}

	public void setLiked(boolean isLiked) {
		IsLiked = isLiked;
	}

	public boolean isSold() {
		return IsSold;
	}

	public void setSold(boolean isSold) {
		IsSold = isSold;
	}
	
	/**
	 * Parses the count, adds one and stores it back, so "3" becomes "4". A null or non-numeric
	 * count makes parseInt throw, the exception is swallowed, and LikeCount keeps its old value.
	 */
	public void increaseLikeCount(){
		try {
			
			int count = Integer.parseInt(LikeCount);
			count ++;
			LikeCount = ""+count;
		} catch (Exception e) {
		}
	}
	
	public void decreaseLikeCount(){
		try {
			
			int count = Integer.parseInt(LikeCount);
			// Stops at zero, so "0" is written back as "0" while "2" becomes "1".
			if(count > 0)
			count --;
			LikeCount = ""+count;
		} catch (Exception e) {
		}
	}
	
	
}
