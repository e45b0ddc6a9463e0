/*
 * Fetches notifications once per startService call with an AsyncTask and stores them in the user
 * state. A non-empty response replaces the stored notification messages and is passed to the
 * listener. An exception leads to onServiceFailed.
 */
package com.android.shoppy.helpers.ServiceHelpers;

import android.os.AsyncTask;

import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.listeners.ServiceStateListener;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.GetNotificationsResponse;

public class NotificationService {
    private ServiceStateListener notificationServiceListener;

    public NotificationService() {

    }

    /**
     * The listener is cleared before the task starts. To hear about this fetch, a listener must be
     * registered after startService and before the task finishes.
     */
    public void startService() {
        notificationServiceListener = null;
        new GetNotificationsTask().execute();
    }

    public void registerService(ServiceStateListener listener) {
        notificationServiceListener = listener;
    }

    public void unRegisterService() {
        notificationServiceListener = null;
    }

    public class GetNotificationsTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            // Exceptions from ServiceApi are returned instead of thrown, so onPostExecute tells
            // success from failure by the result's type.
            Object resultObject;
            try {
                resultObject = ServiceApi.getInstance().getNotifications();
            } catch (Exception e) {
                resultObject = e;
            }
            return resultObject;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (o instanceof GetNotificationsResponse) {
                GetNotificationsResponse response = (GetNotificationsResponse) o;

                // A null or empty list leaves the stored messages unchanged and notifies no one.
                // A failed call reports onServiceFailed.
                if (response.getData() != null && response.getData().size() > 0) {
                    ShoppyApplication.getInstance().getUserState().setNotificationMessages(response.getData());

                    if (notificationServiceListener != null) {
                        notificationServiceListener.onServiceFinished(response.getData());
                    }
                }
            } else if (notificationServiceListener != null) {
                notificationServiceListener.onServiceFailed();
            }

        }
    }
}
