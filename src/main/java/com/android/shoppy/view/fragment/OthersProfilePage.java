/*
 * Shows another customer's profile for the Product given through setProduct: their name, picture,
 * a profile link, and a grid of their products loaded ten at a time. initializeScreen reads the
 * product's customer fields and starts the first load. After that, the grid's endless-scroll
 * callback asks for more. loadMoreItem starts a GetProductsTask only while currentActiveService is
 * SERVICE_AVAILABLE, so one request runs at a time. The task sets that flag, asks ServiceApi for
 * the current page, moves page on after a response, and appends the results to the adapter.
 * Tapping the owner panel opens a popup that copies, opens or shares the link.
 */
package com.android.shoppy.view.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.LoginResultListener;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.EndlessScrollListener;
import com.android.shoppy.helpers.listeners.FacebookShareCallback;
import com.android.shoppy.helpers.settings.FacebookShareData;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.BottonAlignedPopUp;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OthersProfilePage extends BaseFragment{

	private Product product;
	private ProductsViewGridAdapter productsViewGridAdapter;
	private ArrayList<Product> products;
	private GridView productsGridview;
	private CustomTextView ownerName;
	private CustomTextView noResultText;
	private CustomTextView userWebLink;
	/**
	 * These are the two states of currentActiveService; their values only need to differ, because
	 * they serve as switch labels in loadMoreItem.
	 */
	private static final int SERVICE_AVAILABLE = 1000;
	private static final int GET_PRODUCT_TASK_ACTIVE = 1001;
	private ImageView ownerImage;
	private int currentActiveService = SERVICE_AVAILABLE;
	/**
	 * Zero-based page index sent to the service; 0 means no response has arrived yet, and that is
	 * also the only case that shows the progress dialog.
	 */
	private int page = 0;
	private RelativeLayout ownerInfoPanel;

	public OthersProfilePage()
	{
		products = new ArrayList<Product>();
	}
	
	/**
	 * initializeScreen reads the customer's name, id and image from this product, so it has to be
	 * set before the view is created.
	 */
	public void setProduct(Product product)
	{
		this.product = product;
	}
	
	@Override
	protected int setResourceID() {
		return R.layout.others_profile_view;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeScreen();
	}

	private void initializeScreen() {
		productsGridview = (GridView) getView().findViewById(R.id.productsGridview);
		ownerName = (CustomTextView) getView().findViewById(R.id.ownerName);
		noResultText = (CustomTextView) getView().findViewById(R.id.noResultText);
		ownerImage = (ImageView) getView().findViewById(R.id.ownerImage);
		userWebLink = (CustomTextView) getView().findViewById(R.id.userWebLink);
		ownerInfoPanel = (RelativeLayout) getView().findViewById(R.id.ownerInfoPanel);
		// Name and surname are joined with a single space.
		ownerName.setText(product.getCustomerName() + " " + product.getCustomerSurname());
		// The link text is built from the customer id; the copy, open and share actions all read
		// it back from this view, not from the product.
		userWebLink.setText("http://marketplace.example/u/" + product.getCustomerId());
		
		ownerInfoPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				openUserLinkClickedPopup();
				
			}
		});
		
		ImageLoader.getInstance().displayImage(product.getCustomerImage(), ownerImage, ImageOptions.getDisplayOptions());
		
		// The first page request; the adapter only exists after the first non-empty response, so
		// until then the grid has none.
		loadMoreItem();

		productsGridview.setOnScrollListener(new EndlessScrollListener() {

			@Override
			public void onScroll(int firstVisible,
								 int lastVisible) 
			{

			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) 
			{
				loadMoreItem();
			}
		});

		productsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				ProductDetailFragment productDetailFragment = new ProductDetailFragment();
				// position indexes the adapter's own list, which holds the pages in the order they
				// were appended.
				productDetailFragment.setProductId(productsViewGridAdapter.getAdapterData().get(position).getId() + "");
				getBaseActivity().startFragment(productDetailFragment, false, true);
				
			}
		});
	}
	
	/**
	 * Builds a popup with three actions, each of which dismisses it: copy the link, open it, or
	 * share it.
	 */
	private void openUserLinkClickedPopup()
	{
		final BottonAlignedPopUp bottomAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
		bottomAlignedPopUp.initUserLinkClickView(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
				// Below API 11 only the older text ClipboardManager is available; newer devices
				// get a ClipData holding the link as plain text.
				if(Build.VERSION.SDK_INT < 11)
				{
					android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardMgr.setText(userWebLink.getText());
				}
				else
				{
					android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip =ClipData.newPlainText("Copied text", userWebLink.getText());
					clipboardMgr.setPrimaryClip(clip);
				}
				
				
				bottomAlignedPopUp.dismiss();
				
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The link text is parsed as a Uri and handed to whatever activity handles
				// ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(userWebLink.getText().toString()));
				startActivity(browserIntent);
				
				bottomAlignedPopUp.dismiss();
				
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The popup is closed first, so a login dialog never opens on top of it.
				bottomAlignedPopUp.dismiss();
				
				// Sharing needs a signed-in user; otherwise a login dialog runs first, shares on
				// success, or shows an error on failure.
				if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated())
				{
					shareOnFacebook();
				}
				else
				{
					final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
					loginDialog.initLoginDialog(new LoginResultListener() {
						
						@Override
						public void onSuccess() {
							
							shareOnFacebook();
							
						}
						
						@Override
						public void onFailed() {
							
							showErrorDialog(getString(R.string.unable_to_login));
							
						}
					},getBaseActivity());
					loginDialog.show();
				}
				
			}
		});
	}
	
	/**
	 * Builds the share payload from a fixed image, the customer's name joined to a string
	 * resource, a description, an empty field and the profile link. It then hands the payload to
	 * the host activity, which must be a MainView for the cast to work.
	 */
	private void shareOnFacebook()
	{
		FacebookShareData data = new FacebookShareData(
				"http://marketplace.example/productimages/small/fbookshare.png",
				product.getCustomerName() + getString(R.string.selling_products_at_pikkap),
				getString(R.string.facebook_commercial), "",
				userWebLink.getText().toString());
		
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

	private void showErrorDialog(String message)
	{
		final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
		errorDialog.initErrorMessage(message, new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
			}
		});
		errorDialog.show();
	}
	
	private void showSuccessDialog(String message)
	{
		final CustomAnimatedPopUp successDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.SuccessMessage);
		// The success dialog reuses initErrorMessage to set its text; only the PopUpEnums value
		// differs from showErrorDialog.
		successDialog.initErrorMessage(message, new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
		successDialog.show();
	}

	@Override
	protected void onFragmentBeingDestroed() {
		
	}

	@Override
	protected void onResumeFragment() {
	}

	/* 
	 * 
	 * TAB BAR METHODS
	 * */
	@Override
	public void onResume()
	{
		super.onResume();
		// The navigation bar belongs to the activity, so this page resets its buttons and
		// listeners on every resume.
		initializeTabBar();
	}

	private void initializeTabBar()
	{
		CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
		navigationBar.setNavigationBarLeftButtonImage(R.drawable.navigation_bar_back_icon);
		// Image id 0 leaves the right button without an image, and its listener below does
		// nothing.
		navigationBar.setNavigationBarRightButtonImage(0);
		navigationBar.setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {
			@Override
			public void onButtonClick() 
			{
				getBaseActivity().onBackPressed();				
			}
		});
		navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {
			
			@Override
			public void onButtonClick() {
				
				
			}
		});
	}

	private void loadMoreItem()
	{
		// While a task is running the call does nothing, so repeated scroll callbacks cannot
		// request the same page twice.
		switch(currentActiveService)
		{
		case SERVICE_AVAILABLE:
			
			new GetProductsTask().execute();
			
			break;
		case GET_PRODUCT_TASK_ACTIVE:
			
			
			break;
		}
	}

	private class GetProductsTask extends AsyncTask<Void, Void, Object>
	{
		@Override
		protected void onPreExecute() 
		{
			// The flag is set on the main thread before the background work starts, so a second
			// loadMoreItem sees it at once.
			currentActiveService = GET_PRODUCT_TASK_ACTIVE;

			if(page == 0)
			{
				CustomProgressBar.showDialog(getBaseActivity());
			}
		}

		@Override
		protected Object doInBackground(Void... arg) {

			Object object = null;
			
			try
			{
				// Asks for ten of this customer's products at the current page, both passed as
				// strings; an exception is returned instead of thrown, so onPostExecute tells the
				// outcomes apart by type.
				object = ServiceApi.getInstance().getCustomerProductsRequest(product.getCustomerId(), page+"" , "10");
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
			// The dialog is dismissed for every result, although only page 0 showed it; the flag
			// is released before the result is checked, so a failed load can be retried on the
			// next scroll.
			CustomProgressBar.dismissDialog();
			currentActiveService = SERVICE_AVAILABLE;

			// An exception shows an error while the page is on screen, and page is not advanced, so
			// the same page is requested next time.
			if(result instanceof Exception)
			{
				// The error dialog shows only while isFragmentVisible is set.
				if(isFragmentVisible)
					showErrorDialog(getString(R.string.an_error_occured));
			}
			else
			{
				if(result instanceof GetProductsResponse)
				{
					// Advanced for any response, even one with null or empty data, so an empty
					// page is not requested again.
					page++;
					
					GetProductsResponse response = (GetProductsResponse) result;
					
					if(response.getData() != null)
					{
						if(response.getData().size() > 0)
						{
							noResultText.setVisibility(View.GONE);
							
							// The first non-empty response creates and attaches the adapter; later
							// ones append and notify. If no data ever arrives, noResultText keeps
							// its layout visibility.
							if(productsViewGridAdapter == null)
							{
								productsViewGridAdapter = new ProductsViewGridAdapter(getBaseActivity());
								productsViewGridAdapter.setAdapterData(response.getData());
								productsGridview.setAdapter(productsViewGridAdapter);
							}
							else
							{
								productsViewGridAdapter.addAdapterData(response.getData());
								productsViewGridAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

}
