/*
 * Plain data holder for one chat entry. It keeps the sender and recipient ids, the recipient's
 * name, surname and image, and the product id with its image. It also keeps a conversation id, the
 * text, a creation date string, a read flag and one delete flag for each side. GetAllChatResponse
 * holds a list of these, and every method only reads or writes a single field.
 */
package com.android.shoppy.service.call;

public class Chat {

	private String FromId;
	private String ToName;
	private String ToSurName;
	private String ProductId;
	private String ProductImage;
	private String Id;
	private String ToId;
	/**
	 * IsReaded defaults to false until setReaded runs; its accessors are isReaded and setReaded,
	 * without the Is prefix of the field.
	 */
	private boolean IsReaded;
	private String ToImage;
	/**
	 * CreatedDate is kept as an unparsed string, so any date parsing or ordering happens outside
	 * this class.
	 */
	private String CreatedDate;

	/**
	 * The sender-side and recipient-side delete flags are independent booleans; both start false,
	 * and setting one never touches the other.
	 */
	private boolean IsFromDelete;
	private boolean IsToDelete;

	private String ConversationId;

	private String Text;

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

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		this.CreatedDate = createdDate;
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

	public String getConversationId() {
		return ConversationId;
	}

	public void setConversationId(String conversationId) {
		this.ConversationId = conversationId;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public void setProductImage(String productImage) {
		this.ProductImage = productImage;
	}

	public String getToImage() {
		return ToImage;
	}

	public void setToImage(String toImage) {
		this.ToImage = toImage;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		this.FromId = fromId;
	}

}
