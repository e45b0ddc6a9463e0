/*
 * Tests of service rules that run without the search or profile screens. They check UserState's
 * per-profile pages and chat lists, the parameters sent by product and search requests,
 * ServiceApi's handling of HTTP status and connectivity, and the thread on which ChatDetailService
 * calls its listener. The HTTP test runs a local JDK HttpServer on a free port and points the
 * shared Constants.API_URL at it before any call. The server is stopped in finally whatever the
 * outcome.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.shoppy.exception.NoInternetConnectionException;
import com.android.shoppy.exception.ServiceFailException;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.ServiceHelpers.ChatDetailService;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.helpers.settings.UserState;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.service.call.GetProductsRequest;
import com.android.shoppy.service.call.LoginResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.service.call.SearchRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class ServiceRulesTest extends AppTest {

	@Test
	public void userStateKeepsProfilePagesApartAndForgetsAllOnClean() {
		UserState state = new UserState();
		// Products are stored under profile 1 and the page is raised for profile 2, so each key's
		// list and page count are tracked apart.
		state.addProducts(Arrays.asList(new Product()), 1);
		state.increasePage(2);
		assertEquals(1, state.getProducts(1).size());
		assertTrue(state.getProducts(2).isEmpty());
		// Adding products to profile 1 leaves its page count at 0, because only increasePage
		// raises it.
		assertEquals(0, state.getPage(1));
		assertEquals(1, state.getPage(2));

		// a chat poll starts a new list (adapters keep the old one); a failed poll adds nothing
		List<Chat> shown = state.getUserChats();
		state.updateUserChats(Arrays.asList(new Chat()));
		state.initUserChats();
		state.updateUserChats(null);
		// shown still holds the list that received the first chat, so it keeps 1 entry, while
		// initUserChats gave the state a new list that the null update left empty.
		assertEquals(1, shown.size());
		assertTrue(state.getUserChats().isEmpty());

		state.setUserAuthenticated(true);
		state.getUserData().setLoginResponse(new LoginResponse());
		state.updateUserChats(Arrays.asList(new Chat()));
		state.setNotificationMessages(Arrays.asList(new NotificationMessage()));
		// All of the state's parts are filled first, so the checks below show that cleanUserData
		// resets every one of them.
		state.cleanUserData();
		assertFalse(state.isUserAuthenticated());
		assertNull(state.getUserData().getLoginResponse());
		assertTrue(state.getUserChats().isEmpty() && state.getNotificationMessages().isEmpty());
		assertTrue(state.getProducts(1).isEmpty() && state.getPage(2) == 0);
	}

	@Test
	public void productRequestsCarryTheKeysTheServerDispatchesOn() {
		// nearby products as a guest, all categories: nulls go out as "0", no search key
		Map<String, String> nearby = params(new GetProductsRequest(null, "40.9", "29.1", "1", "10", null).getRequestParams());
		assertEquals("0", nearby.get("CustomerId"));
		assertEquals("0", nearby.get("categoryId"));
		assertFalse(nearby.containsKey("SearchText"));
		// a text search: lower-case keys and no categoryId, which tells it apart from the nearby list
		Map<String, String> search = params(new SearchRequest("0", "bike", "40.9", "29.1", "1", "10").getRequestParams());
		// The params helper keeps the sending order, so this checks both the exact key spellings
		// and their order.
		assertEquals(Arrays.asList("customerId", "searchText", "latitude", "longtitude", "page", "pageSize"),
				new ArrayList<String>(search.keySet()));
		assertEquals("bike", search.get("searchText"));
	}

	@Test
	public void serviceApiTakesOnly200And202AndSendsNothingOffline() throws Exception {
		// The server replies with whatever this status holds, starting with 202 for the success
		// case.
		final AtomicInteger status = new AtomicInteger(202);
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back for the URL below.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			requests.incrementAndGet();
			// A 500 gets a plain-text body, so the failure must come from the status check even
			// when the body cannot be parsed as JSON.
			byte[] body = (status.get() == 500 ? "Internal Server Error" : "{\"ConversationId\":\"7\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status.get(), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		Constants.API_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
		try {
			// With 202, the JSON body's ConversationId "7" is returned.
			assertEquals("7", ServiceApi.getInstance().getConversationId("2", "1", "3").getConversationId());
			// 201 is also a 2xx status, yet ServiceApi must reject it, which shows that only 200
			// and 202 count as success.
			status.set(201);
			try {
				ServiceApi.getInstance().getConversationId("2", "1", "3");
				fail("201 taken as success");
			} catch (ServiceFailException expected) {
			}
			status.set(500); // a body that is no error JSON
			try {
				ServiceApi.getInstance().getConversationId("2", "1", "3");
				fail("500 taken as success");
			} catch (ServiceFailException expected) {
			}
			// The shadow connectivity manager now reports no active network.
			shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			try {
				ServiceApi.getInstance().getConversationId("2", "1", "3");
				fail("sent while offline");
			} catch (NoInternetConnectionException expected) {
			}
			// The three online calls reached the server, and the offline one did not, so the count
			// stays at 3.
			assertEquals(3, requests.get());
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void chatDetailPollReportsOnTheMainThread() throws Exception {
		// The shared app state is marked signed in before the poll starts.
		ShoppyApplication.getInstance().getUserState().setUserAuthenticated(true);
		// The list is written from the listener and read by the test thread, so a thread-safe list
		// is used.
		final List<Boolean> onMainThread = new CopyOnWriteArrayList<Boolean>();
		ChatDetailService service = new ChatDetailService();
		service.setChatServiceListener(new ServiceStateListener() {
			@Override
			public void onServiceStarted() {
				onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
			}

			@Override
			public void onServiceFinished(Object data) {
			}

			@Override
			public void onServiceFailed() {
			}
		});
		service.startService("1");
		waitFor(() -> !onMainThread.isEmpty());
		// The service is stopped before the assertion, and only the first onServiceStarted call is
		// checked.
		service.stopService();
		assertTrue(onMainThread.get(0));
	}

	/**
	 * The pairs are turned into an ordered map in sending order, and a repeated name would keep
	 * its last value.
	 */
	private static Map<String, String> params(List<NameValuePair> pairs) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (NameValuePair pair : pairs) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}
}
