/*
 * Builds one page of the profile pager, chosen by the "page-number" argument: pages 1 and 2 show a
 * pull-to-refresh product grid and page 3 a pull-to-refresh chat message list. Product lists are
 * cached in the shared UserState under the page number, together with a per-page fetch counter.
 * GetProductsTask fetches liked products for page 1 or the customer's own products for page 2,
 * appends them to that cache and rebinds the grid. The message page registers a chat service
 * listener in onResume and drops it in onPause, and reloads the list when the service finishes.
 * setActivity has to be called before the view is created, because the adapters and the navigation
 * bar are reached through that activity.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.helpers.adapters.ProfileMessageListAdapter;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.helpers.settings.UserState;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ProfilePagerFragment extends Fragment {
	
	/**
	 * Argument key for the page to build; the same number later picks the request in
	 * GetProductsTask and the empty-result text.
	 */
	public static final String ARG_OBJECT = "page-number";
	private BaseFragmentActivity activity;
	private ProductsViewGridAdapter productsViewGridAdapter;
	private int pageNumber;
	/**
	 * Number of products asked for by every product request.
	 */
	private int pageSize = 10;
	private String customerId;
	private UserState userState;
	private PullToRefreshGridView profileGridview;
	private PullToRefreshListView profileListView;
	private ProfileMessageListAdapter profileMessageListAdapter;
	private TextView noResultText;
	
	public ProductsViewGridAdapter getGridAdapter() {
		return productsViewGridAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
		View rootView = null; 
		
		pageNumber = getArguments().getInt(ARG_OBJECT); 
		// Any number other than 1, 2 or 3 leaves rootView null, so the page has no view.
		switch (pageNumber) {
	        case 1: 
	        case 2: 
	        	rootView = initProductsPage(inflater, container);
	        	break;
	        case 3:
	        	rootView = initMessagePage(inflater, container);
	        	break;
	    }
        
	    return rootView;
	}
	
	private View initProductsPage(LayoutInflater inflater, ViewGroup container){
		
		// userState is assigned only here, so only product pages have it; the refresh listener and
		// GetProductsTask depend on it.
		this.userState = ShoppyApplication.getInstance().getUserState();
		
		View rootView = inflater.inflate(R.layout.profile_gridview, container, false);
	    profileGridview = (PullToRefreshGridView) rootView.findViewById(R.id.profileGridview);
	    noResultText =  (TextView) rootView.findViewById(R.id.noResultText);
        
		productsViewGridAdapter = new ProductsViewGridAdapter(activity);
		// Products already cached for this page are shown at once, so a recreated page keeps what
		// it had loaded.
		productsViewGridAdapter.setAdapterData(userState.getProducts(pageNumber));
		profileGridview.setAdapter(productsViewGridAdapter);
		
        setEndlessScroll();
		
		profileGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Refresh clears this page's counter and cache and installs a new
				// EndlessScrollListener before the first page is requested again.
				userState.resetPage(pageNumber);
				userState.clearProducts(pageNumber);
				setEndlessScroll();
				new GetProductsTask(customerId, userState.getPage(pageNumber), pageSize).execute();
			}
		});
		
		// The first request runs only while the counter for this page is 0; otherwise the cached
		// list bound above is kept.
		if(userState.getPage(pageNumber) == 0){
			new GetProductsTask(customerId, userState.getPage(pageNumber), pageSize).execute();
		}
		
		profileGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					ProductDetailFragment productDetailFragment = new ProductDetailFragment();
					productDetailFragment.setProductId(productsViewGridAdapter.getAdapterData().get(position).getId() + "");
					activity.startFragment(productDetailFragment, false, true);
			}
			
		});
		
        return rootView;
	}
	
	private View initMessagePage(LayoutInflater inflater, ViewGroup container){
		View rootView = inflater.inflate(R.layout.profile_listview, container, false);
		
		profileListView = (PullToRefreshListView) rootView.findViewById(R.id.profileListView);
		noResultText = (CustomTextView) rootView.findViewById(R.id.noResultText);
        
		profileListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ShoppyApplication.getInstance().reCallChatService();
			}
		});
		
		setMessageNavigation();
		
        return rootView;
	}
	
	/**
	 * onLoadMore sends the listener's own page number, not the counter kept in UserState.
	 */
	private void setEndlessScroll(){
		profileGridview.setOnScrollListener(new EndlessScrollListener() {

        	@Override
        	public void onScroll(int firstPosition, int lastPosition) {
        	}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				new GetProductsTask(customerId, page, pageSize).execute();
			}
        	
        });
	}
	
	public void setMessageNavigation(){
		// The icon set is the one for the next press: cancel while entering edit mode, edit while
		// leaving it, because isEditActive is read before changeEditState flips it.
		activity.getNavigationBarInstance().setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {

			@Override
			public void onButtonClick() {
				if(profileMessageListAdapter.isEditActive()){
					activity.getNavigationBarInstance().setNavigationBarLeftButtonImage(R.drawable.navigation_edit);
				} else {
					activity.getNavigationBarInstance().setNavigationBarLeftButtonImage(R.drawable.navigation_cancel);
				}
				profileMessageListAdapter.changeEditState();
				profileMessageListAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Does nothing when edit mode is already off, so it can be called without checking first.
	 */
	public void deactivateEdit(){
		if(profileMessageListAdapter.isEditActive()){
			profileMessageListAdapter.changeEditState();
			profileMessageListAdapter.notifyDataSetChanged();
		}
	}
	
	private void showMessageData(){
		// The first call creates and binds the adapter; later calls only swap in the current chats
		// and notify the list.
		if(profileMessageListAdapter == null){
			profileMessageListAdapter = new ProfileMessageListAdapter(activity);
			profileMessageListAdapter.setAdapterData(ShoppyApplication.getInstance().getUserState().getUserChats());
	        profileListView.setAdapter(profileMessageListAdapter);
		} else {
			profileMessageListAdapter.setAdapterData(ShoppyApplication.getInstance().getUserState().getUserChats());
			profileMessageListAdapter.notifyDataSetChanged();
		}
		if(profileMessageListAdapter != null && profileMessageListAdapter.getAdapterData().size() != 0) {
			noResultText.setVisibility(View.GONE);
		} else {
			noResultText.setVisibility(View.VISIBLE);
			noResultText.setText(getString(R.string.no_message));
		}
	}
	
	public void setActivity(BaseFragmentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Only the message page reacts to resume and pause, and each register here is paired with
		// the unregister in onPause.
		switch (pageNumber) {
	        case 3: 
	        	showMessageData();
	        	registerChatService();
	        	break;
	    }
	}
	
	@Override
	public void onPause(){
		super.onPause();
		switch (pageNumber) {
	        case 3: 
	        	unregisterChatService();
	        	break;
	    }
	}
	
	private void registerChatService(){
		ShoppyApplication.getInstance().registerChatService(new ServiceStateListener() {
			
			@Override
			public void onServiceStarted() {
				
			}
			
			@Override
			public void onServiceFinished(Object data) {
				// Success and failure both stop the pull-to-refresh spinner, but only success
				// reloads the chats.
				profileListView.onRefreshComplete();
				showMessageData();
			}
			
			@Override
			public void onServiceFailed() {
				profileListView.onRefreshComplete();
			}
		});
	}
	
	private void unregisterChatService(){
		ShoppyApplication.getInstance().unregisterChatService();
	}
	
	/**
	 * Fetches one page of products in the background; an exception is returned as the result
	 * instead of being thrown, so onPostExecute treats it as a non-response and only updates the
	 * empty text.
	 */
	private class GetProductsTask extends AsyncTask<Void, Void, Object> {

		private String CustomerId;
		int Page;
		int PageSize;
		
		public GetProductsTask(String _CustomerId, int _Page,
				int _PageSize) {
			this.CustomerId = _CustomerId;
			this.Page = _Page;
			this.PageSize = _PageSize;
			
		}

		@Override
		protected void onPreExecute(){
			// The blocking progress dialog is shown only for Page 0; later pages load without it.
			if(Page == 0){
				CustomProgressBar.showDialog(activity);
			}
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			Object object = null;
			try {
				// The enclosing fragment's pageNumber picks the request: 1 asks for liked
				// products, anything else for the customer's own.
				if(pageNumber == 1){
					object = ServiceApi.getInstance().getUserLikeProductsRequest(CustomerId, Page + "", PageSize + "");
				} else {
					object = ServiceApi.getInstance().getCustomerProductsRequest(CustomerId, Page + "", PageSize + "");
				}
			} catch (Exception ex) {
				object = ex;
			}

			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			profileGridview.onRefreshComplete();
			// The dialog is dismissed before the isAdded check, so it never stays open for a page
			// that is gone.
			if(Page == 0){
				CustomProgressBar.dismissDialog();
			}
			// A page that was left or detached meanwhile has no screen to update.
			if (!isAdded()) {
				return;
			}
			if (result instanceof GetProductsResponse) {
				GetProductsResponse response = (GetProductsResponse) result;
				if (response.getData() != null) {
					// New items are appended to the UserState cache and the adapter is given the
					// whole cached list, not just this response.
					ProfilePagerFragment.this.userState.addProducts(response.getData(), pageNumber);
					productsViewGridAdapter.setAdapterData(ProfilePagerFragment.this.userState.getProducts(pageNumber));
					// On Page 0 the adapter is set on the grid again; later pages only notify it.
					if(Page == 0){
						profileGridview.setAdapter(productsViewGridAdapter);
					} else {
						productsViewGridAdapter.notifyDataSetChanged();
					}
					// The counter advances only when the response had items, so an empty last page
					// leaves it where it was.
					if(response.getData().size() > 0){
						userState.increasePage(pageNumber);
					}
				}
			}
			// Also runs after a failed request, so the tab-specific empty text appears whenever
			// nothing is cached.
			if(productsViewGridAdapter != null && productsViewGridAdapter.getAdapterData().size() != 0) {
				noResultText.setVisibility(View.GONE);
			} else {
				noResultText.setVisibility(View.VISIBLE);
				if(pageNumber == 1){
					noResultText.setText(getString(R.string.no_like));
				} else {
					noResultText.setText(getString(R.string.no_own_products));
				}
				
			}
		}
	}
}
