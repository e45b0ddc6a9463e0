/*
 * Holds one push notification's data, filled field by field through setters, as GCMIntentService
 * does. The Gson SerializedName annotations give the JSON key for most fields, for example FromId
 * for userId. It implements Parcelable so it can travel in an Intent extra. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. Id, IsReaded and CreatedDate are
 * not parceled, so after a trip through an Intent they come back as null, false and null.
 */
package com.android.shoppy.helpers.gcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationMessage implements Parcelable {

	/**
	 * No-arg constructor used for setter-based building; the Parcel constructor below serves
	 * CREATOR.
	 */
	public NotificationMessage(){
		
	}
	
	/**
	 * Android looks up this public static CREATOR to rebuild instances from a Parcel; newArray
	 * only allocates an empty array.
	 */
	public static final Parcelable.Creator<NotificationMessage> CREATOR = new Parcelable.Creator<NotificationMessage>() {

		public NotificationMessage createFromParcel(Parcel source) {
			return new NotificationMessage(source);
		}

		public NotificationMessage[] newArray(int size) {
			return new NotificationMessage[size];
		}
	};
	private String Id;
	
	@SerializedName(value = "PushType")
	private int PushType;

	@SerializedName(value = "Username")
	private String Username;

	private String message;

	/**
	 * Like Id and CreatedDate, this field is neither written nor read by the Parcel methods.
	 */
	private boolean IsReaded;
	
	private String CreatedDate;
	
	@SerializedName(value = "UserSurname")
	private String UserSurname;
	
	/**
	 * The JSON key FromId fills userId, so the sender's id has a different name in code than in
	 * the payload.
	 */
	@SerializedName(value = "FromId")
	private String userId;
	
	@SerializedName(value = "ConversationId")
	private String conversationId;
	
	@SerializedName(value = "UserImage")
	private String userImage;
	
	@SerializedName(value = "ProductImage")
	private String productImage;
	
	@SerializedName(value = "ProductId")
	private String productId;
	
	@SerializedName(value = "PushMessage")
	private String pushMessage;

	/**
	 * Reads one int, then nine strings, in exactly the writeToParcel order. Reordering either side
	 * would shift values into the wrong fields without any error.
	 */
	public NotificationMessage(Parcel in) {
		PushType = in.readInt();
		Username = in.readString();
		UserSurname = in.readString();
		userId = in.readString();
		message = in.readString();
		conversationId = in.readString();
		userImage = in.readString();
		productImage = in.readString();
		productId = in.readString();
		pushMessage = in.readString();
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Null strings are allowed, since Parcel writes them and reads them back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(PushType);
		dest.writeString(Username);
		dest.writeString(UserSurname);
		dest.writeString(userId);
		dest.writeString(message);
		dest.writeString(conversationId);
		dest.writeString(userImage);
		dest.writeString(productImage);
		dest.writeString(productId);
		dest.writeString(pushMessage);
	}

	public int getPushType() {
		return PushType;
	}

	public void setPushType(int pushType) {
		PushType = pushType;
	}

	public String getUsername() {
		return Username;
	}

	public void setUsername(String username) {
		Username = username;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public static Parcelable.Creator<NotificationMessage> getCreator() {
		return CREATOR;
	}

	public String getUserSurname() {
		return UserSurname;
	}

	public void setUserSurname(String userSurname) {
		UserSurname = userSurname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public boolean isReaded() {
		return IsReaded;
	}

	public void setReaded(boolean isReaded) {
		IsReaded = isReaded;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
}
