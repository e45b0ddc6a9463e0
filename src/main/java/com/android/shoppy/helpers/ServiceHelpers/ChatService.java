/*
 * Polls the current user's chat list every minute while the user is authenticated, starting as
 * soon as the object is built. Each Timer tick is handed to the main thread. There an AsyncTask
 * asks ServiceApi for the logged-in customer's chats and refreshes the stored chats on success. It
 * then calls the listener and refreshes the notify icons in ProfileFragment and MainView when
 * those exist. reCallService restarts the schedule, and stopService cancels it and detaches the
 * listener.
 */
package com.android.shoppy.helpers.ServiceHelpers;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetAllChatResponse;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.ProfileFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ChatService {
    private Timer timer;
    private ServiceStateListener chatServiceListener;

    public ServiceStateListener getChatServiceListener() {
        return chatServiceListener;
    }

    public void setChatServiceListener(ServiceStateListener chatServiceListener) {
        this.chatServiceListener = chatServiceListener;
    }

    public Timer getTimer() {
        return timer;
    }

    public void reCallService() {
        scheduleChatServiceCall();
    }

    /**
     * Building an instance starts polling at once. Each task reads the listener when it starts and
     * when it ends, so a listener set just after construction still receives those callbacks.
     */
    public ChatService() {
        scheduleChatServiceCall();
    }

    /**
     * Only the timer and listener are cleared. A task already running still updates the stored
     * chats and the icons.
     */
    public void stopService() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        chatServiceListener = null;
    }

    /**
     * Cancelling the old timer first keeps a single schedule alive. The first tick comes after 100
     * ms, then one every 60000 ms.
     */
    private void scheduleChatServiceCall() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @TargetApi(11)
            @Override
            public void run() {

                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    // Started on the main thread, where the task reports to the listener.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new ChatServiceTask().execute();
                        }
                    });
                }

            }
        }, 100, 60000);
    }

    private class ChatServiceTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {

            if (chatServiceListener != null) {
                chatServiceListener.onServiceStarted();
            }

        }

        @Override
        protected Object doInBackground(Void... params) {

            Object responseObject = null;
            try {
                // The customer id is read on the background thread when the tick runs, so it
                // follows whichever user is logged in at that moment.
                responseObject =
                        ServiceApi.getInstance()
                                .getAllChat(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(), "0", "10");
            } catch (Exception ex) {
                // Exceptions become the result and take the failure branch below.
                responseObject = ex;
            }
            return responseObject;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Chats are reset and refilled from the response only when the call succeeds; a failed
            // poll keeps them.
            if (result instanceof GetAllChatResponse) {
                GetAllChatResponse data = (GetAllChatResponse) result;

                ShoppyApplication.getInstance().getUserState().initUserChats();
                ShoppyApplication.getInstance().getUserState().updateUserChats(data.getData());

                if (chatServiceListener != null) {
                    chatServiceListener.onServiceFinished(data);
                }

            } else {
                if (chatServiceListener != null) {
                    chatServiceListener.onServiceFailed();
                }
            }

            // Notify icons are refreshed on every result, failures included, after
            // the chats are updated so that the dots match them.
            if (ProfileFragment.getInstance() != null) {
                ProfileFragment.getInstance().setNotifyIconState();
            }

            if (MainView.getInstance() != null) {
                MainView.getInstance().setNotifyIconState();
            }

        }
    }
}
