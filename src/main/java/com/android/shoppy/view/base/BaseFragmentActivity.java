/*
 * Keeps a stack of fragments in one container, keyed by random UUID tags. Each tag goes onto
 * fragmentStack and also serves as the FragmentManager tag and back-stack name. startFragment
 * pushes a tag and either adds the fragment over the others or, for tab items, clears both stacks
 * and replaces. onBackPressed pops the tag at once, superBackPressed animates the closing fragment
 * out before removing it, and the fragment now on top has onResume called directly. Tab bar
 * visibility follows the type of the incoming or uncovered fragment, and a connectivity receiver,
 * registered in onResume and removed in onPause, shows or dismisses a no-internet popup.
 */
package com.android.shoppy.view.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.shoppy.R;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.fragment.AddProductFragment;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.NotificationsFragment;
import com.android.shoppy.view.fragment.ProductDetailFragment;
import com.android.shoppy.view.fragment.SearchFragment;

import java.util.Stack;
import java.util.UUID;

/**
 * The base for all other Activities that use the NavigationBar.
 *
 */
public abstract class BaseFragmentActivity extends ActionBarActivity {
    // fragment currently on front, returned by getActiveFragment()
    private Fragment mFragment;
    // contain only IDentification number of added views
    private Stack<String> fragmentStack = new Stack<>();
    // the baseUI action bar
    private Toolbar mActionBar;
    // the custom navigation bar
    private CustomNavigationBar navigationBar;
    // a broadcaster that listen to any active network changes
    public BroadcastReceiver networkStateReceiver;
    /**
     * Created on the first no-connectivity broadcast, then reused: shown again when connectivity
     * is lost and dismissed when a connection returns.
     */
    private CustomAnimatedPopUp noInternetConnectionPopUp;

    /**
     * Called on every push and pop by checkTabBarState, so it must return the tab bar view, not
     * null.
     */
    protected abstract LinearLayout getTabBar();

    /**
     * Called by onBackPressed when only the root tag is left; the root fragment is then not popped
     * here.
     */
    protected abstract void onBackStackEmpty();

    /**
     * Returns the live stack, not a copy, so changes by callers alter what back navigation finds.
     */
    public Stack<String> getStack() {
        return fragmentStack;
    }

