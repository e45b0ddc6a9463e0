/*
 * Holds the five strings of one feed post; the constructor sets them all at once and they are
 * never changed afterwards, since there are only getters.
 */
package com.android.shoppy.helpers.settings;

/**
 * The fields of a Facebook feed post.
 */
public class FacebookShareData {

	private String image;
	private String name;
	private String caption;
	private String description;
	private String link;

	/**
	 * Argument order is image, name, caption, description, link; all are strings, so a swapped
	 * pair still compiles and posts the wrong field.
	 */
	public FacebookShareData(String image, String name, String caption, String description, String link) {
		this.image = image;
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.link = link;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
