/*
 * Builds, sends and reads raw HTTP calls for a subclass's makeWMRequest: the subclass picks a
 * ConnectionType, turns the request into JSON with createRequestRoot or into pairs with
 * getRequestParams, sends it through postString, getString or deleteString, and reads the reply
 * with getResponseBodyString. All three send methods go through execute, which adds a bearer token
 * from the application's UserState when a user is signed in, and which builds a new
 * DefaultHttpClient for each call.
 */
package com.android.shoppy.service;

import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.settings.UserState;
import com.android.shoppy.service.call.User;
import com.google.gson.Gson;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP plumbing under ServiceApi: every call goes to Constants.API_URL + operation name. Post sends
 * the request object as JSON, Get and Delete send its name/value pairs as a query string.
 */
public abstract class AbstractServiceApi {

	public enum ConnectionType {
		Post, Get, Delete
	}

	/**
	 * A single Gson instance is used by createRequestRoot and is open to subclasses through this
	 * field.
	 */
	protected Gson gson = new Gson();

	protected abstract <T> T makeWMRequest(String operationName, Object requestClass,
			Class<T> classOfT, ConnectionType connectionType) throws Exception;

	protected String createRequestRoot(Object requestClass) {
		return gson.toJson(requestClass);
	}

	/**
	 * Throws ClassCastException when the request object is not an AbstractRequest, so Get and
	 * Delete calls need AbstractRequest subclasses.
	 */
	protected List<NameValuePair> getRequestParams(Object requestClass) {
		return ((AbstractRequest) requestClass).getRequestParams();
	}

	protected HttpResponse postString(String operationName, String body) throws Exception {
		HttpPost post = new HttpPost(Constants.API_URL + operationName);
		StringEntity entity = new StringEntity(body, "UTF-8");
		entity.setContentType("application/json; charset=utf-8");
		post.setEntity(entity);
		return execute(post);
	}

	protected HttpResponse getString(String operationName, List<NameValuePair> params) throws Exception {
		// The '?' is always appended, so an empty parameter list gives a URL that ends in '?'.
		return execute(new HttpGet(Constants.API_URL + operationName + "?" + URLEncodedUtils.format(params, "UTF-8")));
	}

	protected HttpResponse deleteString(String operationName, List<NameValuePair> params) throws Exception {
		return execute(new HttpDelete(Constants.API_URL + operationName + "?" + URLEncodedUtils.format(params, "UTF-8")));
	}

	/**
	 * Returns an empty string instead of null when the response has no entity, so callers can
	 * parse the result without a null check.
	 */
	protected String getResponseBodyString(HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return "";
		}
		String body = EntityUtils.toString(entity, "UTF-8");
		return body != null ? body : "";
	}

	private HttpResponse execute(HttpUriRequest request) throws Exception {
		// a signed-in user's token goes with every call
		UserState userState = ShoppyApplication.getInstance().getUserState();
		User user = userState.getUserData();
		// The header is left off unless the user is authenticated and both the login response and
		// the token are present.
		if (userState.isUserAuthenticated() && user.getLoginResponse() != null && user.getToken() != null) {
			request.setHeader("Authorization", "Bearer " + user.getToken());
		}
		return new DefaultHttpClient().execute(request);
	}
}
