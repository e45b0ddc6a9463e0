/*
 * Shows one chat conversation: the other party's name and photo, the product image and the message
 * list, plus a field for sending new messages. The caller hands over the Chat with setChatData
 * before the view is built, and every handler reads that shared Chat. onResume starts
 * ChatDetailService when the chat already has a conversation id, and onPause stops it. Each send
 * runs a SendMessageTask, which shows a loading row first and then passes the sent message to the
 * adapter with that row's id. The first send without a running service stores the returned
 * conversation id and starts the service.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.ServiceHelpers.ChatDetailService;
import com.android.shoppy.helpers.adapters.MessageListAdapter;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.service.call.GetChatDetailResponse;
import com.android.shoppy.service.call.Message;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.service.call.SendMessageResponse;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomEdittextWithClearButton;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Both the loading flow and the send flow create messageListAdapter lazily, so every branch checks
 * it for null before use.
 */
public class MessageFragment extends BaseFragment {

	private ListView messageListView;
	private CustomTextView sendButton;
	private CustomEdittextWithClearButton sendMessageRelativeLayout;
	private CustomTextView ownerName;
	private ImageView ownerImage;
	private ImageView productImage;
	private MessageListAdapter messageListAdapter;
	private ChatDetailService chatDetailService;
	private Chat currentChatData;

	@Override
	protected int setResourceID() {
		return R.layout.message_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeScreen();

	}

