/*
 * Polls the chat detail of one message every five seconds while a user is authenticated. Each
 * Timer tick is handed to the main thread. There an AsyncTask asks ServiceApi for the detail and
 * reports to the listener: onServiceStarted before the call, then onServiceFinished with the
 * response or onServiceFailed. startService and reCallService behave the same way, and stopService
 * cancels polling and detaches the listener.
 */
package com.android.shoppy.helpers.ServiceHelpers;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetChatDetailResponse;

import java.util.Timer;
import java.util.TimerTask;

public class ChatDetailService {
    private Timer timer;
    private ServiceStateListener chatDetailServiceListener;
    private String messageId;

    public ServiceStateListener getChatServiceListener() {
        return chatDetailServiceListener;
    }

    public void setChatServiceListener(ServiceStateListener chatDetailServiceListener) {
        this.chatDetailServiceListener = chatDetailServiceListener;
    }

    public Timer getTimer() {
        return timer;
    }

    public void reCallService(final String messageId) {
        this.messageId = messageId;
        scheduleChatDetailServiceCall();
    }

    /**
     * The id is kept in a field that every later tick reads, so calling again with another id
     * switches the polled chat.
     */
    public void startService(final String messageId) {
        this.messageId = messageId;
        scheduleChatDetailServiceCall();
    }

    /**
     * Without a listener, a task already in flight finishes without calling back.
     */
    public void stopService() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        chatDetailServiceListener = null;
    }

    /**
     * Cancelling any earlier timer first keeps a single schedule polling. The first tick runs
     * after 50 ms, then one runs every 5000 ms.
     */
    private void scheduleChatDetailServiceCall() {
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
                            new ChatDetailServiceTask().execute();
                        }
                    });
                }

            }
        }, 50, 5000);
    }

    private class ChatDetailServiceTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {

            if (chatDetailServiceListener != null) {
                chatDetailServiceListener.onServiceStarted();
            }

        }

        @Override
        protected Object doInBackground(Void... params) {

            Object responseObject = null;
            try {
                responseObject = ServiceApi.getInstance().getChatDetail(messageId, "0", "10");
            } catch (Exception ex) {
                // Exceptions are returned as the result rather than thrown, so onPostExecute sends
                // them to onServiceFailed.
                responseObject = ex;
            }

            return responseObject;
        }

        @Override
        protected void onPostExecute(Object result) {

            // initUserChats is called on every result, success or failure, before the listener
            // hears of it.
            ShoppyApplication.getInstance().getUserState().initUserChats();

            if (result instanceof GetChatDetailResponse) {
                if (chatDetailServiceListener != null) {
                    chatDetailServiceListener.onServiceFinished(result);
                }

            } else {
                if (chatDetailServiceListener != null) {
                    chatDetailServiceListener.onServiceFailed();
                }
            }
        }
    }
}
