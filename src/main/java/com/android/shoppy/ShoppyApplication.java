/*
 * Application singleton that starts location tracking, analytics, GCM registration and the image
 * loader when the process starts. It then serves as the shared holder for user state, the first
 * products page, and the chat and notification services that need a login. Other code reaches it
 * through getInstance, which returns the instance stored during onCreate. The GCM id is first read
 * from shared preferences and then refreshed by a background task, and setGCMRegisterationId keeps
 * the field and the preference in step. The login-dependent services are started together after a
 * successful login, and cleanApplication tears down the chat service along with the cached
 * products and user data.
 */
package com.android.shoppy;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.ServiceHelpers.ChatService;
import com.android.shoppy.helpers.ServiceHelpers.NotificationService;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.helpers.settings.GoogleAnalyticsWrapper;
import com.android.shoppy.helpers.settings.ProductsData;
import com.android.shoppy.helpers.settings.UserState;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ShoppyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null to any caller that runs before that point.
     */
    private static ShoppyApplication me;

    private UserState userState;

    private ChatService chatService;

    private NotificationService notificationService;

    /**
     * Volatile because GCMRegistrationTask writes it from a worker thread while other code reads
     * it on the main thread.
     */
    private volatile String GCM_Registeration_ID = "";

    private String OSName = "";
    private String DeviceName = "";

    private ProductsData mainProductsData = new ProductsData();

    public static ShoppyApplication getInstance() {
        return me;
    }

    public UserState getUserState() {
        return userState;
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LocationUtil.startLocationService(this);
        GoogleAnalyticsWrapper.init(this);

        GCM_Registeration_ID = PublicMethods.readFromSharedPreferences(this, PublicMethods.SP_GCM_Token);
        startGCMRegistrationTask();

        OSName = "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")";
        DeviceName = android.os.Build.MODEL;
        me = this;
        // A fresh UserState for each process; login code later fills it and cleanApplication
        // empties it.
        userState = new UserState();

        initImageLoader(this);
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getOSName() {
        return OSName;
    }

    public void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // NORM_PRIORITY is 5, so the loader threads run at priority 3, below the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image URI in the memory cache.
        config.denyCacheImageMultipleSizesInMemory();
        // Disk cache files are named by the MD5 hash of the image URI.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO serves the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public boolean checkNetworkConnection(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline here.
        return netInfo != null && netInfo.isConnected();
    }

    public ProductsData getMainProductsData() {
        return mainProductsData;
    }

    public void setMainProductsData(ProductsData mainProductsData) {
        this.mainProductsData = mainProductsData;
    }

    class GCMRegistrationTask extends AsyncTask<Boolean, Void, Void>{
        @Override
        protected Void doInBackground(Boolean... params) {

            // Runs off the main thread. When no id is stored yet, register only starts the
            // registration and returns no id, so the field keeps its previous value.
            String regId = GCMRegistrar.getRegistrationId(getApplicationContext());

            if (regId.equals("")) {
                // regId is not available- start again the registration identifier
                GCMRegistrar.register(getApplicationContext(), Constants.SENDER_ID);
            }else{
                GCM_Registeration_ID = regId;
            }

            return null;
        }
    }

    private void startChatService() {
        // Stops any existing instance before creating a new one, so only one chat service is live
        // at a time.
        if(chatService!=null){
            chatService.stopService();
            chatService = null;
        }

        chatService = new ChatService();
    }

    private void stopChatService(){
        if(chatService!=null){
            chatService.stopService();
            chatService = null;
        }
    }

    public void reCallChatService(){
        if(chatService!=null){
            chatService.reCallService();
        }
    }

    public void registerChatService(ServiceStateListener listener){
        chatService.setChatServiceListener(listener);
    }

    public void unregisterChatService(){
        if(chatService != null){
            chatService.setChatServiceListener(null);
        }
    }

    public void startApplicationServicesNeedLogin(){
        // Called after a successful login; neither service is created in onCreate.
        ShoppyApplication.getInstance().startChatService();
        ShoppyApplication.getInstance().startNotificationService();
    }

    public void stopApplicationServicesNeedLogin(){
        ShoppyApplication.getInstance().stopChatService();
    }

    /**
     * Updates the in-memory id and persists it, so the next onCreate starts from this value.
     */
    public void setGCMRegisterationId(Context context, String gcmId){
        GCM_Registeration_ID = gcmId;
        PublicMethods.saveToSharedPreferences(context, PublicMethods.SP_GCM_Token, gcmId);
    }

    public String getGCMRegistrationId(){
        return GCM_Registeration_ID;
    }

    public void startGCMRegistrationTask(){
        new GCMRegistrationTask().execute();
    }

    public void cleanApplication(){
        // Resets state held by this singleton: cached products, user data and the chat service.
        mainProductsData.clearProducts();
        userState.cleanUserData();
        stopChatService();
    }

    public void startNotificationService(){
        // Reuses an existing instance, so repeated calls restart the same service instead of
        // creating another.
        if(notificationService == null){
            notificationService = new NotificationService();
        }

        notificationService.startService();
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }
}
