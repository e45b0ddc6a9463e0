/*
 * Builds modal dialogs of several kinds from one class. The factory picks a window style from the
 * popup type, and the caller then runs one init method to set the layout, window size and
 * listeners before show(). Most kinds use a dimmed, centered window. The login and product-loading
 * kinds instead paint a blurred snapshot of the host activity's baseView as the window background.
 * The login kind opens a Facebook read session when needed, then runs a LoginTask that posts the
 * token to ServiceApi and updates the application's user state.
 */
package com.android.shoppy.view.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.BlurBuilder;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.LoginResultListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.LoginResponse;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Custom popup dialog with several content types.
 */
public class CustomAnimatedPopUp extends Dialog {

    /**
     * Fixed at construction. It picks the window style in the factory, full-screen or content
     * height in initPreferences, and whether back is ignored in onBackPressed.
     */
    private PopUpEnums type;
    /**
     * Host activity. It supplies the baseView snapshot, shared preferences and string resources,
     * and it owns nested popups and the progress dialog.
     */
    private Activity context;
    /**
     * Set only by initTuturialPopUp. onBackPressed calls it with a null view after the dialog
     * closes, so back runs the same action as the start button.
     */
    private View.OnClickListener backPressed;

    /**
     * One static background thread shared by every instance; the delayed dismiss task from
     * initProductLoadingDialog runs on it.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Static method to create a CustomAnimatedPopup view.
     *
     * @param type Type of popup (ErrorMessage, Tutorial, etc.)
     * @return CustomAnimatedPopUp
     */
    public static CustomAnimatedPopUp createCustomAnimatedPopup(Activity context, PopUpEnums type) {

        // Login gets PopUpStyle2. Every other type gets PopUpStyle, including a null type, because
        // null never equals Login.
        if (type == PopUpEnums.Login)
            return new CustomAnimatedPopUp(context, type, R.style.PopUpStyle2);
        else
            return new CustomAnimatedPopUp(context, type, R.style.PopUpStyle);
    }

