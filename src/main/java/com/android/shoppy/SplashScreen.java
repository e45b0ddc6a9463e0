/*
 * Launch activity that checks connectivity and plays a two-step fade on the logo and the
 * description. It can also restore a saved Facebook session and log in with it, and it loads the
 * first products page before opening MainView. With no network it only shows an error popup, and
 * that popup's button closes the screen. LoginTask, when used, always hands off to
 * GetProductsTask, which waits for a location fix before making its request. The animation chain
 * and GetProductsTask each set their own flag on the main thread, and whichever finishes second
 * starts MainView and finishes this activity.
 */
package com.android.shoppy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.service.call.LoginResponse;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Date;

public class SplashScreen extends Activity {
    private TextView splashLogo;
    private TextView splashDesc;
    private TextView splashInfo;

    /**
     * Set by the delayed task after both fades and read by GetProductsTask.onPostExecute. Both
     * flags are touched only on the main thread, so no locking is needed.
     */
    private boolean isAnimationEnd = false;
    /**
     * Set only when a non-empty products page was stored. On any error it stays false, so the
     * animation side never opens MainView.
     */
    private boolean isProductsTaskEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_view);
        initializeScreen();
    }

    private void initializeScreen() {
        splashLogo = (TextView) findViewById(R.id.splashLogo);
        splashDesc = (TextView) findViewById(R.id.splashDesc);
        splashInfo = (TextView) findViewById(R.id.splashInfo);

        // Stays hidden until the logo fade ends; animateLogo makes it visible as its own fade
        // starts.
        splashDesc.setVisibility(View.INVISIBLE);

        // When offline, nothing else is started: no animation and no network task.
        if(!ShoppyApplication.getInstance().checkNetworkConnection()) {
            final CustomAnimatedPopUp errorDialog =
                    CustomAnimatedPopUp.createCustomAnimatedPopup(SplashScreen.this, PopUpEnums.ErrorMessage);
            errorDialog.initErrorMessage(getString(R.string.no_internet_connection), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                    SplashScreen.this.finish();
                }
            });
            errorDialog.show();
        }else{
            animateLogo();

            String FB_Access_Token = PublicMethods.readFromSharedPreferences(getApplicationContext(),
                    PublicMethods.SP_Facebook_Token);
            String FB_Expire_Date = PublicMethods.readFromSharedPreferences(getApplicationContext(),
                    PublicMethods.SP_Facebook_Expire);

            // A stored token means an earlier Facebook login. The session is reopened and used to
            // log in before products load, so the products request can carry the customer id.
            if (FB_Access_Token!=null && !FB_Access_Token.equals("")) {
                // Need to fetch user info
                try{
                    // The expiry is stored as milliseconds since the epoch. A missing or
                    // non-numeric value throws here and falls into the catch, which loads products
                    // as a guest.
                    Date expire_date = new Date(Long.parseLong(FB_Expire_Date));
                    AccessToken accessToken = AccessToken.createFromExistingAccessToken(FB_Access_Token,
                            expire_date, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null);

                    Session.openActiveSessionWithAccessToken(getApplicationContext(), accessToken, new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            // On an open session, the possibly refreshed token and expiry are
                            // saved back before LoginTask runs. Any other state loads products
                            // without a login.
                            if(session != null && session.isOpened() && session.getAccessToken() !=null &&
                                    !session.getAccessToken().equals("")){
                                PublicMethods.saveToSharedPreferences(SplashScreen.this,
                                        PublicMethods.SP_Facebook_Token, session.getAccessToken());
                                PublicMethods.saveToSharedPreferences(SplashScreen.this,
                                        PublicMethods.SP_Facebook_Expire, "" + session.getExpirationDate().getTime());
                                new LoginTask(session.getAccessToken()).execute();
                            }else{
                                startApplicationServices();
                            }
                        }
                    });
                }catch(Exception e){
                    startApplicationServices();
                }
            }else{
                startApplicationServices();
            }
        }
    }

    /**
     * Every branch of the online path ends here, whether or not the login was tried or succeeded.
     */
    public void startApplicationServices(){
        // Get products for current location
        GetProductsTask getProductsTask = new GetProductsTask();
        getProductsTask.execute();
    }

    private void animateLogo(){
        Animation splash_logo_alpha_anim = AnimationUtils.loadAnimation(this, R.anim.splash_logo_alpha_anim);
        // The logo fades over 1300 ms. The description fade reuses the same resource at its XML
        // duration, and a further 1000 ms then passes before navigation is allowed.
        splash_logo_alpha_anim.setDuration(1300);
        splash_logo_alpha_anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation splash_desc_alpha_anim = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.splash_logo_alpha_anim);

                splash_desc_alpha_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sets the flag, and navigates only if products have already arrived.
                        // Otherwise GetProductsTask.onPostExecute navigates when it sets its own
                        // flag.
                        Runnable task = new Runnable() {
                            public void run() {
                                isAnimationEnd = true;
                                if(isProductsTaskEnd){
                                    Intent mainView = new Intent(SplashScreen.this, MainView.class);
                                    // Forwards the notification that launched the app, if there is
                                    // one, so MainView receives it.
                                    if(getIntent().getParcelableExtra("notification") != null){
                                        mainView.putExtra("notification", (Parcelable) getIntent().getParcelableExtra("notification"));
                                    }

                                    mainView.putExtra("SHOW_PRODUCTS_LOADING", true);
                                    SplashScreen.this.startActivity(mainView);
                                    SplashScreen.this.overridePendingTransition(R.anim.empty_anim, R.anim.splash_alpha_anim);
                                    finish();
                                }
                            }
                        };
                        // The task runs on the main thread after 1000 ms, the thread that sets
                        // isProductsTaskEnd, so exactly one side opens MainView.
                        new Handler().postDelayed(task, 1000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                splashDesc.startAnimation(splash_desc_alpha_anim);
                splashDesc.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splashLogo.startAnimation(splash_logo_alpha_anim);
    }

    private void openErrorPopup(String ErrorMessage){
        // Skips the popup when the activity is already finishing, since a dialog cannot be shown
        // over a closing window.
        if(!isFinishing()){
            final CustomAnimatedPopUp customPopUp = CustomAnimatedPopUp.createCustomAnimatedPopup(SplashScreen.this,
                    PopUpEnums.PickPhoto);
            customPopUp.initErrorMessage(ErrorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the popup also ends the splash screen, so the app does not continue
                    // from here.
                    customPopUp.cancel();
                    SplashScreen.this.finish();
                }
            });
            customPopUp.show();
        }
    }

    //********************************************************************//
    //**************************  INNER CLASSES  *************************//
    //********************************************************************//
    private class LoginTask extends AsyncTask<Void, Void, Object>{

        /**
         * Facebook access token that doInBackground sends to postLogin.
         */
        private String token;

        public LoginTask(String token) {
            this.token = token;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The result is the LoginResponse on success or the caught exception, so onPostExecute
            // can branch on its type on the main thread.
            Object result = null;

            try {
                result = ServiceApi.getInstance().postLogin(token);
            } catch (Exception e) {
                result = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if(result instanceof Exception){
                // Removing the saved token makes the next launch skip the Facebook restore and
                // load products as a guest.
                PublicMethods.removeFieldSharedPreferences(SplashScreen.this, PublicMethods.SP_Facebook_Token);
                PublicMethods.removeFieldSharedPreferences(SplashScreen.this, PublicMethods.SP_Facebook_Expire);

                // Resets login state in the app singleton and closes the Facebook session, so the
                // products request below runs without a customer id.
                ShoppyApplication.getInstance().getUserState().setUserAuthenticated(false);
                ShoppyApplication.getInstance().stopApplicationServicesNeedLogin();
                ShoppyApplication.getInstance().getUserState().cleanUserData();

                Session.getActiveSession().closeAndClearTokenInformation();
            }else if(result instanceof LoginResponse){
                LoginResponse loginResponse = (LoginResponse)result;

                ShoppyApplication.getInstance().getUserState().getUserData().setLoginResponse(loginResponse);
                ShoppyApplication.getInstance().getUserState().setUserAuthenticated(true);
                // Runs before startApplicationServices, so GetProductsTask already sees the user
                // as authenticated and sends the customer id.
                ShoppyApplication.getInstance().startApplicationServicesNeedLogin();
            }

            // Runs after both outcomes, and for any other result type, so the splash always goes
            // on to load products.
            startApplicationServices();
        }
    }

    /**
     * GetProductsTask loads the first page of products in background
     */
    private class GetProductsTask extends AsyncTask<Void, Void, Object>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result = null;
            // Stays null for guests and is set only when the login has succeeded.
            String customerId = null;

            if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
                customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
            }

            int waitingForLocationCount = 0;
            // Waits up to 40 rounds of 200 ms, about 8 seconds. The post-increment compares the
            // old count, so the loop sleeps at most 40 times, and the request goes ahead
            // afterwards even if the location is still not ready.
            while(!LocationUtil.isLocationReady() && (waitingForLocationCount++ < 40)){
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }

            // Triggers onProgressUpdate on the main thread, which shows the loading text before
            // the request starts.
            publishProgress();

            try {
                result = ServiceApi.getInstance().getProductsRequest(customerId,
                        LocationUtil.getLocation().getLatitude(), LocationUtil.getLocation().getLongitude(),
                        "1", "10", null);
            } catch (Exception e) {
                // Returned as the result so onPostExecute can show the error popup on the main
                // thread.
                result = e;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            splashInfo.setText(getString(R.string.get_product_info));
        }

        @Override
        protected void onPostExecute(Object result) {

            // The error popup replaces navigation. isProductsTaskEnd stays false, so the delayed
            // animation task will not open MainView either.
            if(result instanceof Exception){
                openErrorPopup(getString(R.string.an_error_occured));
            }else if(result instanceof GetProductsResponse){
                GetProductsResponse productsResponse = (GetProductsResponse)result;

                // A null or empty page counts as a failure, not as an empty catalogue, and shows
                // the no-products popup.
                if(productsResponse.getData() != null && productsResponse.getData().size() > 0){
                    // Save it in default products
                    ShoppyApplication.getInstance().getMainProductsData().newPage(productsResponse.getData());
                    isProductsTaskEnd = true;

                    // If the animation is still running, the delayed task opens MainView once it
                    // sees isProductsTaskEnd set.
                    if(isAnimationEnd){
                        // The animation has already finished, so this side navigates, passing the
                        // same extras as the delayed task.
                        Intent mainView = new Intent(SplashScreen.this, MainView.class);
                        if(getIntent().getParcelableExtra("notification") != null){
                            mainView.putExtra("notification", (Parcelable) getIntent().getParcelableExtra("notification"));
                        }

                        mainView.putExtra("SHOW_PRODUCTS_LOADING", true);
                        SplashScreen.this.startActivity(mainView);
                        SplashScreen.this.overridePendingTransition(R.anim.empty_anim, R.anim.splash_alpha_anim);
                        finish();

                    }
                }else{
                    openErrorPopup(getString(R.string.no_product_found));
                }
            }
        }
    }
}
