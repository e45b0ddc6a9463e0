/*
 * Searches products and customers for a typed key: pressing the keyboard's search action clears
 * the grid and starts a product search near the device's location and a customer search for the
 * same text. Product results arrive 10 per page; the shared page field is reset to 1 by
 * performSearch, sent by SearchTask and increased after each non-empty answer, while endless
 * scrolling calls loadMoreItem to fetch the next page for the last answered key. The customer
 * result fills a "users found" panel that opens a detail screen. While the grid is scrolled away
 * from the top, a distance panel slides in over that panel showing the distance of the last
 * visible product. A key given through setSearchKey before the view is built is searched as soon
 * as the screen is set up.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.CustomerSearchResponse;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomEditSearchWithClearButton;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;

public class SearchFragment extends BaseFragment {

	private CustomEditSearchWithClearButton searchTextRelativeLayout;
	private GridView productsGrid;
	private ProductsViewGridAdapter productsViewGridAdapter;
	/**
	 * Records which of the two top panels is showing, so the slide animations run only when that
	 * changes.
	 */
	private boolean isDistanceVisible = false;
	private String searchKey = "";
	/**
	 * The next product page to request. It is 1-based and is reset to 1 by every search.
	 */
	private int page = 1;
	private RelativeLayout productsPanel;
	private TextView noResultText;
	private RelativeLayout distancePanel, userFoundPanel;
	private TextView userFoundText;
	private int distance = 1;
	private CustomTextView distanceText;
	
	@Override
	protected int setResourceID() {
		return R.layout.search_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstance) {
		initializeScreen();
		
	}

	private void initializeScreen() {
		productsGrid = (GridView) getView().findViewById(R.id.productsGrid);
		productsViewGridAdapter = new ProductsViewGridAdapter(getBaseActivity());
		distanceText = (CustomTextView) getView().findViewById(R.id.distanceText);
		searchTextRelativeLayout = (CustomEditSearchWithClearButton) getView().findViewById(R.id.searchTextRelativeLayout);
		productsPanel = (RelativeLayout) getView().findViewById(R.id.productsPanel);
		noResultText = (TextView) getView().findViewById(R.id.noResultText);
		distancePanel = (RelativeLayout) getView().findViewById(R.id.distancePanel);
		userFoundPanel = (RelativeLayout) getView().findViewById(R.id.userFoundPanel);
		userFoundText = (TextView) getView().findViewById(R.id.userFoundText);
		// Both panels start hidden: userFoundPanel appears after the customer search,
		// distancePanel on the first scroll away from the top.
		distancePanel.setVisibility(View.INVISIBLE);
		userFoundPanel.setVisibility(View.INVISIBLE);
		
		searchTextRelativeLayout.getEdittext().setHint(getString(R.string.key_to_search));
		searchTextRelativeLayout.getEdittext().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Current results are cleared, on screen too, before the new search starts.
					if(productsViewGridAdapter != null && productsViewGridAdapter.getAdapterData() != null)
					productsViewGridAdapter.getAdapterData().clear();
					productsViewGridAdapter.notifyDataSetChanged();
		            performSearch();
		            handled = true;
		        }
		        return handled;
			}
		});

		// The products panel stays hidden until a response makes it visible.
		productsPanel.setVisibility(View.GONE);
		
		productsGrid.setOnScrollListener(new EndlessScrollListener() {

        	@Override
        	public void onScroll(int firstPosition, int lastPosition) {
        		// Example: firstPosition 0 (top row visible) slides the distance panel out;
        		// firstPosition 4 slides it in.
        		if(firstPosition == 0){
        			animateDistanceOut();
        		} else {
        			animateDistanceIn();
        		}
        		// lastPosition is one past the last visible product. The bounds check is needed
        		// because it can fall outside the loaded data.
        		lastPosition--;
        		if(lastPosition >= 0 && lastPosition < productsViewGridAdapter.getAdapterData().size() && productsViewGridAdapter.getAdapterData().size() > 0){
        			// intValue drops the fraction, so a distance of 3.7 shows as "3 KM".
        			distanceText.setText(productsViewGridAdapter.getAdapterData().get(lastPosition).getDistance().intValue() + " KM");
        		}
        	}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The listener's page argument is ignored; the fragment's own page field is used.
				loadMoreItem();
			}
        	
        });
        
        // A key passed through setSearchKey is copied into the field and searched right away.
        if(!searchKey.equals("")){
        	searchTextRelativeLayout.getEdittext().setText(searchKey);
        	performSearch();
        }
	}
	
	/**
	 * Runs from onResume, so the navigation bar is set up again whenever the screen returns; the
	 * right button gets no image and an empty action.
	 */
	private void initializeTabBar(){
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
	
	private void animateDistanceIn(){
		if(!isDistanceVisible){
			distancePanel.setVisibility(View.VISIBLE);
			// The distance panel slides down 200 px into place while the users panel slides 200 px
			// up out of it; fillAfter keeps both end positions, and animateDistanceOut plays the
			// reverse.
			TranslateAnimation anim = new TranslateAnimation(0, 0, -200, 0);
			anim.setDuration(200);
			anim.setFillAfter(true);
			distancePanel.startAnimation(anim);
			
			TranslateAnimation anim2 = new TranslateAnimation(0, 0, 0, -200);
			anim2.setDuration(200);
			anim2.setFillAfter(true);
			userFoundPanel.startAnimation(anim2);
		}
		isDistanceVisible = true;
	}
	
	private void animateDistanceOut(){
		if(isDistanceVisible){
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -200);
			anim.setDuration(200);
			anim.setFillAfter(true);
			distancePanel.startAnimation(anim);
			
			TranslateAnimation anim2 = new TranslateAnimation(0, 0, -200, 0);
			anim2.setDuration(200);
			anim2.setFillAfter(true);
			userFoundPanel.startAnimation(anim2);
		}
		isDistanceVisible = false;
	}
	
	public void setSearchKey(String _key){
		this.searchKey = _key;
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
		initializeTabBar();
		productsViewGridAdapter.notifyDataSetChanged();
	}
	
	private void performSearch(){
		String key = searchTextRelativeLayout.getEdittext().getText().toString();
		// An empty key starts no search. Every search starts over at page 1.
		if (!TextUtils.isEmpty(key)) {
			// Both tasks run at once; the customer search reads the text field on its own and
			// always asks for page "1" of size "10".
			page = 1;
			new SearchTask(key).execute();
			new CustomerSearchTask().execute();
		}
	}
	
	private void loadMoreItem(){
		// Uses searchKey, which changes only when a product response arrives, together with the
		// page reached so far.
		new SearchTask(searchKey).execute();
	}
	
	private void setUsersFoundText(final CustomerSearchResponse response){
		// null stands for a failed or unexpected customer result; the count is compared as the
		// string "0".
		if(response == null || response.getTotalCount().equals("0")){
			userFoundText.setText(getString(R.string.no_user_found));
			userFoundPanel.setOnClickListener(null);
		} else {
			// The count is put in front of the found-users string, and a click opens
			// CustomerSearchDetail with this response and the current searchKey.
			userFoundText.setText(response.getTotalCount() + getString(R.string.user_found));
			userFoundPanel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomerSearchDetail customerSearchDetail = new CustomerSearchDetail();
					customerSearchDetail.setFragmentData(response);
					customerSearchDetail.setSearchKey(searchKey);
					getBaseActivity().startFragment(customerSearchDetail, false, true);
				}
			});
		}
		userFoundPanel.setVisibility(View.VISIBLE);
	}
	
	private class CustomerSearchTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			// "0" is sent as the user ID when nobody is authenticated.
			String userId = "0";
			if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated())
				userId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			Object object = null;
			try {
				object = ServiceApi.getInstance().getCustomerSearch(userId, searchTextRelativeLayout.getEdittext().getText().toString(), "1", "10");
			} catch (Exception ex) {
				object = ex;
			}

			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Results that arrive while the fragment is not visible are dropped; a customer
			// response also makes the products panel visible.
			if(isFragmentVisible){
				if (result instanceof Exception) {
					setUsersFoundText(null);
				} else if (result instanceof CustomerSearchResponse) {
					final CustomerSearchResponse response = (CustomerSearchResponse) result;
					setUsersFoundText(response);
					productsPanel.setVisibility(View.VISIBLE);
					
				} else {
					setUsersFoundText(null);
				}
			}
		}
	}
	
	private class SearchTask extends AsyncTask<Void, Void, Object> {

		private String key;
		
		public SearchTask(String key) {
			this.key = key;
		}

		@Override
		protected void onPreExecute(){
			CustomProgressBar.showDialog(getBaseActivity());
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			Object object = null;
			try {
				// page is read when the task runs in the background, so it is the value left by
				// the last completed answer.
				object = ServiceApi.getInstance().searchText("0", key, LocationUtil.getLocation().getLatitude(), LocationUtil.getLocation().getLongitude(), page + "", "10");
			} catch (Exception ex) {
				object = ex;
			}

			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			if(isFragmentVisible){
				if (result instanceof Exception) {
					// On failure the loaded items are kept and only the empty text is updated.
					if(productsViewGridAdapter != null && productsViewGridAdapter.getAdapterData().size() != 0) {
						noResultText.setVisibility(View.GONE);
					} else {
						noResultText.setVisibility(View.VISIBLE);
					}
				} else if (result instanceof GetProductsResponse) {
					GetProductsResponse response = (GetProductsResponse) result;
					if (response.getData() != null && response.getData().size() > 0) {
						// page 1 means a new search: a fresh adapter replaces the old one and gets
						// its own click listener; later pages are appended to the existing
						// adapter.
						if(productsViewGridAdapter == null || page == 1){
							productsPanel.setVisibility(View.VISIBLE);
							productsViewGridAdapter = new ProductsViewGridAdapter(getBaseActivity());
							productsViewGridAdapter.setAdapterData(response.getData());
							productsGrid.setAdapter(productsViewGridAdapter);
							productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
										ProductDetailFragment productDetailFragment = new ProductDetailFragment();
										productDetailFragment.setProductId(productsViewGridAdapter.getAdapterData().get(position).getId() + "");
										getBaseActivity().startFragment(productDetailFragment, false, true);
								}
								
							});
						} else {
							productsViewGridAdapter.addAdapterData(response.getData());
							productsViewGridAdapter.notifyDataSetChanged();
						}
						// Advanced only for non-empty answers: a new search answered with 10 items
						// moves page from 1 to 2, so the next loadMoreItem asks for page 2.
						page++;
					}
					if(productsViewGridAdapter != null && productsViewGridAdapter.getAdapterData().size() != 0) {
						noResultText.setVisibility(View.GONE);
					} else {
						noResultText.setVisibility(View.VISIBLE);
					}
					// The key is recorded only after a product response, so loadMoreItem pages the
					// last key answered.
					searchKey = key;
				}
			}
			// The dialog from onPreExecute is dismissed even when the screen is no longer visible.
			CustomProgressBar.dismissDialog();
		}
	}

}
