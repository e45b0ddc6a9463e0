/*
 * Lists the products of one category in a pull-to-refresh grid, loading them ten at a time from
 * ServiceApi using the device location. The category id arrives through changeCategoryId before
 * the fragment is shown. onResume then clears the list and runs GetProductsTask, and the grid's
 * EndlessScrollListener runs it again through loadMoreItem. The task asks for page number page+1
 * in the background, then on the main thread appends the rows to products and the adapter,
 * advances page and switches the empty panel. While the grid is away from the top, a distance
 * panel slides in and shows the distance of a product near the bottom of the visible rows.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryResultFragment extends BaseFragment{
	private PullToRefreshGridView productsGrid;
	private ProductsViewGridAdapter productsViewGridAdapter;
	/**
	 * Products loaded since the last clearProducts, in page order; when it is empty after a load,
	 * the empty panel shows.
	 */
	private ArrayList<Product> products = new ArrayList<Product>();
	/**
	 * Pages loaded so far; requests ask for page+1, so 0 fetches page 1 and 2 fetches page 3.
	 */
	private int page = 0;
	private CustomTextView distanceText;
	private RelativeLayout distancePanel;
	private RelativeLayout noProductsFoundPanel;
	
	private boolean isDistanceVisible = false,isCategoryVisible = true;
	
	/**
	 * The two values of currentActiveService: from onPreExecute until onPostExecute it holds
	 * GET_PRODUCT_TASK_ACTIVE, and loadMoreItem starts no further task.
	 */
	private static final int SERVICE_AVAILABLE = 1000;
	private static final int GET_PRODUCT_TASK_ACTIVE = 1001;
	
	private  int currentActiveService = SERVICE_AVAILABLE;
	
	private String categoryId = "0";
	/**
	 * Set by changeCategoryId and read once by onResume, which reloads when it is true and then
	 * clears it.
	 */
	private boolean categoryIdChanged = false;
	
	public void clearProducts(){
		page = 0;
		products.clear();
	}
	
	/**
	 * A null list changes nothing. Example: with page 2 and ten new items, products grows by ten
	 * and the next request asks for page 4.
	 */
	public void newPage(List<Product> newList){
		if(null != newList){
			products.addAll(newList);
			page++;
		}
	}
	public void changeCategoryId(String newCategoryId){
		if(!categoryId.equals(newCategoryId)){
			categoryIdChanged = true;
			categoryId = newCategoryId;
		}
	}
	private int distance = 1;
	
	@Override
	protected int setResourceID() {
		return R.layout.category_result_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeScreen();
	}
	public void initializeScreen(){
		productsGrid = (PullToRefreshGridView) this.getView().findViewById(R.id.productsGrid);
		productsViewGridAdapter = new ProductsViewGridAdapter(getBaseActivity());
		distanceText = (CustomTextView) this.getView().findViewById(R.id.distanceText);
		distancePanel = (RelativeLayout) this.getView().findViewById(R.id.distancePanel);
		noProductsFoundPanel = (RelativeLayout) this.getView().findViewById(R.id.noProductsFoundPanel);
		
		distancePanel.setVisibility(View.INVISIBLE);
	
		noProductsFoundPanel.setVisibility(View.GONE);
		
		setEndlessScroll();

		productsGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-to-refresh restarts at page 1 with a new scroll listener; fromRefresh true
				// makes the response replace the adapter's rows and end the refresh indicator.
				clearProducts();
				setEndlessScroll();
				new GetProductsTask(true).execute();
			}
		});

		productsViewGridAdapter.setAdapterData(products);

		productsGrid.setAdapter(productsViewGridAdapter);
		
		productsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductDetailFragment productDetailFragment = new ProductDetailFragment();
				productDetailFragment.setProductId(productsViewGridAdapter.getAdapterData().get(position).getId()+"");
				getBaseActivity().startFragment(productDetailFragment, false, true);
			}
		});
		
	}
	
	/**
	 * Installs a new EndlessScrollListener each time paging restarts, replacing the one already on
	 * the grid.
	 */
	private void setEndlessScroll(){
		productsGrid.setOnScrollListener(new EndlessScrollListener(){

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadMoreItem();
			}
			
			@Override
			public void onScroll(int firstVisibleItem, int lastVisibleItem) {
				// The animate methods track isDistanceVisible, so repeated calls in the same state
				// do nothing.
				if(firstVisibleItem == 0){
					animateDistanceOut();
				}else{
					animateDistanceIn();
				}
				// Uses the product one before lastVisibleItem, so a value of 6 reads index 5. The
				// bounds check skips the text when the adapter holds fewer rows, and intValue
				// drops any fraction, so 3.8 shows "3 KM".
				int index = lastVisibleItem - 1;
				if(index >= 0 && index < productsViewGridAdapter.getAdapterData().size() && productsViewGridAdapter.getAdapterData().size() > 0){
					Product product = productsViewGridAdapter.getAdapterData().get(index);
					distanceText.setText(product.getDistance().intValue()+" KM");
				}
				
			}
		});
	}
	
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
		setNavigationCenterText();
	}
	
	/**
	 * Maps ids "1" to "11" to their string resources; any other id, such as the default "0",
	 * leaves the bar's center text as it was.
	 */
	private void setNavigationCenterText(){
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		if(categoryId.equals("1")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_gift));
		}else if(categoryId.equals("2")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_elektronic));
		}else if(categoryId.equals("3")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_property));
		}else if(categoryId.equals("4")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_automobile));
		}else if(categoryId.equals("5")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_sport));
		}else if(categoryId.equals("6")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_house));
		}else if(categoryId.equals("7")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_wear));
		}else if(categoryId.equals("8")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_shoe));
		}else if(categoryId.equals("9")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_child));
		}else if(categoryId.equals("10")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_kozmetik));
		}else if(categoryId.equals("11")){
			navigationBar.setNavigationBarCenterText(getString(R.string.category_other));
		}
	}

	@Override
	protected void onFragmentBeingDestroed() {
		// The navigation bar outlives this screen, so its category title is replaced with a fixed
		// text when the screen is torn down.
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		navigationBar.setNavigationBarCenterText("pikkap");
	}

	@Override
	protected void onResumeFragment() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initializeTabBar();
		// A new category empties the list, shows the refresh indicator and loads page 1 as a
		// refresh, so onPostExecute ends that indicator. Otherwise the grid is only redrawn from
		// the data it already holds, as when coming back to this screen.
		if(categoryIdChanged){
			clearProducts();
			setEndlessScroll();
			productsGrid.setRefreshing();
			new GetProductsTask(true).execute();
		}else{
			productsViewGridAdapter.notifyDataSetChanged();
		}
		categoryIdChanged = false;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void loadMoreItem(){
		// Scroll callbacks can ask for more while a page is still loading; this check keeps this
		// path to one GetProductsTask at a time.
		if(currentActiveService == SERVICE_AVAILABLE){
			new GetProductsTask(false).execute();
		}
	}
	private class GetProductsTask extends AsyncTask<Void, Void, Object>{

		private boolean fromRefresh = false;
		
		public GetProductsTask(boolean fromRefresh) {
			super();
			this.fromRefresh = fromRefresh;
		}

		@Override
		protected void onPreExecute() {
			currentActiveService = GET_PRODUCT_TASK_ACTIVE;
			// The blocking progress dialog appears only for the first page of a scroll. Pull-to-refresh
			// and the load of a new category (onResume) have the refresh indicator.
			if(page == 0 && !fromRefresh){
				CustomProgressBar.showDialog(getBaseActivity());
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Guests send a null customer id.
			String customerId = null;
			if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
				 customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			}
			try {
				// Asks for ten products of categoryId. Any exception is returned rather than
				// thrown, so onPostExecute handles it on the main thread.
				return  ServiceApi.getInstance().getProductsRequest(customerId, LocationUtil.getLocation().getLatitude(), 
					LocationUtil.getLocation().getLongitude(), (page+1)+"", "10", categoryId);
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			
			// Only refresh loads end the pull-to-refresh indicator, which is also how the onResume
			// load hides the indicator that setRefreshing showed.
			if(fromRefresh){
				productsGrid.onRefreshComplete();
			}
			
			CustomProgressBar.dismissDialog();
			currentActiveService = SERVICE_AVAILABLE;
			
			if(!(result instanceof Exception)){
				if(result instanceof GetProductsResponse){
					GetProductsResponse getProductsResponse = (GetProductsResponse) result;
					// An empty or missing list is not counted as a page, so page stays the same
					// and the next load asks for that page again.
					if(null != getProductsResponse.getData() && getProductsResponse.getData().size() > 0){
						newPage(getProductsResponse.getData());
						if(fromRefresh){
							productsViewGridAdapter.setAdapterData(getProductsResponse.getData());
						}else{
							productsViewGridAdapter.addAdapterData(getProductsResponse.getData());
						}
						productsViewGridAdapter.notifyDataSetChanged();
					}
					
				}
			}
			// The empty panel follows products, and an empty products list empties the grid too. A
			// failed first load with no earlier data shows it.
			if(products.size() > 0){
				noProductsFoundPanel.setVisibility(View.GONE);
			}else{
				noProductsFoundPanel.setVisibility(View.VISIBLE);
				productsViewGridAdapter.setAdapterData(products);
				productsViewGridAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Slides the panel 200 pixels down into place over 200 ms, and fillAfter keeps it at the end
	 * position; while the panel is already visible, the call does nothing.
	 */
	private void animateDistanceIn(){
		if(!isDistanceVisible){
			distancePanel.setVisibility(View.VISIBLE);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -200, 0);

			translateAnimation.setDuration(200);

			translateAnimation.setFillAfter(true);

			distancePanel.startAnimation(translateAnimation);
		}
		
		isDistanceVisible = true;
		
	}
	
	/**
	 * Slides the panel 200 pixels up without changing its visibility; fillAfter keeps it out of
	 * place until animateDistanceIn runs.
	 */
	private void animateDistanceOut(){
		if(isDistanceVisible){
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -200);

			translateAnimation.setDuration(200);

			translateAnimation.setFillAfter(true);

			distancePanel.startAnimation(translateAnimation);
		}
		
		
		isDistanceVisible = false;
	}

}
