/*
 * Main tabbed activity: it hosts fragments and runs a three-button tab bar, where products are
 * open to all and add-product and profile need a signed-in user. onCreate sets the static
 * instance, starts the update check, builds the screen with the products fragment, may show the
 * first-run tutorial, then routes any push-notification extra. onNewIntent replaces the intent and
 * routes again, so notifications reach an already running activity. Activity results go to the
 * Facebook session and then to whichever add-product fragment was last registered. onResume
 * refreshes the unread-chat icon from the user's cached chats.
 */
package com.android.shoppy.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.enums.TabBarButtonState;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.helpers.interfaces.LoginResultListener;
import com.android.shoppy.helpers.listeners.FacebookShareCallback;
import com.android.shoppy.helpers.settings.FacebookShareData;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.fragment.AddProductFragment;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.android.shoppy.view.fragment.ProductsFragment;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import tr.com.turkcellteknoloji.turkcellupdater.Message;
import tr.com.turkcellteknoloji.turkcellupdater.UpdaterDialogManager;

public class MainView extends BaseFragmentActivity {

	// LEFT - is for products view
	// CENTER - is for add product view
	// RIGHT - is for profile view
	private static MainView instance = null;

	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	private RelativeLayout fragmentConteiner;
	private ImageView tabBarLeftButton;
	private ImageView tabBarCenterButton;
	private ImageView tabBarRightButton;
	/**
	 * Starts as Left to match the products fragment that initializeScreen opens; only
	 * setTabBarState changes it.
	 */
	private TabBarButtonState tabBarButtonState = TabBarButtonState.Left;
	private boolean showProductsLoading = false;
	private ProductsFragment productsFragment;
	private AddProductFragment addProductFragment;
	private LinearLayout tabBarPanel;
	private ImageView notifyIcon;

	public static MainView getInstance() {
		return instance;
	}

	/**
	 * Sole writer of the addProductFragment field; while that field is non-null, every
	 * onActivityResult is passed on to it.
	 */
	public void registerAddProductFragment(AddProductFragment addProductFragment) {
		this.addProductFragment = addProductFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);

		// Assigned before the update check and screen setup so that any code run during the steps
		// below can already reach this activity through getInstance().
		instance = this;
		startUpdateCheck();
		showProductsLoading = getIntent().getBooleanExtra(
				"SHOW_PRODUCTS_LOADING", false);
		createNavigationBar();
		initializeScreen();
		// Runs after initializeScreen so the tutorial popup opens over the products screen that is
		// already in place.
		checkForFirstTime();

		showProductsLoading = false;

