/*
 * Shows the signed-in user's profile: a header with picture, full name and a profile link, above a
 * three-page pager whose pages are picked by three text tabs. initializeScreen wires views,
 * listeners and the pager once the fragment is created. onResume then resets the activity's shared
 * navigation bar, recolours the tabs, refreshes child pages and updates the unread-message icon.
 * The header opens a bottom pop-up to copy, open or share the link, and the settings button opens
 * one offering logout or the app version. Logout runs in LogoutTask, which clears session state
 * and switches to the products screen.
 */
package com.android.shoppy.view.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.adapters.ProfilePagerAdapter;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.FacebookShareCallback;
import com.android.shoppy.helpers.settings.FacebookShareData;
import com.android.shoppy.helpers.settings.FixedSpeedScroller;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.service.call.LogoutResponse;
import com.android.shoppy.service.call.User;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.BottonAlignedPopUp;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ProfileFragment extends BaseFragment {
	/**
	 * Set in fragmentCreated and read through getInstance; it is null until the first fragment is
	 * created, so callers such as LogoutTask check it before use.
	 */
	private static ProfileFragment		instance;						// /< Hold the instance
	
	private ViewPager					profilePager;					// /< Hold the pager
	private ProfilePagerAdapter			profilePagerAdapter;			// /< Hold the adapter for the pager
	private CustomTextView				likeButton;						// /< Hold the button for the likes tab
	private CustomTextView				productsButton;					// /< Hold the button for the products tab
	private CustomTextView				messageButton;					// /< Hold the button for the messages tab
	private ImageView					ownerImage;						// /< Hold the image of the owner
	private CustomTextView				ownerName;						// /< Hold the name of the owner
	private ImageView					notifyIcon;
	private CustomTextView				userWebLink;
	private RelativeLayout				ownerInfoPanel;
	private User						userData;						// /< Hold the instance of user data
	
	public static ProfileFragment getInstance() {
		return instance;
	}
	
	@Override
	protected int setResourceID() {
		return R.layout.profile_view;
	}
	
	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		// Stored before initializeScreen so the static accessor already points at this fragment
		// while the screen is being wired.
		instance = this;
		initializeScreen();
	}
	
	@Override
	protected void onFragmentBeingDestroed() {
		
	}
	
	/**
	 * Initialize the screen
	 */
	private void initializeScreen() {
		profilePager = (ViewPager) getView().findViewById(R.id.profilePager);
		likeButton = (CustomTextView) getView().findViewById(R.id.likeButton);
		productsButton = (CustomTextView) getView().findViewById(R.id.productsButton);
		messageButton = (CustomTextView) getView().findViewById(R.id.messageButton);
		
		ownerImage = (ImageView) getView().findViewById(R.id.ownerImage);
		ownerName = (CustomTextView) getView().findViewById(R.id.ownerName);
		notifyIcon = (ImageView) getView().findViewById(R.id.notifyIcon);
		userWebLink = (CustomTextView) getView().findViewById(R.id.userWebLink);
		ownerInfoPanel = (RelativeLayout) getView().findViewById(R.id.ownerInfoPanel);
		// User data is read once here; the name, link and picture in the header are not refreshed
		// later if the user state changes.
		userData = ShoppyApplication.getInstance().getUserState().getUserData();
		
		// This text is reused as clipboard content, browser URI and share link by the header
		// pop-up, so changing its format changes all three.
		userWebLink.setText("http://market.example/u/" + userData.getCustomerId());
		ownerInfoPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserLinkClickedPopup();
			}
		});
		
		// The picture URL comes from the login response inside the same user data that supplies
		// the name.
		ImageLoader.getInstance().displayImage(ShoppyApplication.getInstance().getUserState().getUserData().getLoginResponse().getCustomerImage(), ownerImage,
			ImageOptions.getDisplayOptions());
		ownerName.setText(userData.getCustomerName() + " " + userData.getCustomerSurname());
		
		// A single listener serves all three tabs and tells them apart by view id.
		TabsClickListener tabsClickListener = new TabsClickListener();
		likeButton.setOnClickListener(tabsClickListener);
		productsButton.setOnClickListener(tabsClickListener);
		messageButton.setOnClickListener(tabsClickListener);
		
		profilePagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		profilePagerAdapter.setActivity(getBaseActivity());
		profilePager.setAdapter(profilePagerAdapter);
		// Swaps the pager's internal scroller so tab changes animate with the fixed-speed
		// scroller.
		setPagerScroller();
		
		profilePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Recolouring on every scroll-state change keeps the tab highlight in step when
				// the user swipes, not only when a tab button is clicked.
				changeTabBackground();
			}
		});
		
	}
	
	private void openUserLinkClickedPopup() {
		// The three listeners are, in order: copy the link, open it in a browser, share it.
		final BottonAlignedPopUp bottomAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
		bottomAlignedPopUp.initUserLinkClickView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below API 11 only the older text clipboard exists; from API 11 the clip is set
				// as ClipData on the newer clipboard service.
				if (Build.VERSION.SDK_INT < 11) {
					ClipboardManager clipboardMgr = (ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardMgr.setText(userWebLink.getText());
				} else {
					android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Copied text", userWebLink.getText());
					clipboardMgr.setPrimaryClip(clip);
				}
				bottomAlignedPopUp.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link text is parsed as a URI and handed to any app that can view it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(userWebLink.getText().toString()));
				startActivity(browserIntent);
				bottomAlignedPopUp.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pop-up is closed first; sharing goes through the host activity, so this cast
				// requires the fragment to live inside MainView.
				bottomAlignedPopUp.dismiss();
				// Share data is a fixed image, a title of the customer's first name plus a string
				// resource, a description string, an empty field and the profile link.
				final FacebookShareData data = new FacebookShareData("http://market.example/productimages/small/fbookshare.png", userData.getCustomerName()
					+ getString(R.string.selling_products_at_pikkap), getString(R.string.facebook_commercial), "", userWebLink.getText().toString());
				((MainView) getBaseActivity()).shareOnFacebook(new FacebookShareCallback() {
					
					@Override
					public void onSuccess() {
						showSuccessDialog(getString(R.string.product_shared_on_facebook));
					}
					
					@Override
					public void onError() {
						showErrorDialog(getString(R.string.product_could_not_share));
					}
				}, data);
				
			}
		});
	}
	
	/**
	 * Builds an error pop-up whose single button only dismisses it.
	 */
	private void showErrorDialog(String message) {
		final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
		errorDialog.initErrorMessage(message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		errorDialog.show();
	}
	
	/**
	 * Builds a success-type pop-up whose single button only dismisses it.
	 */
	private void showSuccessDialog(String message) {
		final CustomAnimatedPopUp successDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.SuccessMessage);
		successDialog.initErrorMessage(message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
		successDialog.show();
	}
	
	/**
	 * Nested class used to handle the click events for the tab buttons
	 */
	private class TabsClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Page 0 is likes, 1 products and 2 messages; an unknown id leaves the page unchanged
			// but the tabs are still recoloured.
			switch (v.getId()) {
				case R.id.likeButton:
					profilePager.setCurrentItem(0);
					break;
				
				case R.id.productsButton:
					profilePager.setCurrentItem(1);
					break;
				
				case R.id.messageButton:
					profilePager.setCurrentItem(2);
					break;
			}
			// Recolours right away from the pager's current item instead of waiting for a
			// scroll-state callback.
			changeTabBackground();
		}
	}
	
	/**
	 * The navigation bar belongs to the activity and is shared with other screens, so onResume
	 * calls this each time to put back this screen's settings button and listeners.
	 */
	private void initializeTabBar() {
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		navigationBar.setNavigationBarLeftButtonImage(0);
		navigationBar.setNavigationBarRightButtonImage(R.drawable.settings_icon);
		navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {
			@Override
			public void onButtonClick() {
				final BottonAlignedPopUp bottonAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
				// First listener leads to a yes/no logout confirmation; second shows the app
				// version.
				bottonAlignedPopUp.initMyProfileView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottonAlignedPopUp.dismiss();
						final CustomAnimatedPopUp logoutDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.YesNo);
						logoutDialog.initYesNoDialog(getString(R.string.sure_to_quit), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								logoutDialog.dismiss();
								// Logout runs only after the user confirms with the yes button.
								LogoutTask logoutTask = new LogoutTask();
								logoutTask.execute();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								logoutDialog.dismiss();
							}
						});
						logoutDialog.show();
						
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bottonAlignedPopUp.dismiss();
						// If the package lookup fails, versionName stays empty and the pop-up
						// shows just "V ".
						String versionName = "";
						try {
							PackageManager manager = getBaseActivity().getPackageManager();
							PackageInfo info = manager.getPackageInfo(getBaseActivity().getPackageName(), 0);
							versionName = info.versionName;
						} catch (PackageManager.NameNotFoundException e) {}
						final CustomAnimatedPopUp customAnimatedPopUp = CustomAnimatedPopUp
							.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.SuccessMessage);
						customAnimatedPopUp.initSuccessMessage("V " + versionName, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								customAnimatedPopUp.dismiss();
							}
						});
						customAnimatedPopUp.show();
						
					}
				});
				
			}
		});
		
		// The left button does nothing from this screen; the message page changes the left button
		// when its tab is shown.
		navigationBar.setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {
			@Override
			public void onButtonClick() {
				
			}
		});
	}
	
	/**
	 * Nested class used to create the async task in order to log out from the
	 * application
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onPreExecute() {
			// The progress dialog opened here is dismissed in onPostExecute whatever the outcome.
			CustomProgressBar.showDialog(getBaseActivity());
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			Object o = null;
			try {
				// Any exception is returned as the result rather than thrown, so onPostExecute can
				// report it on the UI thread.
				o = ServiceApi.getInstance().postLogout();
			} catch (Exception e) {
				o = e;
			}
			return o;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			CustomProgressBar.dismissDialog();
			// A result that is neither an exception nor a LogoutResponse, such as null, only
			// closes the progress dialog.
			if (result instanceof Exception) {
				final CustomAnimatedPopUp customAnimatedPopUp = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
				customAnimatedPopUp.initErrorMessage(getString(R.string.an_error_occured), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customAnimatedPopUp.cancel();
					}
				});
				customAnimatedPopUp.show();
			} else if (result instanceof LogoutResponse) {
				// Stored social tokens are removed, then the user is marked unauthenticated,
				// services that need login stop, user data is cleared and the social session is
				// closed before moving to the products screen.
				PublicMethods.removeFieldSharedPreferences(getBaseActivity(), PublicMethods.SP_Facebook_Token);
				PublicMethods.removeFieldSharedPreferences(getBaseActivity(), PublicMethods.SP_Facebook_Expire);
				ShoppyApplication.getInstance().getUserState().setUserAuthenticated(false);
				ShoppyApplication.getInstance().stopApplicationServicesNeedLogin();
				ShoppyApplication.getInstance().getUserState().cleanUserData();
				Session.getActiveSession().closeAndClearTokenInformation();
				((MainView) getBaseActivity()).openProductsFragment(true);
				// Both notification icons are refreshed after the user state has been cleared.
				if (ProfileFragment.getInstance() != null)
					ProfileFragment.getInstance().setNotifyIconState();
				if (MainView.getInstance() != null)
					MainView.getInstance().setNotifyIconState();
			}
		}
	}
	
	/**
	 * Replace the scroller of the pager with a fixed speed one via reflection
	 */
	private void setPagerScroller() {
		// ViewPager has no public setter for its scroller, so the private field is replaced by
		// reflection.
		Class<?> viewpager = ViewPager.class;
		try {
			Field scroller;
			scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedSpeedScroller pagerscroller = new FixedSpeedScroller(getBaseActivity(), new DecelerateInterpolator());
			scroller.set(profilePager, pagerscroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {}
		
	}
	
	/**
	 * Highlights the tab for the pager's current item in orange and the other two in gray;
	 * positions outside 0 to 2 change nothing.
	 */
	private void changeTabBackground() {
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		int tabPos = profilePager.getCurrentItem();
		switch (tabPos) {
			case 0:
				navigationBar.setNavigationBarLeftButtonImage(0);
				likeButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_orange));
				productsButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				messageButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				break;
			case 1:
				navigationBar.setNavigationBarLeftButtonImage(0);
				likeButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				productsButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_orange));
				messageButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				break;
			case 2:
				// Only the message tab shows the edit button. Edit mode in that tab's fragment is
				// switched off and the button's listener set again whenever the tab is shown, if
				// the fragment exists yet.
				navigationBar.setNavigationBarLeftButtonImage(R.drawable.navigation_edit);
				likeButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				productsButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_gray));
				messageButton.setTextColor(getBaseActivity().getResources().getColor(R.color.profile_tab_color_orange));
				// The third page's fragment is null until the pager has created it, so edit mode
				// is only touched once it exists.
				if (profilePagerAdapter.getFragment3() != null) {
					profilePagerAdapter.getFragment3().deactivateEdit();
					profilePagerAdapter.getFragment3().setMessageNavigation();
				}
				break;
		}
	}
	
	@Override
	protected void onResumeFragment() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The tab bar is set up before recolouring because changeTabBackground changes the left
		// button image of the same navigation bar.
		initializeTabBar();
		changeTabBackground();
		// Repeats the message page's navigation setup when returning to that tab with its fragment
		// already created.
		if (profilePager.getCurrentItem() == 2 && profilePagerAdapter.getFragment3() != null)
			profilePagerAdapter.getFragment3().setMessageNavigation();
		// Refreshes the products grid, if that page exists, so changes made elsewhere show up on
		// return.
		if (profilePagerAdapter.getFragment2() != null)
			profilePagerAdapter.getFragment2().getGridAdapter().notifyDataSetChanged();
		setNotifyIconState();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Does nothing unless the user is authenticated and the fragment is visible; otherwise the
	 * icon keeps its current visibility.
	 */
	public void setNotifyIconState() {
		if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
			String customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			if (isFragmentVisible) {
				// Hidden first, so the icon ends visible only if an unread chat is found below.
				notifyIcon.setVisibility(View.INVISIBLE);
				if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
					ArrayList<Chat> chats = ShoppyApplication.getInstance().getUserState().getUserChats();
					if (chats != null)
						for (Chat chat : chats) {
							// The first unread chat not sent by the current customer shows the
							// icon and stops the scan; chats the customer sent never count.
							if (!chat.isReaded() && !customerId.equals(chat.getFromId())) {
								notifyIcon.setVisibility(View.VISIBLE);
								return;
							}
						}
				}
			}
		}
	}
	
}
