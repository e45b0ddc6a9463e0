/*
 * Lists the customers that match a search key and opens another customer's profile on tap. The
 * caller passes the key through setSearchKey and the first results through setFragmentData before
 * the fragment is shown, and initializeView then hands that list to a CustomerSearchAdapter. When
 * the list's EndlessScrollListener calls onLoadMore, loadMoreItem runs CustomerSearchTask. The
 * task fetches ten more customers in the background and appends them to the adapter's data.
 */
package com.android.shoppy.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.adapters.CustomerSearchAdapter;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Customer;
import com.android.shoppy.service.call.CustomerSearchResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomNavigationBar;

import java.util.ArrayList;

public class CustomerSearchDetail extends BaseFragment {
	private String searchKey;
	private ArrayList<Customer> customerList = new ArrayList<Customer>();
	private CustomerSearchAdapter customerSearchAdapter;
	private ListView usersList;
	/**
	 * The first page comes from setFragmentData, so page starts at 1 and CustomerSearchTask raises
	 * it before each request: the first scroll load asks for page 2.
	 */
	private int page = 1;
	
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * A null response or customer list is ignored. Each call appends, so calling it twice lists
	 * the first page twice.
	 */
	public void setFragmentData(CustomerSearchResponse customerSearchResponse) {
		if(null != customerSearchResponse && null != customerSearchResponse.getCustomerList()){
			customerList.addAll(customerSearchResponse.getCustomerList());
		}
	}

	@Override
	protected int setResourceID() {
		return R.layout.customer_search_detail_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeView();
	}
	
	private void initializeView(){
		usersList = (ListView) this.getView().findViewById(R.id.usersList);
		
		// The adapter is given customerList here, so setFragmentData has to be called before the
		// view is created for the first results to appear.
		customerSearchAdapter = new CustomerSearchAdapter(getBaseActivity());
		customerSearchAdapter.setAdapterData(customerList);
		usersList.setAdapter(customerSearchAdapter);
		
		usersList.setOnScrollListener(new EndlessScrollListener() {
			
			// Only onLoadMore matters here; this list has nothing that follows the scroll
			// position.
			@Override
			public void onScroll(int firstVisibleItem, int lastVisibleItem) {
				
			}
			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				loadMoreItem();
			}
		});
		
		usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// OthersProfilePage takes a Product, so one is built carrying only the chosen
				// customer's id, image, name and surname.
				Product product = new Product();
				product.setCustomerId(customerList.get(position).getCustomerId());
				product.setCustomerImage(customerList.get(position).getCustomerImage());
				product.setCustomerName(customerList.get(position).getCustomerName());
				product.setCustomerSurname(customerList.get(position).getCustomerSurname());
				
				// Guests may open any profile; a logged-in user who taps their own entry gets no
				// new screen.
				if(!ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
					OthersProfilePage othersProfilePage = new OthersProfilePage();
					othersProfilePage.setProduct(product);
					getBaseActivity().startFragment(othersProfilePage, false, true);
				}else{
					if(!ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId().equals(product.getCustomerId())){
						OthersProfilePage othersProfilePage = new OthersProfilePage();
						othersProfilePage.setProduct(product);
						getBaseActivity().startFragment(othersProfilePage, false, true);
					}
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
	}
	
	private class CustomerSearchTask extends AsyncTask<Void, Void, Object>{

		@Override
		protected Object doInBackground(Void... params) {
			// Guests send "0" as the customer id.
			String customerId = "0";
			if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
				customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
			}
			
			try {
				// page rises before the call, so a request that throws still moves paging on to
				// the next page.
				page++;
				return  ServiceApi.getInstance().getCustomerSearch(customerId, searchKey, page+"","10");
			} catch (Exception e) {
				return e;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// isFragmentVisible comes from BaseFragment; a result that arrives while it is false
			// is dropped.
			if(isFragmentVisible){
				if(!(result instanceof Exception)){
					if(result instanceof CustomerSearchResponse){
						CustomerSearchResponse customerSearchResponse = (CustomerSearchResponse) result;
						if(null != customerSearchResponse.getCustomerList()){
							// New customers go straight into the adapter's data list; exceptions
							// and other result types leave the list unchanged.
							customerSearchAdapter.getAdapterData().addAll(customerSearchResponse.getCustomerList());
						}
						customerSearchAdapter.notifyDataSetChanged();
					}
				}
			}
			
		}
	}
	
	private void loadMoreItem(){
		new CustomerSearchTask().execute();
	}

}
