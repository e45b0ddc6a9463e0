package com.android.shoppy.helpers.settings;

import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.service.call.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user's data and what has been loaded for them: chats, notifications and the
 * product lists of the profile pages (keyed by page number; 1 = liked, 2 = own).
 */
public class UserState {

	private boolean userAuthenticated = false;
	private User userData = new User();
	private ArrayList<Chat> userChats = new ArrayList<Chat>();
	private List<NotificationMessage> notificationMessages = new ArrayList<NotificationMessage>();
	private HashMap<Integer, List<Product>> products = new HashMap<Integer, List<Product>>();
	private HashMap<Integer, Integer> pages = new HashMap<Integer, Integer>();

	public boolean isUserAuthenticated() {
		return userAuthenticated;
	}

	public void setUserAuthenticated(boolean userAuthenticated) {
		this.userAuthenticated = userAuthenticated;
	}

	public User getUserData() {
		return userData;
	}

	/**
	 * Forgets everything about the user; the next login fills a fresh User.
	 */
	public void cleanUserData() {
		userAuthenticated = false;
		userData = new User();
		userChats = new ArrayList<Chat>();
		notificationMessages = new ArrayList<NotificationMessage>();
		products.clear();
		pages.clear();
	}

	/**
	 * Starts a new chat list; adapters holding the old one keep it until they are given the new.
	 */
	public void initUserChats() {
		userChats = new ArrayList<Chat>();
	}

	public void updateUserChats(List<Chat> chats) {
		if (chats != null) {
			userChats.addAll(chats);
		}
	}

	public ArrayList<Chat> getUserChats() {
		return userChats;
	}

	public List<NotificationMessage> getNotificationMessages() {
		return notificationMessages;
	}

	public void setNotificationMessages(List<NotificationMessage> notificationMessages) {
		this.notificationMessages = notificationMessages;
	}

	public List<Product> getProducts(int page) {
		List<Product> list = products.get(page);
		if (list == null) {
			list = new ArrayList<Product>();
			products.put(page, list);
		}
		return list;
	}

	public void addProducts(List<Product> newProducts, int page) {
		getProducts(page).addAll(newProducts);
	}

	public void clearProducts(int page) {
		products.put(page, new ArrayList<Product>());
	}

	public int getPage(int page) {
		Integer value = pages.get(page);
		return value == null ? 0 : value;
	}

	public void resetPage(int page) {
		pages.put(page, 0);
	}

	public void increasePage(int page) {
		pages.put(page, getPage(page) + 1);
	}
}