    public Fragment getActiveFragment() {
        return mFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * It will remove all the bacstack
     */
    private void clearBackStack() {
        // popBackStack only queues a pop, so the count stays the same inside the loop and one pop
        // is queued per entry present at the start.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * It will set BaseUI view on front
     *
     * @param fragment
     */
    public void startFragment(BaseFragment fragment, boolean isTabItem, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The tab bar decision uses the incoming fragment and is made before it is pushed.
        checkTabBarState(fragment);
        // A tab item becomes the only root: with three tags on the stack, clearing and then
        // pushing leaves size 1, so the next back press goes to onBackStackEmpty.
        if (isTabItem) {
            fragmentStack.clear();
            clearBackStack();
        }

        // unique key to manage views by key Ids (UUID)
        UUID uniqueKey = UUID.randomUUID();
        // The same string is the fragment tag and the back-stack name, which lets onBackPressed
        // and superBackPressed find the fragment with findFragmentByTag.
        fragmentStack.push(uniqueKey.toString());
        // for animation
        if (animate) {
            // These three types slide in from the bottom, matching the slide_out_bottom that
            // superBackPressed picks for them on close.
            if (fragment instanceof SearchFragment || fragment instanceof AddProductFragment || fragment instanceof NotificationsFragment) {
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }
        if (isTabItem) {
            transaction.replace(R.id.fragmentContainer, fragment, uniqueKey.toString());
        } else {
            // Non-tab fragments are added on top, so the fragments below stay in the container.
            transaction.add(R.id.fragmentContainer, fragment, uniqueKey.toString());
        }
        transaction.addToBackStack(uniqueKey.toString());
        // Hides the keyboard of the previous front fragment; on the first push mFragment is null,
        // the exception is swallowed, and the push goes on.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mFragment.getView().getWindowToken(), 0);
        } catch (Exception e) {
        }
        mFragment = fragment;
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is not saved
    }

    /**
     * Shows or hides the tab bar depending on the fragment type.
     *
     * @param fragmentInstanceForTabbar
     */
    private void checkTabBarState(BaseFragment fragmentInstanceForTabbar) {
        // These four types hide the tab bar and every other type shows it; the visibility checks
        // keep an animation from starting when the bar is already in the target state.
        if (fragmentInstanceForTabbar instanceof ProductDetailFragment
                || fragmentInstanceForTabbar instanceof MessageFragment || fragmentInstanceForTabbar instanceof AddProductFragment
                || fragmentInstanceForTabbar instanceof SearchFragment) {
            if (getTabBar().getVisibility() == View.VISIBLE) {
                animateTabbarOut();
            }
        } else if (getTabBar().getVisibility() == View.GONE) {
            animateTabbarIn();
        }
    }

    private void animateTabbarOut() {
        // Slides the bar 400 pixels down over 300 ms; it is set GONE only when the animation ends,
        // so it stays drawn while it slides.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 400);
        anim.setDuration(300);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getTabBar().setVisibility(View.GONE);
            }
        });
        getTabBar().startAnimation(anim);
    }

    private void animateTabbarIn() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 400, 0);
        anim.setDuration(300);
        anim.setFillAfter(false);
        // Made visible before the animation starts, so the slide from 400 pixels below up into
        // place can be seen.
        getTabBar().setVisibility(View.VISIBLE);
        getTabBar().startAnimation(anim);
    }

    @Override
    public void onBackPressed() {

        // pop from stack
        if (fragmentStack == null || fragmentStack.isEmpty()) {
            return;
        }
        final BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentStack.peek());
        // With one tag the root fragment stays in place and the subclass handles the back press.
        if (fragmentStack.size() == 1) {
            onBackStackEmpty();

        } else if (fragmentStack != null && !fragmentStack.isEmpty()) {
            // The fragment is told it is closing before its tag is popped.
            currentFragment.onFragmentBeingClose();
            String poppedTag = fragmentStack.pop();
            // The tag leaves the stack now, while the removal happens when the animation ends, so
            // a quick second back press already targets the next tag.
            superBackPressed(poppedTag);
            // re-order fragment flow before push to it again
            // onResume will be called in the new fragment
            if (fragmentStack.size() > 0) {
                String fragmentTag = fragmentStack.peek();
                BaseFragment fragmentBase = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
                // show or hide tabbar
                checkTabBarState(fragmentBase);
                mFragment = fragmentBase;
                // The fragment below was covered by add and never removed, so this direct call is
                // what tells it that it is on top again.
                fragmentBase.onResume();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Animates the fragment with the given tag out, then removes it and pops the back stack.
     *
     * @param tag
     */
    private void superBackPressed(String tag) {
        // Looks up the fragment by the tag that onBackPressed just popped.
        final BaseFragment closingFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        Animation animation;
        // Hide fragment's animation
        if (closingFragment instanceof SearchFragment || closingFragment instanceof AddProductFragment || closingFragment instanceof NotificationsFragment) {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        }
        // Forced to 300 ms whatever the animation resource sets.
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(closingFragment.getView().getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Removes the fragment and queues a pop of its back-stack entry, keeping the
                // FragmentManager back stack in step with fragmentStack.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(closingFragment);
                getSupportFragmentManager().popBackStack();
                transaction.commit();
            }
        });

        // Without a view there is nothing to animate, so removal is done at once; if no fragment
        // has the tag, neither branch runs.
        if (closingFragment != null && closingFragment.getView() != null) {
            closingFragment.getView().startAnimation(animation);
        } else if (closingFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(closingFragment);
            getSupportFragmentManager().popBackStack();
            transaction.commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status;
        switch (keyCode) {
            // The back key is sent to onBackPressed and reported as handled, so the default key
            // handling never runs for it.
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                status = true;
                break;
            default:
                status = super.onKeyDown(keyCode, event);
                break;
        }
        return status;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * When closing app for some activities it will close all views, when coming
     * back to last view it's onResume will not be called. So we have to call it
     * manually
     */
    public void callResumeFragment() {
        // Same lookup as the end of onBackPressed, but the tab bar state is not updated here.
        if (fragmentStack.size() > 0) {
            // re-order fragment flow before push to it again
            // onResume will be called in the new fragment
            String fragmentTag = fragmentStack.peek();
            BaseFragment fragmentBase = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            mFragment = fragmentBase;
            fragmentBase.onResume();
        }
    }

    /**
     * Get the actionBar into display
     */
    public void createNavigationBar() {
        // get the toolbar from the layout
        mActionBar = (Toolbar) findViewById(R.id.navigationInstance);
        // Needs a content view holding navigationInstance; getToolbar and getNavigationBarInstance
        // return null until this runs.
        setSupportActionBar(mActionBar);

        // custom view inside the toolbar
        View mCustomView = mActionBar.findViewById(R.id.baseView);

        // The navigation bar is built with the application context, not this activity.
        navigationBar = new CustomNavigationBar(getApplicationContext(), mCustomView);
    }

    public Toolbar getToolbar() {
        return mActionBar;
    }

    public CustomNavigationBar getNavigationBarInstance() {
        return navigationBar;
    }

    /**
     * Start listening to network changes
     */
    public void startNetworkConnectionListener() {
        // The null check stops a second registration when onResume runs again before onPause.
        if (networkStateReceiver == null) {
            networkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Broadcasts without extras are ignored.
                    if (intent.getExtras() != null) {
                        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                        // A connected active network dismisses the popup; if the network is
                        // neither connected nor flagged as no-connectivity (for example while
                        // connecting), nothing changes.
                        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                            if (noInternetConnectionPopUp != null) {
                                noInternetConnectionPopUp.dismiss();
                            }
                        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                            if (noInternetConnectionPopUp == null) {
                                noInternetConnectionPopUp = CustomAnimatedPopUp.createCustomAnimatedPopup(BaseFragmentActivity.this, PopUpEnums.NoInternet);
                                noInternetConnectionPopUp.initNoInternetConnection();
                            }
                            if (!noInternetConnectionPopUp.isShowing()) {
                                noInternetConnectionPopUp.show();
                            }
                        }
                    }
                }
            };

            final IntentFilter filters = new IntentFilter();
            // This is the string value of ConnectivityManager.CONNECTIVITY_ACTION.
            filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkStateReceiver, filters);
        }
    }

    /**
     * It will unregister receivers for network changes
     */
    public void unRegisterNetworkReceivers() {
        // Exceptions from unregistering are swallowed, and the field is nulled so the next
        // startNetworkConnectionListener registers a fresh receiver.
        try {
            if (networkStateReceiver != null) {
                unregisterReceiver(networkStateReceiver);
            }
            networkStateReceiver = null;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the receiver is registered only while the activity is in front.
        unRegisterNetworkReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startNetworkConnectionListener();
    }

}