	/**
	 * Requires setChatData to have been called first, since currentChatData is read here without a
	 * null check.
	 */
	private void initializeScreen() {
		messageListView = (ListView) getView().findViewById(R.id.messageListView);
		sendButton = (CustomTextView) getView().findViewById(R.id.sendButton);
		sendMessageRelativeLayout = (CustomEdittextWithClearButton) getView().findViewById(R.id.sendMessageRelativeLayout);
		ownerName = (CustomTextView) getView().findViewById(R.id.ownerName);
		ownerImage = (ImageView) getView().findViewById(R.id.ownerImage);
		productImage = (ImageView) getView().findViewById(R.id.productImage);

		sendMessageRelativeLayout.getEdittext().setHint(getString(R.string.message_to_buy));
		sendMessageRelativeLayout.getEdittext().addTextChangedListener(textWatcher);
		ImageLoader.getInstance().displayImage(currentChatData.getToImage() , ownerImage, ImageOptions.getDisplayOptions());
		// Customer-service chats have no product, so the product image is hidden and taps on it do
		// nothing.
		if (isCustomerService())
			productImage.setVisibility(View.INVISIBLE);
		else
			ImageLoader.getInstance().displayImage(currentChatData.getProductImage() , productImage, ImageOptions.getDisplayOptions());
		ownerName.setText(currentChatData.getToName() + " " + currentChatData.getToSurName());

		// The name and the photo open the same profile page, built from the chat's "to" fields
		// wrapped in a Product, because OthersProfilePage takes its data that way.
		ownerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCustomerService()) {
					Product product = new Product();
					product.setCustomerId(currentChatData.getToId());
					product.setCustomerImage(currentChatData.getToImage());
					product.setCustomerName(currentChatData.getToName());
					product.setCustomerSurname(currentChatData.getToSurName());

					OthersProfilePage othersProfilePage = new OthersProfilePage();
					othersProfilePage.setProduct(product);
					getBaseActivity().startFragment(othersProfilePage, false, true);
				}
			}

		});

		ownerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCustomerService()) {
					Product product = new Product();
					product.setCustomerId(currentChatData.getToId());
					product.setCustomerImage(currentChatData.getToImage());
					product.setCustomerName(currentChatData.getToName());
					product.setCustomerSurname(currentChatData.getToSurName());

					OthersProfilePage othersProfilePage = new OthersProfilePage();
					othersProfilePage.setProduct(product);
					getBaseActivity().startFragment(othersProfilePage, false, true);
				}
			}
		});

		productImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isCustomerService()) {
					ProductDetailFragment productDetailFragment = new ProductDetailFragment();
					productDetailFragment.setProductId(currentChatData.getProductId());
					getBaseActivity().startFragment(productDetailFragment, false, true);
				}
			}
		});
	}

	/**
	 * The right button gets no image and an empty listener, which overwrites any handler left by
	 * the previous screen.
	 */
	private void initializeTabBar() {
		getBaseActivity().getNavigationBarInstance().setNavigationBarLeftButtonImage(R.drawable.navigation_bar_back_icon);
		getBaseActivity().getNavigationBarInstance().setNavigationBarRightButtonImage(0);

		getBaseActivity().getNavigationBarInstance().setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {
				getBaseActivity().onBackPressed();
			}
		});

		getBaseActivity().getNavigationBarInstance().setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {
			}
		});
	}

	/**
	 * With back set to true, dismissing the dialog also leaves this screen; this is used when
	 * loading the conversation fails.
	 */
	private void showErrorDialog(String text, final boolean back) {
		final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
		errorDialog.initErrorMessage(text, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				if (back)
					getBaseActivity().onBackPressed();
			}
		});
		errorDialog.show();
	}

	@Override
	protected void onFragmentBeingDestroed() {

	}

	@Override
	protected void onResumeFragment() {

	}

	public void setChatData(Chat data) {
		currentChatData = data;
	}

	@Override
	public void onResume() {
		super.onResume();
		initializeTabBar();
		// A null or "0" conversation id means no messages exist yet, so nothing is loaded until
		// the first send creates one.
		if (currentChatData.getConversationId() != null && !currentChatData.getConversationId().equals("0"))
			callChatService(currentChatData.getConversationId());
	}

	/**
	 * The listener is attached after startService, and every callback reads the chatDetailService
	 * field, which this method replaces on each call.
	 */
	private void callChatService(String convId) {
		chatDetailService = new ChatDetailService();
		chatDetailService.startService(convId);
		chatDetailService.setChatServiceListener(new ServiceStateListener() {

			@Override
			public void onServiceStarted() {
				// The progress dialog appears only on the first load; once the adapter exists,
				// later results refresh the list silently.
				if (messageListAdapter == null) {
					// The call is posted to the UI thread because the dialog cannot be shown from
					// the thread that runs the callback.
					getBaseActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CustomProgressBar.showDialog(getBaseActivity());
						}
					});
				}
			}

			@Override
			public void onServiceFinished(Object data) {
				// Results that arrive while the fragment is hidden are dropped, which avoids
				// touching views that may be detached.
				if (isFragmentVisible) {
					CustomProgressBar.dismissDialog();
					if (messageListAdapter == null) {
						if (data instanceof GetChatDetailResponse) {
							GetChatDetailResponse response = (GetChatDetailResponse) data;
							messageListAdapter = new MessageListAdapter(getBaseActivity());
							messageListAdapter.setAdapterData(response.getData());
							messageListView.setAdapter(messageListAdapter);
							scrollToBottom();

						} else {
							// Only a bad first result raises an error, and the user stays on the
							// screen; a bad result on a later refresh is ignored.
							showErrorDialog(getString(R.string.an_error_occured), false);
						}
					} else {
						if (data instanceof GetChatDetailResponse) {
							GetChatDetailResponse response = (GetChatDetailResponse) data;
							messageListAdapter.setAdapterData(response.getData());
							messageListAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onServiceFailed() {
				// The service is stopped before the dialog so that it does not keep firing
				// callbacks behind the error.
				CustomProgressBar.dismissDialog();
				chatDetailService.stopService();
				showErrorDialog(getString(R.string.an_error_occured), true);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (chatDetailService != null)
			chatDetailService.stopService();
	}

	/**
	 * The selection is posted so that it runs after the list has laid out the new rows. It only
	 * moves when there are at least two rows: with 5 rows, index 4 is selected.
	 */
	private void scrollToBottom() {
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				if (messageListAdapter.getCount() - 1 > 0)
					messageListView.setSelection(messageListAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * A chat counts as customer service when either side's id is the string "-1".
	 */
	private boolean isCustomerService() {
		return (currentChatData.getFromId() != null && currentChatData.getFromId().equals("-1")) || (currentChatData.getToId() != null && currentChatData.getToId().equals("-1"));
	}

	/**
	 * nextInt(9001) returns 0 to 9000, so the id falls between 1000 and 10000 inclusive. It only
	 * needs to tell this send's loading row apart from others still pending.
	 */
	private int generateRandomInt() {
		int min = 1000;
		Random random = new Random();
		return random.nextInt(9001) + min;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = sendMessageRelativeLayout.getEdittext().getText().toString();
			if (text.length() > 0) {
				sendButton.setTextColor(getResources().getColor(R.color.send_button_a));
				SendClickListener sendClickListener = new SendClickListener();
				sendButton.setOnClickListener(sendClickListener);
			} else {
				sendButton.setTextColor(getResources().getColor(R.color.send_button_p));
				sendButton.setOnClickListener(null);
			}
		}
	};

	private class SendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only trailing whitespace is stripped: "hi  " becomes "hi", while "   " becomes empty
			// and sends nothing. Leading spaces are kept.
			String message = sendMessageRelativeLayout.getEdittext().getText().toString().replaceFirst("\\s+$", "");
			if (message.length() > 0)
				new SendMessageTask(message).execute();
		}
	}

	private class SendMessageTask extends AsyncTask<Void, Void, Object> {

		private String message;
		private int isLoadingId;

		public SendMessageTask(String message) {
			this.message = message;
		}

		/**
		 * A placeholder row goes in right away, and the field is cleared, so the same text cannot
		 * be resent while the request is in flight.
		 */
		@Override
		protected void onPreExecute() {
			isLoadingId = generateRandomInt();
			Message message = new Message();
			message.setIsLoading(true);
			message.setIsLoadingId(isLoadingId);
			// The placeholder gets a timestamp with milliseconds and a numeric zone offset, so it
			// can be shown before the server replies.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			message.setCreateDate(sdf.format(new Date()));
			if (messageListAdapter == null) {
				messageListAdapter = new MessageListAdapter(getBaseActivity());
				messageListAdapter.addData(message);
				messageListView.setAdapter(messageListAdapter);
			} else {
				messageListAdapter.addData(message);
				messageListAdapter.notifyDataSetChanged();
			}
			sendMessageRelativeLayout.getEdittext().setText("");
			closeKeyboard(sendMessageRelativeLayout.getEdittext());
			scrollToBottom();
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Any exception becomes the result instead of being thrown, so onPostExecute tells
			// failure apart by checking the type.
			Object o = null;
			try {
				Thread.sleep(1000);
				o = ServiceApi.getInstance().sendMessage(currentChatData.getProductId(), ShoppyApplication.getInstance().getUserState()
						.getUserData().getCustomerId(), currentChatData.getToId(), message);
			} catch (Exception e) {
				o = e;
			}

			return o;
		}

		@Override
		protected void onPostExecute(Object o) {
			if (isFragmentVisible) {
				if (o instanceof SendMessageResponse) {
					SendMessageResponse response = (SendMessageResponse) o;

					// The shown message is built locally from the typed text and the current
					// user's id, not taken from the response; the placeholder's id goes to the
					// adapter along with it.
					Message sentMessage = new Message();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					sentMessage.setCreateDate(sdf.format(new Date()));
					sentMessage.setFromId(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId());
					sentMessage.setToId(currentChatData.getToId());
					sentMessage.setText(message);
					if (messageListAdapter == null) {
						messageListAdapter = new MessageListAdapter(getBaseActivity());
						messageListAdapter.addDataWithLoading(sentMessage, isLoadingId);
						messageListView.setAdapter(messageListAdapter);
					} else {
						messageListAdapter.addDataWithLoading(sentMessage, isLoadingId);
						messageListAdapter.notifyDataSetChanged();
					}
					scrollToBottom();
					// The first successful send in a new conversation keeps the id the server
					// returned, for onResume, and starts polling with it. Later sends reuse the
					// running service.
					if (chatDetailService == null) {
						currentChatData.setConversationId(response.getConversationId());
						callChatService(response.getConversationId());
					}
				} else {
					// On failure the placeholder is removed by its id and the text is not
					// restored, so the user has to type it again.
					if (messageListAdapter != null) {
						messageListAdapter.removeLoading(isLoadingId);
						showErrorDialog(getString(R.string.an_error_occured), false);
					}
				}
			}
		}
	}

}
