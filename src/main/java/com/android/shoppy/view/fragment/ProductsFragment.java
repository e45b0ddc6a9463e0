/*
 * Shows the main product feed in a pull-to-refresh grid, keeping its pages in ShoppyApplication's
 * main products data so they outlive this fragment's view. initializeScreen binds the adapter to
 * that shared list and requests a page only when none has been loaded. Endless scrolling asks for
 * more, and pull-to-refresh clears the shared data and reloads. GetProductsTask sends the user's
 * id when signed in, the location, the next page number and categoryId, and stores non-empty
 * results in the shared data and the adapter. Scrolling also slides a distance panel and a
 * category panel. The navigation bar's unread count is refreshed by the notification service while
 * the fragment is resumed.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.ServiceHelpers.NotificationService;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class ProductsFragment extends BaseFragment{

	private PullToRefreshGridView productsGrid;
	private ProductsViewGridAdapter productsViewGridAdapter;
	private CustomTextView distanceText;
	private RelativeLayout distancePanel;
	private RelativeLayout categoriesPanel;

	/**
	 * These flags let each slide animation run only on a real change; at start the category panel
	 * counts as shown and the distance panel as hidden.
	 */
	private boolean isDistanceVisible = false;
	private boolean isCategoryVisible = true;

	private static final int SERVICE_AVAILABLE = 1000;
	private static final int GET_PRODUCT_TASK_ACTIVE = 1001;
	
	private int currentActiveService = SERVICE_AVAILABLE;
	/**
	 * Sent with every request as the category filter; nothing in this class assigns it.
	 */
	private String categoryId = "0";
	private int distance = 1;
	/**
	 * The first visible position from the previous scroll callback; comparing it with the new one
	 * tells the scroll direction.
	 */
	int currentPosition = 0;
	
	@Override
	protected int setResourceID() {
		return R.layout.products_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeScreen();
	}

	public void initializeScreen()
	{
		productsGrid = (PullToRefreshGridView) getView().findViewById(R.id.productsGrid);
		productsViewGridAdapter = new ProductsViewGridAdapter(getBaseActivity());
		distanceText = (CustomTextView) getView().findViewById(R.id.distanceText);
		distancePanel = (RelativeLayout) getView().findViewById(R.id.distancePanel);

		categoriesPanel = (RelativeLayout) getView().findViewById(R.id.categoriesPanel);

		distancePanel.setVisibility(View.INVISIBLE);

		categoriesPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CategoryFragment categoryFragment = new CategoryFragment();
				getBaseActivity().startFragment(categoryFragment, false, true);
			}
		});

		// Page 0 in the shared data means nothing is loaded; otherwise the products already stored
		// are shown without a new request.
		if(ShoppyApplication.getInstance().getMainProductsData().getPage() == 0)
		{
			loadMoreItem();
		}
		
		setEndlessScroll();

		productsGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				
				// Refresh empties the shared products and installs a new scroll listener, so any
				// state the old listener held is dropped before the reload.
				ShoppyApplication.getInstance().getMainProductsData().clearProducts();
				setEndlessScroll();
				
				// With fromRefresh true there is no progress dialog, and onPostExecute ends the
				// refresh and replaces the adapter data instead of appending.
				new GetProductsTask(true).execute();
			}
		});

		productsViewGridAdapter.setAdapterData(ShoppyApplication.getInstance().getMainProductsData().getProducts());
		productsGrid.setAdapter(productsViewGridAdapter);
		productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				ProductDetailFragment productDetailFragment = new ProductDetailFragment();
				productDetailFragment.setProductId(productsViewGridAdapter.getAdapterData().get(position).getId() + "");
				getBaseActivity().startFragment(productDetailFragment, false, true);
			}
		});
	}
	
	private void setEndlessScroll()
	{
		productsGrid.setOnScrollListener(new EndlessScrollListener() 
		{
			@Override
			public void onScroll(int firstVisible,
					int lastVisible) 
			{	
				Log.d("debugFirstPosition", firstVisible + "");
				Log.d("debugCurrentPosition", currentPosition + "");

				// If the first visible position grew, for example from 4 to 6, the user scrolled
				// down: the distance panel slides in and categories slide out. Scrolling up
				// reverses this, and an equal position changes nothing.
				if(currentPosition < firstVisible)
				{
					animateDistanceIn();
					animateCategoryOut();
				}
				else if(currentPosition > firstVisible)
				{
					animateDistanceOut();
					animateCategoryIn();
				}

				currentPosition = firstVisible;
				
				// lastVisible is lowered by one before it is used as an index; the checks skip any
				// value outside the adapter list, so 0 becomes -1 and leaves the text unchanged.
				lastVisible--;
				
				if(lastVisible >= 0 
						&& lastVisible <  productsViewGridAdapter.getAdapterData().size()
						&& productsViewGridAdapter.getAdapterData().size() > 0)
				{
					Product product = productsViewGridAdapter.getAdapterData().get(lastVisible);
					// intValue truncates the distance to whole kilometres, so 3.8 shows as "3 KM".
					distanceText.setText(product.getDistance().intValue() + " KM");
				}
			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) 
			{
				loadMoreItem();
			}
		});
	}

	/* 
	 * 
	 * TAB BAR METHODS
	 * */
	private void initializeTabBar()
	{
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		navigationBar.setNavigationNotificationText(getUnreadNotificationCount());
		navigationBar.setNavigationBarRightButtonImage(R.drawable.search_icon_white);
		navigationBar.setNotificationCountClickListener(new NavigationButtonsClickListener() {
			@Override
			public void onButtonClick() {
				// The notifications screen opens only for a signed-in user who has at least one
				// message.
				if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated() && ShoppyApplication.getInstance().getUserState().getNotificationMessages().size() > 0)
				{
					NotificationsFragment notificationsFragment = new NotificationsFragment();
					getBaseActivity().startFragment(notificationsFragment, false, true);
				}
			}
		});
		navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {

				SearchFragment searchFragment = new SearchFragment();
				getBaseActivity().startFragment(searchFragment, false, true);
			}
		});
	}

	/**
	 * Counts the messages whose isReaded is false; an empty list gives 0.
	 */
	private int getUnreadNotificationCount()
	{
		int count = 0;
		
		for(NotificationMessage message : ShoppyApplication.getInstance().getUserState().getNotificationMessages())
		{
			if(message.isReaded() == false)
			{
				count++;
			}
		}
		
		return count;
	}
	
	@Override
	protected void onFragmentBeingDestroed() {

	}

	@Override
	protected void onResumeFragment() {

	}

	@Override
	public void onResume()
	{
		super.onResume();
		initializeTabBar();
		// Redraws the grid from the adapter's list on every resume.
		productsViewGridAdapter.notifyDataSetChanged();
		// The service is registered on resume and unregistered on pause, so its callback only
		// updates the bar while this fragment is in front; signed-out users are not registered,
		// and both steps skip a null service.
		registerNotificationService();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		unRegisterNotificationService();
	}
	
	private void unRegisterNotificationService()
	{
		NotificationService notificationService = ShoppyApplication.getInstance().getNotificationService();
		
		if(notificationService != null)
		{
			notificationService.unRegisterService();
		}
	}
	
	private void registerNotificationService()
	{
		if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated())
		{
			NotificationService notificationService = ShoppyApplication.getInstance().getNotificationService();
			
			if(notificationService != null)
			{
				notificationService.registerService(new ServiceStateListener() {
					
					@Override
					public void onServiceStarted() {
						
					}
					
					@Override
					public void onServiceFinished(Object result) {

						// Rebuilding the tab bar recomputes the unread count after each service
						// run.
						initializeTabBar();
						
					}
					
					@Override
					public void onServiceFailed() {
						
					}
				});
			}
		}
	}
	
	/* 
	 * 
	 * SERVICE METHODS
	 * */

	private void loadMoreItem()
	{
		// Same guard as a single flag: one task at a time, and calls made while one runs are
		// ignored.
		switch(currentActiveService)
		{
		case SERVICE_AVAILABLE:
			
			new GetProductsTask(false).execute();
			
			break;
		case GET_PRODUCT_TASK_ACTIVE:
			
			
			break;
		}
	}

	private class GetProductsTask extends AsyncTask<Void, Void, Object>
	{
		private boolean fromRefresh = false;
		
		public GetProductsTask(boolean refresh)
		{
			fromRefresh = refresh;
		}
		
		@Override
		protected void onPreExecute() 
		{
			currentActiveService = GET_PRODUCT_TASK_ACTIVE;

			// The dialog shows only for a normal load of the first page; a pull-to-refresh relies
			// on the grid's own indicator.
			if(ShoppyApplication.getInstance().getMainProductsData().getPage() == 0 && !fromRefresh)
			{
				CustomProgressBar.showDialog(getBaseActivity());
			}
		}

		@Override
		protected Object doInBackground(Void... arg) {

			Object object = null;
			// Stays null when no user is signed in and is passed to the request as null.
			String userId = null;
			
			if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated())
			{
				userId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			}
			
			try
			{
				// Requests page getPage() + 1, so shared page 0 asks for page 1, with ten items in
				// categoryId; the location is read once for latitude and once for longitude.
				object = ServiceApi.getInstance().getProductsRequest(userId, LocationUtil.getLocation().getLatitude(), LocationUtil.getLocation().getLongitude() , (ShoppyApplication.getInstance().getMainProductsData().getPage() + 1) + "", "10" , categoryId);
			}
			catch(Exception e)
			{
				object = e;
			}

			return object;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			if(fromRefresh)
			{
				// Ends the pull-to-refresh indicator whatever the result is.
				productsGrid.onRefreshComplete();
				// The grid follows the shared data the refresh cleared, also when this page
				// fails or is empty.
				productsViewGridAdapter.setAdapterData(ShoppyApplication.getInstance().getMainProductsData().getProducts());
				productsViewGridAdapter.notifyDataSetChanged();
			}
			
			CustomProgressBar.dismissDialog();
			currentActiveService = SERVICE_AVAILABLE;

			// A failed request is dropped without a message; only the dialog and flag are reset,
			// so the next scroll can try again.
			if(result instanceof Exception)
			{

			}
			else
			{
				if(result instanceof GetProductsResponse)
				{
					GetProductsResponse response = (GetProductsResponse) result;
					
					if(response.getData() != null)
					{
						if(response.getData().size() > 0)
						{
							// This is the only shared-data update here, and it is skipped for null
							// or empty data.
							ShoppyApplication.getInstance().getMainProductsData().newPage(response.getData());
							
							if(fromRefresh)
							{
								// On refresh the adapter gets this page's list; a normal load
								// appends to what the adapter already holds.
								productsViewGridAdapter.setAdapterData(response.getData());
							}
							else
							{
								productsViewGridAdapter.addAdapterData(response.getData());
							}
							
							productsViewGridAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Slides the panel down from 200 px above over 200 ms, and setFillAfter keeps it in place; the
	 * distance panel starts INVISIBLE and becomes visible on its first slide in.
	 */
	private void animateDistanceIn()
	{
		if(isDistanceVisible == false)
		{
			distancePanel.setVisibility(View.VISIBLE);
			
			TranslateAnimation anim = new TranslateAnimation(0, 0, -200, 0);
			anim.setDuration(200);
			anim.setFillAfter(true);
			distancePanel.startAnimation(anim);
		}
		
		isDistanceVisible = true;
	}
	
	/**
	 * Slides the panel up 200 px and leaves it there without changing its visibility; the flag is
	 * cleared even when no animation runs.
	 */
	private void animateDistanceOut()
	{
		if(isDistanceVisible == true)
		{
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -200);
			anim.setDuration(200);
			anim.setFillAfter(true);
			distancePanel.startAnimation(anim);
		}
		
		isDistanceVisible = false;
	}
	
	/**
	 * Same slide-in as the distance panel, applied to the category panel; it runs only when the
	 * panel is marked hidden.
	 */
	private void animateCategoryIn()
	{
		if(isCategoryVisible == false)
		{
			categoriesPanel.setVisibility(View.VISIBLE);
			
			TranslateAnimation anim = new TranslateAnimation(0, 0, -200, 0);
			anim.setDuration(200);
			anim.setFillAfter(true);
			categoriesPanel.startAnimation(anim);
		}
		
		isCategoryVisible = true;
	}
	
	/**
	 * Slides the category panel up and out only when it is marked shown; the flag is cleared
	 * either way.
	 */
	private void animateCategoryOut()
	{
		if(isCategoryVisible == true)
		{
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -200);
			anim.setDuration(200);
			anim.setFillAfter(true);
			categoriesPanel.startAnimation(anim);
		}
		
		isCategoryVisible = false;
	}
}