    /**
     * Constructor
     *
     * @param type Type of popup
     */
    public CustomAnimatedPopUp(Activity context, PopUpEnums type, int style) {
        super(context, style);
        this.type = type;
        this.context = context;
        // Done in the constructor because the no-title feature has to be requested before any init
        // method calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Initializing preferences about the popupView
     */
    private void initPreferences() {
        Window window = getWindow();

        // Tutorial and NoInternet fill the whole screen. Every other type takes the full width but
        // only the height of its content.
        if (type == PopUpEnums.Tutorial || type == PopUpEnums.NoInternet)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        else
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);
        // Changes the live window attributes, so the activity behind is dimmed by 70 percent.
        window.getAttributes().dimAmount = 0.70f;
        // Only buttons or back can close the dialog; a tap outside it does nothing.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Initializing full screen preferences with a blurred background
     */
    private void initLoginPreferences() {
        // The host activity must contain a view with id baseView. That view is handed to
        // BlurBuilder.blur, and the returned bitmap becomes the window background.
        View content = context.findViewById(R.id.baseView);

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        // The snapshot is taken when the init method runs, so the background shows the screen as
        // it was at that moment, not later changes.
        Bitmap image = BlurBuilder.blur(content);
        window.setBackgroundDrawable(new BitmapDrawable(context.getResources(), image));
        setCanceledOnTouchOutside(false);
    }

    /**
     * Initialize error message view
     *
     * @param message                Dialog message content
     * @param okButtonClickListener Button click listener
     */
    public void initErrorMessage(String message, View.OnClickListener okButtonClickListener) {
        // The content must be set first so the findViewById calls below can find the layout's
        // children.
        setContentView(R.layout.popup_error_message);
        initPreferences();

        CustomTextView messageText = (CustomTextView) findViewById(R.id.messageText);
        TextView okButton = (TextView) findViewById(R.id.okButton);
        // The listener comes from the caller and the dialog does not close itself. The listener
        // must call dismiss, as the error popup in LoginTask does.
        okButton.setOnClickListener(okButtonClickListener);
        messageText.setText(message);
    }

    /**
     * Initialize success message view
     *
     * @param message                Dialog message content
     * @param okButtonClickListener Button click listener
     */
    public void initSuccessMessage(String message, View.OnClickListener okButtonClickListener) {
        // Same flow as initErrorMessage, with the success layout.
        setContentView(R.layout.popup_success_message);
        initPreferences();

        CustomTextView messageText = (CustomTextView) findViewById(R.id.messageText);
        TextView okButton = (TextView) findViewById(R.id.okButton);
        okButton.setOnClickListener(okButtonClickListener);
        messageText.setText(message);
    }

    /**
     * Initialize no internet connection message view
     */
    public void initNoInternetConnection() {
        // No buttons are wired, a tap outside does nothing, and onBackPressed ignores back for
        // NoInternet. The dialog stays until other code dismisses it.
        setContentView(R.layout.popup_no_internet_connection);
        initPreferences();
    }

    /**
     * Initialize yes no dialog view
     *
     * @param message                Dialog message content
     * @param yesButtonClickListener Button click listener
     * @param noButtonClickListener  Button click listener
     */
    public void initYesNoDialog(String message, View.OnClickListener yesButtonClickListener,
                                View.OnClickListener noButtonClickListener) {
        // Both listeners come from the caller, and neither button closes the dialog on its own.
        setContentView(R.layout.yes_no_dialog);
        initPreferences();

        TextView messageText = (TextView) findViewById(R.id.messageText);
        TextView yesButton = (TextView) findViewById(R.id.yesButton);
        TextView noButton = (TextView) findViewById(R.id.noButton);

        yesButton.setOnClickListener(yesButtonClickListener);
        noButton.setOnClickListener(noButtonClickListener);
        messageText.setText(message);
    }

    /**
     * Initialize products loading dialog, dismissed automatically after two seconds.
     */
    public void initProductLoadingDialog() {
        // Uses the same blurred full-screen window as the login dialog.
        setContentView(R.layout.popup_products_loading);
        initLoginPreferences();

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // If the dialog was already closed before the delay ran out, the task does
                // nothing.
                if (isShowing())
                    dismiss();
            }
        };
        // The delay is counted from this init call, not from show(). If show comes one second
        // later, the dialog is visible for only about one second.
        worker.schedule(task, 2, TimeUnit.SECONDS);
    }

    /**
     * Initialize tutorialView view
     *
     * @param startButtonClickListener Button click listener
     */
    public void initTuturialPopUp(View.OnClickListener startButtonClickListener) {
        // The Tutorial type makes initPreferences below size this window to the full screen.
        setContentView(R.layout.tutorial_view);

        CustomButton sendButton = (CustomButton) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(startButtonClickListener);

        initPreferences();
        // Back then behaves like the start button (see onBackPressed).
        backPressed = startButtonClickListener;
    }

    /**
     * Initialize agreement view
     *
     * @param type 1 for the privacy page, otherwise the contract page
     */
    public void initAgreementPopUp(int type) {
        // The Agreement type gets a dimmed window as tall as its content, from initPreferences.
        setContentView(R.layout.agreement_view);

        ImageView dismissButton = (ImageView) findViewById(R.id.dismissButton);
        WebView agreementWebView = (WebView) findViewById(R.id.agreementWebView);

        // Only this icon closes the window, apart from back.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Any value other than 1 loads the contract page. The span handlers below pass 1 for
        // privacy and 2 for contract.
        if (type == 1)
            agreementWebView.loadUrl("http://shopapp.example/privacy");
        else
            agreementWebView.loadUrl("http://shopapp.example/contract");

        initPreferences();
    }

    /**
     * Initialize login dialog view
     *
     * @param listener login result listener
     * @param activity base fragment activity
     */
    public void initLoginDialog(final LoginResultListener listener, final BaseFragmentActivity activity) {
        // Blurred full-screen window with the login layout.
        setContentView(R.layout.login_dialog);
        initLoginPreferences();

        CustomButton loginButton = (CustomButton) findViewById(R.id.loginButton);
        final CheckBox userAgreement = (CheckBox) findViewById(R.id.userAgreement1);

        // A language code of exactly "tr" picks the Turkish span offsets; every other locale uses
        // the English ones. The agreementText of each locale must be long enough for its offsets.
        if (Locale.getDefault().getLanguage().equals("tr"))
            setTRAgreementSpannables();
        else
            setENAgreementSpannables();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the agreement box is unchecked, only errorText is shown and no login starts.
                if (userAgreement.isChecked()) {
                    // A new Facebook session is opened when there is no active session, it is not
                    // open, or its token is null or empty. Otherwise the existing token goes
                    // straight to LoginTask.
                    if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened() ||
                            Session.getActiveSession().getAccessToken() == null || Session.getActiveSession().getAccessToken().equals("")) {
                        ArrayList<String> permissions = new ArrayList<>();
                        permissions.add("public_profile");
                        permissions.add("email");

                        // Because allowLoginUI is true, openActiveSession always builds and opens
                        // a session here.
                        openActiveSession(activity, true, permissions, new Session.StatusCallback() {
                            @Override
                            public void call(
                                    Session session,
                                    SessionState sessionState,
                                    Exception e) {
                                // Only an opened state continues. It saves the token and the
                                // expiry (epoch milliseconds as a string), then posts the token
                                // through LoginTask.
                                if (session != null && sessionState.isOpened()) {
                                    PublicMethods.saveToSharedPreferences(context, PublicMethods.SP_Facebook_Token, session.getAccessToken());
                                    PublicMethods.saveToSharedPreferences(context, PublicMethods.SP_Facebook_Expire, session.getExpirationDate().getTime() + "");

                                    new LoginTask(listener, session.getAccessToken()).execute();
                                }
                            }
                        });
                    } else {
                        new LoginTask(listener, Session.getActiveSession().getAccessToken()).execute();
                    }
                } else {
                    // The error stays visible; ticking the box does not hide it again.
                    TextView errorText = (TextView) findViewById(R.id.errorText);
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /***
     * Adding agreement links to the turkish agreement text
     */
    private void setTRAgreementSpannables() {
        // The character ranges 0–20 and 24–43 of the layout text each get a blue color and a
        // clickable span. These open the agreement popup with 1 (privacy) and 2 (contract).
        // setSpan throws if the text is shorter than an end offset.
        TextView agreementText = (TextView) findViewById(R.id.agreementText);
        Spannable wordToSpan = new SpannableString(agreementText.getText().toString());
        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomAnimatedPopUp agreementPopup = CustomAnimatedPopUp.createCustomAnimatedPopup(context, PopUpEnums.Agreement);
                agreementPopup.initAgreementPopUp(1);
                agreementPopup.show();
            }
        }, 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 24, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomAnimatedPopUp agreementPopup = CustomAnimatedPopUp.createCustomAnimatedPopup(context, PopUpEnums.Agreement);
                agreementPopup.initAgreementPopUp(2);
                agreementPopup.show();
            }
        }, 24, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(wordToSpan);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan onClick
        // handlers.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /***
     * Adding agreement links to the english agreement text
     */
    private void setENAgreementSpannables() {
        // Same scheme as the Turkish version, with the ranges 16–30 for privacy and 35–49 for
        // contract in the English text.
        TextView agreementText = (TextView) findViewById(R.id.agreementText);
        Spannable wordToSpan = new SpannableString(agreementText.getText().toString());
        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 16, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomAnimatedPopUp agreementPopup = CustomAnimatedPopUp.createCustomAnimatedPopup(context, PopUpEnums.Agreement);
                agreementPopup.initAgreementPopUp(1);
                agreementPopup.show();
            }
        }, 16, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 35, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CustomAnimatedPopUp agreementPopup = CustomAnimatedPopUp.createCustomAnimatedPopup(context, PopUpEnums.Agreement);
                agreementPopup.initAgreementPopUp(2);
                agreementPopup.show();
            }
        }, 35, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(wordToSpan);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opening active session for facebook login.
     */
    private static Session openActiveSession(Activity activity, boolean allowLoginUI, List permissions, Session.StatusCallback callback) {
        // Builds a fresh session on every call. The session is made active and opened for read
        // only when it loaded a cached token or UI is allowed; otherwise the method returns null
        // and leaves the active session as it was.
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);

        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(openRequest);
            return session;
        }
        return null;
    }

    /**
     * Login Async Task
     */
    private class LoginTask extends AsyncTask<Void, Void, Object> {

        /**
         * The listener is notified only on success. The token is the Facebook access token that is
         * posted to the service.
         */
        private LoginResultListener listener;
        private String token;

        public LoginTask(LoginResultListener listener, String token) {
            this.listener = listener;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request and replaces any progress dialog already
            // showing.
            CustomProgressBar.showDialog(context);
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // The exception is returned instead of thrown, so onPostExecute can tell failure
                // from success by the result's type.
                return ServiceApi.getInstance().postLogin(token);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object param) {
            CustomProgressBar.dismissDialog();

            // On failure the saved token and expiry are removed, the user is marked
            // unauthenticated, login-only services stop, user data is cleared, the Facebook
            // session is closed and an error popup is shown. The login dialog stays open. A result
            // that is neither type, such as null, only hides the progress.
            if (param instanceof Exception) {
                PublicMethods.removeFieldSharedPreferences(context, PublicMethods.SP_Facebook_Token);
                PublicMethods.removeFieldSharedPreferences(context, PublicMethods.SP_Facebook_Expire);
                ShoppyApplication.getInstance().getUserState().setUserAuthenticated(false);
                ShoppyApplication.getInstance().stopApplicationServicesNeedLogin();
                ShoppyApplication.getInstance().getUserState().cleanUserData();
                Session.getActiveSession().closeAndClearTokenInformation();

                final CustomAnimatedPopUp errorPopUp = CustomAnimatedPopUp.createCustomAnimatedPopup(context, PopUpEnums.ErrorMessage);
                errorPopUp.initErrorMessage(context.getString(R.string.an_error_occured), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorPopUp.dismiss();
                    }
                });
                errorPopUp.show();
            } else if (param instanceof LoginResponse) {
                // On success the response is stored, the user is marked authenticated and
                // login-only services start. Then this dialog closes before the listener is told.
                LoginResponse result = (LoginResponse) param;
                ShoppyApplication.getInstance().getUserState().getUserData().setLoginResponse(result);
                ShoppyApplication.getInstance().getUserState().setUserAuthenticated(true);
                ShoppyApplication.getInstance().startApplicationServicesNeedLogin();
                dismiss();
                this.listener.onSuccess();

                // Refreshes the notification icon on each of these two screens that currently has
                // an instance.
                if (ProfileFragment.getInstance() != null)
                    ProfileFragment.getInstance().setNotifyIconState();

                if (MainView.getInstance() != null)
                    MainView.getInstance().setNotifyIconState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // NoInternet ignores back completely. Other types close as usual and then run backPressed
        // if the tutorial set it.
        if (type != PopUpEnums.NoInternet) {
            super.onBackPressed();

            if (backPressed != null)
                backPressed.onClick(null);
        }
    }
}
