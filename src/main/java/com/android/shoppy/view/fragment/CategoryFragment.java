/*
 * Shows a grid of eleven category panels and, when one is tapped, opens a product list for that
 * category. fragmentCreated binds every panel to one shared CategoryClickListener. That listener
 * maps the tapped panel's view id to a category id string from "1" to "11", hands it to a new
 * CategoryResultFragment and starts that fragment through the base activity. Each onResume sets up
 * the activity's navigation bar again so its back button leaves this screen.
 */
package com.android.shoppy.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.shoppy.R;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.CustomNavigationBar;

public class CategoryFragment extends BaseFragment{
	/**
	 * The panels are kept only so initializeFragment can attach the click listener; onClick tells
	 * them apart by view id, not by field.
	 */
	private RelativeLayout categoryGiftPanel,categoryElectronicPanel,categoryPropertyPanel,
	categoryAutoPanel,categorySportPanel,categoryHousePanel,categoryWearPanel,categoryShoePanel,
	categoryChildPanel,categoryKozmetikPanel,categoryOtherPanel;
	
	@Override
	protected int setResourceID() {
		return R.layout.categories_fragment;
	}

	@Override
	protected void fragmentCreated(Bundle savedInstanceState) {
		initializeFragment();
	}
	/**
	 * Looks views up through getView(), so it needs the layout from setResourceID to exist when
	 * fragmentCreated calls it.
	 */
	private void initializeFragment(){
		categoryGiftPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryGiftPanel);
		categoryElectronicPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryElectronicPanel);
		categoryPropertyPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryPropertyPanel);
		categoryAutoPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryAutoPanel);
		categorySportPanel = (RelativeLayout) this.getView().findViewById(R.id.categorySportPanel);
		categoryHousePanel = (RelativeLayout) this.getView().findViewById(R.id.categoryHousePanel);
		categoryWearPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryWearPanel);
		categoryShoePanel = (RelativeLayout) this.getView().findViewById(R.id.categoryShoePanel);
		categoryChildPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryChildPanel);
		categoryKozmetikPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryKozmetikPanel);
		categoryOtherPanel = (RelativeLayout) this.getView().findViewById(R.id.categoryOtherPanel);
		
		// One listener instance serves all panels; it keeps no per-panel state because onClick
		// switches on the clicked view's id.
		CategoryClickListener categoryClickListener =  new CategoryClickListener();
		categoryGiftPanel.setOnClickListener(categoryClickListener);
		categoryElectronicPanel.setOnClickListener(categoryClickListener);
		categoryPropertyPanel.setOnClickListener(categoryClickListener);
		categoryAutoPanel.setOnClickListener(categoryClickListener);
		categorySportPanel.setOnClickListener(categoryClickListener);
		categoryHousePanel.setOnClickListener(categoryClickListener);
		categoryWearPanel.setOnClickListener(categoryClickListener);
		categoryShoePanel.setOnClickListener(categoryClickListener);
		categoryChildPanel.setOnClickListener(categoryClickListener);
		categoryKozmetikPanel.setOnClickListener(categoryClickListener);
		categoryOtherPanel.setOnClickListener(categoryClickListener);
		
	}
	
	/**
	 * The navigation bar comes from the base activity and the other fragments reconfigure it too,
	 * so this screen sets its back icon and listeners each time it resumes rather than once at
	 * creation.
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
 		
 		// The right button gets a listener with an empty body, so a tap on it does nothing on this
 		// screen.
 		navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {
 			
 			@Override
 			public void onButtonClick() {
 				
 			}
 		});
	}
	
	
	private class CategoryClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// A new result fragment starts with category "0", so any id from "1" to "11" differs
			// and changeCategoryId marks it changed; that flag is what makes its onResume fetch
			// the first page.
			CategoryResultFragment categoryResultFragment = new CategoryResultFragment();
			
			// For example, a tap on categoryShoePanel sends "8". A view id outside these cases
			// would leave the fragment at "0" with no change flag, so its onResume would load
			// nothing.
			switch (v.getId()) {
			case R.id.categoryGiftPanel:
				categoryResultFragment.changeCategoryId("1");
				break;
				case R.id.categoryElectronicPanel:
					categoryResultFragment.changeCategoryId("2");
					break;
				case R.id.categoryPropertyPanel:
					categoryResultFragment.changeCategoryId("3");
					break;
				case R.id.categoryAutoPanel:
					categoryResultFragment.changeCategoryId("4");
					break;
				case R.id.categorySportPanel:
					categoryResultFragment.changeCategoryId("5");
					break;
				case R.id.categoryHousePanel:
					categoryResultFragment.changeCategoryId("6");
					break;
				case R.id.categoryWearPanel:
					categoryResultFragment.changeCategoryId("7");
					break;
				case R.id.categoryShoePanel:
					categoryResultFragment.changeCategoryId("8");
					break;
				case R.id.categoryChildPanel:
					categoryResultFragment.changeCategoryId("9");
					break;
				case R.id.categoryKozmetikPanel:
					categoryResultFragment.changeCategoryId("10");
					break;
				case R.id.categoryOtherPanel:
					categoryResultFragment.changeCategoryId("11");
					break;
			}
			
			getBaseActivity().startFragment(categoryResultFragment, false, true);
		}
		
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

}
