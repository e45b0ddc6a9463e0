/*
 * Data holder for one message in a chat. It holds sender and recipient ids, the recipient's name
 * and surname, a product id, the text, a create date string, a read flag and one delete flag for
 * each side. It also has two fields with no counterpart in Chat, isLoading and isLoadingId.
 * GetChatDetailResponse holds a list of these.
 */
package com.android.shoppy.service.call;

public class Message {

	public int getIsLoadingId() {
		return isLoadingId;
	}

	public void setIsLoadingId(int id) {
		this.isLoadingId = id;
	}

	/**
	 * isLoadingId is an int that stays 0 until setIsLoadingId is called.
	 */
	private int isLoadingId;

	public boolean isLoadingData() {
		return isLoading;
	}

	public void setIsLoading(boolean isLoad) {
		this.isLoading = isLoad;
	}

	/**
	 * isLoading starts false; its getter is isLoadingData and its setter is setIsLoading, so the
	 * two names do not follow one pattern.
	 */
	private boolean isLoading = false;

	public String getToName() {
		return ToName;
	}

	public void setToName(String toName) {
		this.ToName = toName;
	}

	public String getToSurName() {
		return ToSurName;
	}

	public void setToSurName(String toSurName) {
		this.ToSurName = toSurName;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		this.ProductId = productId;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		this.FromId = fromId;
	}

	public String getToId() {
		return ToId;
	}

	public void setToId(String toId) {
		this.ToId = toId;
	}

	public boolean isReaded() {
		return IsReaded;
	}

	public void setReaded(boolean isReaded) {
		this.IsReaded = isReaded;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

	public boolean isFromDelete() {
		return IsFromDelete;
	}

	public void setFromDelete(boolean isFromDelete) {
		this.IsFromDelete = isFromDelete;
	}

	public boolean isToDelete() {
		return IsToDelete;
	}

	public void setToDelete(boolean isToDelete) {
		this.IsToDelete = isToDelete;
	}

	private String FromId;
	private String ToName;
	private String ToSurName;
	private String ProductId;
	private String Id;
	private String ToId;
	/**
	 * IsReaded, IsFromDelete and IsToDelete all default to false until their setters run.
	 */
	private boolean IsReaded;

	private boolean IsFromDelete;
	private boolean IsToDelete;

	private String Text;
	/**
	 * CreateDate, spelled without Chat's extra d in CreatedDate, is an unparsed string.
	 */
	private String CreateDate;

}
