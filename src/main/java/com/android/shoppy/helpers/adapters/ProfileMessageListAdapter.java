/*
 * Feeds a ListView with the user's chat threads from messageList, one row per Chat, showing an
 * unread dot, the message text, the partner's name and images. An edit-mode flag, flipped by
 * changeEditState, makes getView slide each row's panel left to expose a delete control, and row
 * taps then stop opening chats. Outside edit mode a row tap marks the chat read locally, starts
 * ReadMessageTask to report it to ServiceApi, and opens a MessageFragment through the activity.
 * Rows whose sender or receiver id is "-1" are never slid open.
 */
package com.android.shoppy.helpers.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.enums.MessageAnimationState;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.listeners.GestureListener;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.fragment.MessageFragment;
import com.android.shoppy.view.fragment.ProfileFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Extends ArrayAdapter<String> only for the row plumbing; the base class is given no items here,
 * so every count and row comes from messageList instead.
 */
public class ProfileMessageListAdapter extends ArrayAdapter<String> {


    private LayoutInflater inflater;

    /**
     * Backing rows; getView indexes it by position, and getCount reads its size directly, so the
     * two always agree.
     */
    private ArrayList<Chat> messageList = new ArrayList<Chat>();
    /**
     * When true, rows show the delete control and ignore taps on the panel; read by getView and
     * animateDeleteButton.
     */
    private boolean isEditActive = false;

    /**
     * Used for inflating rows, building the delete pop-up, reading strings and pushing
     * MessageFragment.
     */
    private BaseFragmentActivity activity;
    //List View Adapter


    public ProfileMessageListAdapter(BaseFragmentActivity activity) {
        // The base class gets the application context, but rows are inflated with the activity's
        // inflater below, so they keep the activity theme.
        super(activity.getApplicationContext(), R.layout.profile_message_list_item);
        inflater = activity.getLayoutInflater();
        this.activity = activity;

    }

    public boolean isEditActive() {
        return isEditActive;
    }
    /**
     * Flips edit mode; rows pick up the change only when getView runs again, for example after
     * notifyDataSetChanged.
     */
    public void changeEditState() {
        if (isEditActive)
            isEditActive = false;
        else
            isEditActive = true;
    }


