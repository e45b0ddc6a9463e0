/*
 * Lists the notifications kept in the application's user state and lets the user act on them.
 * Tapping a row marks the notification read locally, tells the server in a background task, and
 * opens a screen chosen by push type. Pulling to refresh starts the application's notification
 * service and reloads the adapter from user state when the service finishes. Coming back to the
 * screen redraws the rows.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.adapters.NotificationsListAdapter;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NotificationsFragment extends BaseFragment {

	private PullToRefreshListView notificationsList;
	private NotificationsListAdapter notificationsListAdapter;

	@Override
	protected int setResourceID() {
		return R.layout.notification_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		notificationsList = (PullToRefreshListView) getView().findViewById(R.id.notificationsList);
		notificationsListAdapter = new NotificationsListAdapter(getBaseActivity());
		// The adapter is filled once here; afterwards it only changes on refresh or through flags
		// set on its own list items.
		notificationsListAdapter.setAdapterData(ShoppyApplication.getInstance().getUserState().getNotificationMessages());
		notificationsList.setAdapter(notificationsListAdapter);

		notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header row shifts positions by one
				NotificationMessage message = notificationsListAdapter.getAdapterData().get(position - 1);
				// The server call runs in the background and does not wait before the local flag
				// is set and navigation starts.
				new ReadNotificationTask(message.getId()).execute();
				notificationsListAdapter.getAdapterData().get(position - 1).setReaded(true);
				// Type 1 opens the chat, types 2 and 3 open the product detail, and type 4 shows
				// an info popup. Any other type only marks the row as read.
				switch (message.getPushType()) {
				case 1:
					((MainView) getBaseActivity()).openMessageFragment(message);
					break;
				case 2:
				case 3:
					((MainView) getBaseActivity()).openProductDetail(message);
					break;
				case 4:
					((MainView) getBaseActivity()).showPushInfo(message);
					break;
				}
			}
		});

		// When the service finishes or fails, the refresh indicator is cleared. When it finishes,
		// the adapter is also refilled from the updated user state.
		notificationsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				ShoppyApplication.getInstance().startNotificationService();
				ShoppyApplication.getInstance().getNotificationService().registerService(new ServiceStateListener() {

					@Override
					public void onServiceStarted() {

					}

					@Override
					public void onServiceFinished(Object data) {
						notificationsList.onRefreshComplete();
						notificationsListAdapter.setAdapterData(ShoppyApplication.getInstance().getUserState().getNotificationMessages());
						notificationsListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onServiceFailed() {
						notificationsList.onRefreshComplete();
					}

				});

			}

		});
	}

	@Override
	protected void onFragmentBeingDestroed() {

	}

	@Override
	protected void onResumeFragment() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// notifyDataSetChanged redraws rows from the adapter's current list, so read flags set by
		// a tap before leaving appear on return.
		initializeTabBar();
		if (notificationsListAdapter != null)
			notificationsListAdapter.notifyDataSetChanged();
	}

	private void initializeTabBar() {
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		navigationBar.setNavigationBarLeftButtonImage(R.drawable.navigation_bar_back_icon);
		navigationBar.setNavigationBarRightButtonImage(0);

		navigationBar.setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {
				getBaseActivity().onBackPressed();
			}
		});

		navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {
			}
		});
	}
	
	/**
	 * Exceptions are swallowed, so a failed server call leaves the notification read locally with
	 * no error shown and no retry.
	 */
	public class ReadNotificationTask extends AsyncTask<Void, Void, Void>{

		private String id;
		
		public ReadNotificationTask(String id){
			this.id=id;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				ServiceApi.getInstance().readNotification(id);
			} catch (Exception e) {
			}
			return null;
		}
		
		
	}
}
