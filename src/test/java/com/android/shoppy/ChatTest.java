package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomEdittextWithClearButton;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import backend.Store;

public class ChatTest extends AppTest {

	/** A location fix at once (at the fallback point): launches then don't wait 8 s for one. */
	@Test
	public void buyNowOpensChatAndRepliesArriveByPolling() throws Exception {
		server.store().product(1).Images.clear(); // a product without photos has its chat too
		final MainView main = launchSignedIn("token-4");
		GridView grid = homeGrid(main);
		List<com.android.shoppy.service.call.Product> shown = ((ProductsViewGridAdapter) grid.getAdapter()).getAdapterData();
		int position = 0;
		while (shown.get(position).getId() != 1) {
			position++;
		}
		grid.performItemClick(null, position, 0);
		final String buyNow = main.getString(R.string.buy_now);
		waitFor(() -> main.getActiveFragment() instanceof ProductDetailFragment && view(main) != null
				&& buyNow.equals(text(view(main), R.id.sendMessageText)));

		view(main).findViewById(R.id.sendMessageText).performClick();
		waitFor(() -> main.getActiveFragment() instanceof MessageFragment && view(main) != null);
		final View chat = view(main);
		assertEquals("Mehmet Demir", text(chat, R.id.ownerName));
		((CustomEdittextWithClearButton) chat.findViewById(R.id.sendMessageRelativeLayout)).getEdittext()
				.setText("Is it still for sale?");
		chat.findViewById(R.id.sendButton).performClick();

		// the first message creates the conversation on the server
		final Store store = server.store();
		waitFor(() -> store.conversationId("2", "4", "1").get("ConversationId") != null);
		Store.Msg sent = store.conversation((String) store.conversationId("2", "4", "1").get("ConversationId")).messages.get(0);
		assertEquals("4 Is it still for sale?", sent.FromId + " " + sent.Text);
		final ListView list = (ListView) chat.findViewById(R.id.messageListView);
		waitFor(() -> rows(list).equals(Arrays.asList("Is it still for sale?")));

		// away from the app and back, then the seller answers; polling brings it in
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		store.sendMessage("2", "4", "Yes, come and see it.", "1");
		waitFor(() -> rows(list).equals(Arrays.asList("Is it still for sale?", "Yes, come and see it.")));
		leave(main, chat);
	}

	@Test
	public void chatListPollingAndUnreadDot() throws Exception {
		final MainView main = launchSignedIn("token-1");
		final View dot = main.findViewById(R.id.tabBarPanel).findViewById(R.id.notifyIcon);
		// the first poll after login fills the chats: one unread conversation, from customer 2
		waitFor(() -> !ShoppyApplication.getInstance().getUserState().getUserChats().isEmpty());
		main.findViewById(R.id.tabBarRightButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof ProfileFragment && view(main) != null);
		view(main).findViewById(R.id.messageButton).performClick();
		waitFor(() -> main.findViewById(R.id.profileListView) != null);
		final ListView chats = ((PullToRefreshListView) main.findViewById(R.id.profileListView)).getRefreshableView();
		pull(main);
		waitFor(() -> dot.getVisibility() == View.VISIBLE && chats.getAdapter() != null && chatRow(chats, 0) != null);
		View row = chatRow(chats, 0);
		assertEquals("Mehmet Demir", text(row, R.id.ownerName));
		assertEquals("Great, see you then.", text(row, R.id.messageInfo));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unreadImage).getVisibility());

		// reading it: the server marks it read, the dot goes, the conversation is shown
		row.findViewById(R.id.basePanel).performClick();
		final Store.Conversation seeded = server.store().conversation("1");
		waitFor(() -> main.getActiveFragment() instanceof MessageFragment && seeded.messages.get(2).IsReaded
				&& dot.getVisibility() == View.INVISIBLE);
		final View chat = view(main);
		waitFor(() -> rows((ListView) chat.findViewById(R.id.messageListView)).size() == 3);
		leave(main, chat);

		// a new conversation on the server reaches the list at the next poll
		server.store().sendMessage("3", "1", "Do you still want the bike?", "2");
		pull(main);
		waitFor(() -> chatCount(chats) == 2);
		assertEquals("Zeynep Kaya", text(chatRow(chats, 0), R.id.ownerName));
		// both unread dots follow the list that the same poll brought
		assertEquals(View.VISIBLE, view(main).findViewById(R.id.notifyIcon).getVisibility());
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	private static View view(MainView main) {
		return main.getActiveFragment().getView();
	}

	/** Texts of the chat's rows as the list shows them. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.messageText));
		}
		return texts;
	}

	/** Row i of the profile's message list (which has header and footer rows), or null. */
	private static View chatRow(ListView list, int i) {
		return chatCount(list) > i ? list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list) : null;
	}

	private static int chatCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Pull-to-refresh of the messages page (a downward drag), until the list is refreshed. */
	private static void pull(MainView main) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.profileListView);
		waitFor(() -> list.getHeight() > 0);
		pullDown(list);
		assertTrue(list.isRefreshing());
		waitFor(() -> !list.isRefreshing());
	}

	/** Back out of a chat, which stops its polling. */
	private static void leave(final MainView main, final View chat) throws Exception {
		main.onBackPressed();
		waitFor(() -> view(main) != chat && chat.getParent() == null);
	}
}