    /**
     * A non-null list is kept by reference, so later changes the caller makes show up here. A null
     * list empties the current list in place, which also empties a list handed over by an earlier
     * call. No refresh is triggered.
     */
    public void setAdapterData(ArrayList<Chat> list) {
        if (list != null)
            messageList = list;
        else
            messageList.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Chat> getAdapterData() {
        return messageList;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row keeps its holder in the tag set at the end of this method, so the id
        // lookups happen once per inflated row.
        if (convertView == null) {
            // Create the viewHolder
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.profile_message_list_item, parent, false);
            viewHolder.basePanel = (RelativeLayout)convertView.findViewById(R.id.basePanel);

            viewHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
            viewHolder.messageInfo = (TextView) convertView.findViewById(R.id.messageInfo);
            viewHolder.ownerImage = (ImageView) convertView.findViewById(R.id.ownerImage);
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
            viewHolder.productImage = (ImageView) convertView.findViewById(R.id.productImage);
            viewHolder.unreadImage = (ImageView) convertView.findViewById(R.id.unreadImage);

        } else {
            // The viewHolder already exists, just fetch it
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Shows the unread dot only for incoming messages: the sender is not the signed-in
        // customer and the chat is not yet read. A message the user sent never shows it, read or
        // not.
        if (//Check from id
                !ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId().equals(messageList.get(position).getFromId())
                        &&
                        !messageList.get(position).isReaded()) {
            viewHolder.unreadImage.setVisibility(View.VISIBLE);
        } else
            viewHolder.unreadImage.setVisibility(View.GONE);

        //set animation state of layout
        animateDeleteButton(viewHolder, position);

        //set message info
        viewHolder.messageInfo.setText(messageList.get(position).getText());

        //set owner name
        viewHolder.ownerName.setText(messageList.get(position).getToName() + " " + messageList.get(position).getToSurName());

        // Customer-service rows hide the product image with INVISIBLE rather than GONE, so the row
        // layout keeps its spacing.
        if (isCustomerService(position))
            viewHolder.productImage.setVisibility(View.INVISIBLE);
        else {
            //Load product image
            viewHolder.productImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(messageList.get(position).getProductImage(),
                    viewHolder.productImage,
                    ImageOptions.getDisplayOptions(position));
        }

        //Load owner image
        ImageLoader.getInstance().displayImage(
                        messageList.get(position).getToImage(),
                viewHolder.ownerImage,
                ImageOptions.getDisplayOptions(position));
        // In edit mode the delete text gets a confirm dialog and the panel stops taking taps;
        // otherwise the panel opens the chat and delete is disabled. Both branches reset both
        // listeners because a recycled row keeps the listeners from its previous use.
        if (isEditActive) {
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CustomAnimatedPopUp removeDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(
                            activity,
                            PopUpEnums.YesNo
                    );

                    removeDialog.initYesNoDialog(activity.getString(R.string.sure_to_remove_message),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeDialog.dismiss();
                                    // Removes by the position captured when this row was bound,
                                    // then notifyDataSetChanged rebinds every visible row. Only
                                    // the in-memory list changes here.
                                    messageList.remove(position);
                                    notifyDataSetChanged();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeDialog.dismiss();
                                }
                            });
                    removeDialog.show();
                }
            });
            //set user can't cllect to item
            viewHolder.basePanel.setOnClickListener(null);
            viewHolder.basePanel.setClickable(false);
        } else {
            // A fresh listener per bind carries this row's dot view and position.
            MessageDetailClickListener messageDetailClickListener = new MessageDetailClickListener(viewHolder.unreadImage,position);

            viewHolder.basePanel.setOnClickListener(messageDetailClickListener);
            viewHolder.deleteText.setOnClickListener(null);
            viewHolder.basePanel.setClickable(true);
        }
        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Slides a row's panel between closed (offset 0) and open (shifted left by 20% of the parent's
     * width, e.g. 200 px in a 1000 px wide list) over 300 ms. The holder's messageAnimationState
     * follows the view, not the data row, so a recycled view that was open is animated back when
     * bound to a row that should be closed. No animation runs when the state already matches.
     */
    private void animateDeleteButton(ViewHolder holder, int position) {
        // Customer-service rows never stay open, whatever the edit mode.
        if (isCustomerService(position)) {
            if (holder.messageAnimationState == MessageAnimationState.Open) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                mAnimation.setDuration(300);
                mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                // fillAfter keeps the panel at the end offset once the animation finishes; without
                // it the panel would snap back to its layout position.
                mAnimation.setFillAfter(true);
                holder.basePanel.startAnimation(mAnimation);
                holder.messageAnimationState = MessageAnimationState.Close;
            }
        } else {
            if (isEditActive && holder.messageAnimationState == MessageAnimationState.Close) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                mAnimation.setDuration(300);
                mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                mAnimation.setFillAfter(true);
                holder.basePanel.startAnimation(mAnimation);
                holder.messageAnimationState = MessageAnimationState.Open;
            } else if (!isEditActive && holder.messageAnimationState == MessageAnimationState.Open) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                mAnimation.setDuration(300);
                mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                mAnimation.setFillAfter(true);
                holder.basePanel.startAnimation(mAnimation);
                holder.messageAnimationState = MessageAnimationState.Close;
            }
        }
    }

    /**
     * A chat counts as customer service when either party's id is the string "-1". getFromId must
     * be non-null, and getToId too whenever the sender id is not "-1".
     */
    private boolean isCustomerService(int position) {
        return messageList.get(position).getFromId().equals("-1") ||
                messageList.get(position).getToId().equals("-1");
    }

    /**
     * Bound to one row's unread dot and position at bind time.
     */
    private class MessageDetailClickListener implements View.OnClickListener {
        private ImageView notifyIcon;
        private int position;

        public MessageDetailClickListener(ImageView notifyIcon, int position) {
            this.notifyIcon = notifyIcon;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Reports the read state only the first time; the flag is set locally right after, so
            // repeat taps send nothing.
            if (!messageList.get(position).isReaded()) {
                new ReadMessageTask(messageList.get(position).getId()).execute();
            }

            // Marked read at once, before the background call finishes, so the dot hides
            // immediately even if the service call later fails.
            messageList.get(position).setReaded(true);
            notifyIcon.setVisibility(View.GONE);

            MessageFragment messageFragment = new MessageFragment();
            messageFragment.setChatData(messageList.get(position));
            activity.startFragment(messageFragment, false, true);

        }
    }

    /**
     * Sends the read mark off the main thread, then refreshes the notification icons of
     * ProfileFragment and MainView back on the main thread.
     */
    private class ReadMessageTask extends AsyncTask<Void, Void, Void> {
        private String id;

        public ReadMessageTask(String id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ServiceApi.getInstance().readMessage(id);
            } catch (Exception e) {
                // Failures are only printed; onPostExecute still runs and refreshes the icons.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Either static instance may be null when that screen is not alive, so each one is
            // checked.
            if (ProfileFragment.getInstance() != null)
                ProfileFragment.getInstance().setNotifyIconState();
            if (MainView.getInstance() != null)
                MainView.getInstance().setNotifyIconState();
        }


    }

    /**
     * Per-row view cache stored in the row's tag; messageAnimationState starts at Close, matching
     * a panel with no offset.
     */
    private static class ViewHolder {
        public RelativeLayout basePanel;
        public TextView deleteText;
        public TextView messageInfo;
        public ImageView ownerImage;
        public TextView ownerName;
        public ImageView productImage;
        public ImageView unreadImage;
        public MessageAnimationState messageAnimationState = MessageAnimationState.Close;
    }

    /**
     * Swipe handler that opens and closes a panel with the same 20% offset, tracking its own
     * stateOpen flag. Its animations do not set fillAfter, so the panel returns to its layout
     * position once each animation ends.
     */
    private GestureListener gestureListener = new GestureListener() {
        private boolean stateOpen = false;
        private ViewHolder viewHolder;

        @Override
        public void onRightToLeftSwipe() {
            if (!stateOpen) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                mAnimation.setDuration(300);
                mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                viewHolder.basePanel.startAnimation(mAnimation);
                stateOpen = true;
            }
        }

        @Override
        public void onLeftToRightSwipe() {
            if (stateOpen) {
                TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.2f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
                mAnimation.setDuration(300);
                mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                viewHolder.basePanel.startAnimation(mAnimation);
                stateOpen = false;
            }
        }

        @Override
        public void onClick() {

        }
    };
}