		// Handled last, so a notification's fragment is started after, and on top of, the products
		// fragment.
		if (getIntent().getParcelableExtra("notification") != null) {
			parseNotification();
		}
	}

	/**
	 * Reads the extra from getIntent(), which onNewIntent updates first; push types 2 and 3 both
	 * open product detail, 1 opens a chat, 4 shows a popup, and any other value does nothing.
	 */
	private void parseNotification() {
		NotificationMessage message = getIntent().getParcelableExtra(
				"notification");
		switch (message.getPushType()) {
		case 1:
			openMessageFragment(message);
			break;
		case 2:
			openProductDetail(message);
			break;
		case 3:
			openProductDetail(message);
			break;
		case 4:
			showPushInfo(message);
			break;
		default:
			break;
		}
	}

	/**
	 * The notification's user fields fill the chat's "to" side, together with its product and
	 * conversation ids, so the fragment opens that conversation.
	 */
	public void openMessageFragment(NotificationMessage message) {
		Chat data = new Chat();
		data.setToId(message.getUserId());
		data.setToName(message.getUsername());
		data.setToSurName(message.getUserSurname());
		data.setProductId(message.getProductId());
		data.setProductImage(message.getProductImage());
		data.setToImage(message.getUserImage());
		data.setConversationId(message.getConversationId());

		MessageFragment messageFragment = new MessageFragment();
		messageFragment.setChatData(data);
		// Started with false as the second flag, like the detail and add-product screens, while
		// the tab roots (products, profile) pass true.
		startFragment(messageFragment, false, true);
	}

	public void openProductDetail(NotificationMessage message) {
		ProductDetailFragment productDetailFragment = new ProductDetailFragment();
		productDetailFragment.setProductId(message.getProductId());
		startFragment(productDetailFragment, false, true);
	}

	public void showPushInfo(NotificationMessage message) {
		final CustomAnimatedPopUp pushDialog = CustomAnimatedPopUp
				.createCustomAnimatedPopup(this,
						PopUpEnums.SuccessMessage);
		pushDialog.initSuccessMessage(message.getMessage(),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pushDialog.dismiss();
					}
				});
		pushDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Without setIntent, parseNotification would read the extra from the intent that first
		// created the activity.
		setIntent(intent);

		if (getIntent().getParcelableExtra("notification") != null) {
			parseNotification();
		}
	}

	/**
	 * An empty stored value counts as first run; the key is then saved as its own value, so later
	 * launches skip the tutorial.
	 */
	private void checkForFirstTime() {
		if (PublicMethods.readFromSharedPreferences(getApplicationContext(),
				PublicMethods.SP_First_Time).equals("")) {
			final CustomAnimatedPopUp tutorialView = CustomAnimatedPopUp
					.createCustomAnimatedPopup(this,
							PopUpEnums.Tutorial);
			tutorialView.initTuturialPopUp(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing the tutorial opens the products-loading popup, so a first-time user
					// sees both in order.
					showProductsLoading();
					tutorialView.dismiss();
				}
			});
			tutorialView.show();
			// Saved right after show(), not on dismissal, so leaving the app while the tutorial is
			// up still marks it as seen.
			PublicMethods.saveToSharedPreferences(getApplicationContext(),
					PublicMethods.SP_First_Time, PublicMethods.SP_First_Time);
		}
	}

	private void showProductsLoading() {
		CustomAnimatedPopUp productsLoadingView = CustomAnimatedPopUp
				.createCustomAnimatedPopup(this,
						PopUpEnums.ProductsLoading);
		productsLoadingView.initProductLoadingDialog();
		productsLoadingView.show();
	}

	private void initializeScreen() {
		fragmentConteiner = (RelativeLayout) findViewById(R.id.fragmentContainer);
		tabBarLeftButton = (ImageView) findViewById(R.id.tabBarLeftButton);
		tabBarCenterButton = (ImageView) findViewById(R.id.tabBarCenterButton);
		tabBarRightButton = (ImageView) findViewById(R.id.tabBarRightButton);
		tabBarPanel = (LinearLayout) findViewById(R.id.tabBarPanel);
		notifyIcon = (ImageView)findViewById(R.id.notifyIcon);

		TabBarClickListener tabBarClickListener = new TabBarClickListener();
		tabBarLeftButton.setOnClickListener(tabBarClickListener);
		tabBarRightButton.setOnClickListener(tabBarClickListener);
		tabBarCenterButton.setOnClickListener(tabBarClickListener);

		// The initial screen opens without animation; tab-bar taps on the left button also pass
		// false.
		openProductsFragment(false);
	}

	/**
	 * All three buttons are reset to their _n images and then only the chosen one gets its _p
	 * image, so at most one button looks selected at a time.
	 */
	public void setTabBarState(TabBarButtonState state) {
		tabBarButtonState = state;

		tabBarCenterButton.setImageResource(R.drawable.tab_bar_add_product_n);
		tabBarLeftButton.setImageResource(R.drawable.tab_bar_home_icon_n);
		tabBarRightButton.setImageResource(R.drawable.tab_bar_profile_icon_n);

		switch (state) {
		case Left:
			tabBarLeftButton.setImageResource(R.drawable.tab_bar_home_icon_p);
			break;
		case Center:
			tabBarCenterButton
					.setImageResource(R.drawable.tab_bar_add_product_p);
			break;
		case Right:
			tabBarRightButton
					.setImageResource(R.drawable.tab_bar_profile_icon_p);
			break;
		}
	}

	public void openProductsFragment(boolean animate) {
		// A fresh ProductsFragment is made on every call, and the field keeps only the newest one.
		productsFragment = new ProductsFragment();
		startFragment(productsFragment, true, animate);
		setTabBarState(TabBarButtonState.Left);
	}

	public void openProfileFragment() {
		ProfileFragment profileFragment = new ProfileFragment();
		startFragment(profileFragment, true, false);
		setTabBarState(TabBarButtonState.Right);
	}

	public void openAddProductFragment() {
		// The local variable hides the field, so opening the screen does not register it; nor is
		// the tab state changed here, so Center is never set by this method.
		AddProductFragment addProductFragment = new AddProductFragment();
		startFragment(addProductFragment, false, true);

	}

	/**
	 * Called when the back stack is empty; asks the user to confirm quitting,
	 * then cleans the application and calls finish();
	 */
	@Override
	protected void onBackStackEmpty() {
		final CustomAnimatedPopUp exitDialog = CustomAnimatedPopUp
				.createCustomAnimatedPopup(this,
						PopUpEnums.YesNo);
		exitDialog.initYesNoDialog(getString(R.string.sure_to_quit),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShoppyApplication.getInstance().cleanApplication();
						exitDialog.dismiss();
						finish();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});
		exitDialog.show();
	}

	/**
	 * One instance serves all three buttons and dispatches by view id; clicks are dropped while
	 * the panel is GONE.
	 */
	private class TabBarClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// if tabBarPanel is hidden then cancel action
			if (tabBarPanel.getVisibility() == View.GONE) {
				return;
			}

			switch (view.getId()) {
			case R.id.tabBarLeftButton:
				openProductsFragment(false);
				break;
			case R.id.tabBarCenterButton:
				// A signed-in user goes straight to add product; otherwise a login popup opens,
				// success continues to the same screen and failure shows an error popup.
				if (ShoppyApplication.getInstance().getUserState()
						.isUserAuthenticated()) {
					openAddProductFragment();
				} else {
					final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp
							.createCustomAnimatedPopup(MainView.this,
									PopUpEnums.Login);
					loginDialog.initLoginDialog(new LoginResultListener() {

						@Override
						public void onSuccess() {
							openAddProductFragment();
						}

						@Override
						public void onFailed() {
							final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp
									.createCustomAnimatedPopup(MainView.this,
											PopUpEnums.ErrorMessage);
							errorDialog.initErrorMessage(
									getString(R.string.unable_to_login),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											errorDialog.dismiss();
										}
									});
							errorDialog.show();
						}
					}, MainView.this);
					loginDialog.show();
				}
				break;
			case R.id.tabBarRightButton:
				// Same login gate as the center button, with the profile screen as the
				// destination.
				if (ShoppyApplication.getInstance().getUserState()
						.isUserAuthenticated()) {
					openProfileFragment();
				} else {
					final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp
							.createCustomAnimatedPopup(MainView.this,
									PopUpEnums.Login);
					loginDialog.initLoginDialog(new LoginResultListener() {

						@Override
						public void onSuccess() {
							openProfileFragment();
						}

						@Override
						public void onFailed() {
							final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp
									.createCustomAnimatedPopup(MainView.this,
											PopUpEnums.ErrorMessage);
							errorDialog.initErrorMessage(
									getString(R.string.unable_to_login),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											errorDialog.dismiss();
										}
									});
							errorDialog.show();
						}
					}, MainView.this);
					loginDialog.show();
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The active Facebook session sees every result first, before the add-product fragment.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

		// if add product fragment is registered then it must be a crop request
		if (addProductFragment != null) {
			// Gets every request code, so the fragment itself has to tell its crop results from
			// others.
			addProductFragment.onResultCrop(requestCode, resultCode, data);
		}
	}

	@Override
	protected LinearLayout getTabBar() {
		return tabBarPanel;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground, so chats read or received elsewhere update the
		// icon.
		setNotifyIconState();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void shareOnFacebook(final FacebookShareCallback facebookShareCallback,
			final FacebookShareData facebookShareData) {

		// Feed dialog parameters taken straight from the share data: name, caption, description,
		// link and picture.
		Bundle params = new Bundle();

		params.putString("name", facebookShareData.getName());
		params.putString("caption", facebookShareData.getCaption());
		params.putString("description", facebookShareData.getDescription());
		params.putString("link", facebookShareData.getLink());
		params.putString("picture", facebookShareData.getImage());

		final WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this,
				Session.getActiveSession(), params).build();

		feedDialog
				.setOnCompleteListener(new com.facebook.widget.WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						feedDialog.dismiss();
						if(error == null){
							facebookShareCallback.onSuccess();
						}
						else{
							facebookShareCallback.onError();
						}
					}

				});

		feedDialog.show();

	}

	/**
	 * Checks for an update at Constants.UPDATER_URL; if the updater asks to exit the application,
	 * this activity finishes.
	 */
	private void startUpdateCheck() {
		UpdaterDialogManager updaterUI = new UpdaterDialogManager(
				Constants.UPDATER_URL);
		updaterUI
				.startUpdateCheck(
						this,
						new UpdaterDialogManager.UpdaterUiListener() {

							@Override
							public boolean onDisplayMessage(Message msg) {
								return false;
							}

							@Override
							public void onUpdateCheckCompleted() {
							}

							@Override
							public void onExitApplication() {
								finish();
							}
						});
	}
	
	// shows the notify icon when there is an unread chat from another user
	public void setNotifyIconState(){
		// When no user is signed in the icon keeps whatever visibility it had; otherwise it is
		// hidden first and shown only if some chat is unread.
		if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
			String customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			notifyIcon.setVisibility(View.INVISIBLE);
			if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
				ArrayList<Chat> chats = ShoppyApplication.getInstance().getUserState().getUserChats();
				if(chats != null){
					for (Chat chat : chats) {
						// Unread chats whose sender is the user's own customer id are ignored; for
						// example, with one unread chat from self and one unread from another
						// user, the second makes the icon visible and the loop stops.
						if(!chat.isReaded() && !customerId.equals(chat.getFromId())){
							notifyIcon.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
		}
	}
}
