package com.android.shoppy.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/**
 * Base for the fragments shown by BaseFragmentActivity. Subclasses give their layout, build their
 * screen in fragmentCreated, and may check isFragmentVisible before touching views from a late
 * callback. The activity calls onResume directly on the fragment it reveals, so onResume may run
 * more than once in a row.
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isFragmentVisible = false;

	// Kept from onAttach so that tasks finishing after a detach still get the activity.
	private BaseFragmentActivity baseActivity;

	protected abstract int setResourceID();

	protected abstract void fragmentCreated(Bundle savedInstanceState);

	protected abstract void onFragmentBeingDestroed();

	protected abstract void onResumeFragment();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		baseActivity = (BaseFragmentActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(setResourceID(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		isFragmentVisible = true;
		onResumeFragment();
	}

	@Override
	public void onPause() {
		super.onPause();
		isFragmentVisible = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isFragmentVisible = false;
	}

	/**
	 * Called by the activity just before this fragment is popped off its stack.
	 */
	public void onFragmentBeingClose() {
		isFragmentVisible = false;
		onFragmentBeingDestroed();
	}

	public BaseFragmentActivity getBaseActivity() {
		return baseActivity;
	}

	protected void closeKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
