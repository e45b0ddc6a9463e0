/*
 * Backs a message list that mixes real messages with placeholders, which are marked by
 * isLoadingData and identified by a loading id. setAdapterData replaces the messages and keeps the
 * placeholders in place. addDataWithLoading swaps a placeholder for its message, and removeLoading
 * drops a placeholder. getView picks a layout by sender and shows a date header whenever the day
 * changes from the row above.
 */
package com.android.shoppy.helpers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.service.call.Message;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.tajchert.sample.DotsTextView;

public class MessageListAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private ArrayList<Message> adapterData;

    public MessageListAdapter(BaseFragmentActivity activity) {
        super(activity.getApplicationContext(), R.layout.message_left_list_item);
        adapterData = new ArrayList<Message>();
        inflater = activity.getLayoutInflater();
    }

    /**
     * The caller's list is reversed in place, then copied. Each old placeholder is put back at its
     * former index, or appended if that index lies past the end. Example: old rows [A, B, P] with
     * placeholder P at index 2 and four reversed items r0 to r3 give [r0, r1, P, r2, r3]. With one
     * item, 2 > 1, so P is appended, giving [r0, P]. A null list leaves the data unchanged.
     */
    public void setAdapterData(List<Message> dataList) {

        if (dataList != null) {
            Collections.reverse(dataList);
            ArrayList<Message> newDataList = new ArrayList<Message>();
            newDataList.addAll(dataList);

            for (int i = 0; i < adapterData.size(); i++) {
                if (adapterData.get(i).isLoadingData()) {

                    if (i > newDataList.size()) {
                        newDataList.add(adapterData.get(i));
                    } else {
                        newDataList.add(i, adapterData.get(i));
                    }
                }
            }

            adapterData.clear();
            adapterData.addAll(newDataList);
        }
    }

    public void addData(Message message) {
        adapterData.add(message);
    }

    /**
     * The first placeholder with this loading id is replaced at its own position, so the message
     * keeps that slot. When no placeholder matches, the message is appended.
     */
    public void addDataWithLoading(Message data, int loadingId) {
        int addPosition = -1;

        for (int i = 0; i < adapterData.size(); i++) {

            if (adapterData.get(i).isLoadingData() && adapterData.get(i).getIsLoadingId() == loadingId) {
                addPosition = i;
                adapterData.remove(i);
                break;
            }

        }

        if (addPosition != -1) {
            adapterData.add(addPosition, data);
        } else {
            adapterData.add(data);
        }
    }

    /**
     * Only the first placeholder with this id is removed. If none matches, nothing changes.
     */
    public void removeLoading(int loadingId) {
        for (int i = 0; i < adapterData.size(); i++) {
            if (adapterData.get(i).isLoadingData() && adapterData.get(i).getIsLoadingId() == loadingId) {
                adapterData.remove(i);
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;

        // Rows are always inflated fresh, since incoming and outgoing messages use different layouts
        if (!adapterData.get(position).isLoadingData() && !adapterData.get(position).getFromId().equals(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId())) {
            // Messages from another customer take the left layout. The user's own messages and
            // every placeholder take the right layout.
            convertView = inflater.inflate(R.layout.message_left_list_item, parent, false);
        } else {
            convertView = inflater.inflate(R.layout.message_right_list_item, parent, false);
        }

        mViewHolder = new ViewHolder();
        mViewHolder.clockImage = (ImageView) convertView.findViewById(R.id.clockImage);
        mViewHolder.datePanel = (LinearLayout) convertView.findViewById(R.id.datePanel);
        mViewHolder.dateText = (CustomTextView) convertView.findViewById(R.id.dateText);
        mViewHolder.messageText = (CustomTextView) convertView.findViewById(R.id.messageText);
        mViewHolder.timeText = (CustomTextView) convertView.findViewById(R.id.timeText);

        // Placeholders show animated dots and empty text. Real messages hide and stop the dots,
        // and the null check covers a layout that has no dots view.
        if (adapterData.get(position).isLoadingData()) {
            DotsTextView dotsTextView = (DotsTextView) convertView.findViewById(R.id.dotsLoading);
            dotsTextView.setVisibility(View.VISIBLE);
            mViewHolder.messageText.setText("");
            mViewHolder.timeText.setText("");
            dotsTextView.start();
        } else {
            if (convertView.findViewById(R.id.dotsLoading) != null) {
                DotsTextView dotsTextView = (DotsTextView) convertView.findViewById(R.id.dotsLoading);
                dotsTextView.setVisibility(View.GONE);
                dotsTextView.stop();
            }

            mViewHolder.messageText.setText(adapterData.get(position).getText());
        }

        setTime(mViewHolder, position);
        setDate(mViewHolder, position);

        convertView.setTag(mViewHolder);

        return convertView;
    }

    private void setDate(ViewHolder mViewHolder, int position) {
        // createDate is split at T and its date part at hyphens, read as year-month-day and shown
        // as day.month.year. A header appears on the first row and on any row whose day differs
        // from the row above, so one header per day needs rows in date order.
        String dateTimeCur[] = adapterData.get(position).getCreateDate().split("T");
        String dateCur[] = dateTimeCur[0].split("-");

        if (position == 0) {
            mViewHolder.datePanel.setVisibility(View.VISIBLE);
            mViewHolder.dateText.setText(dateCur[2] + "." + dateCur[1] + "." + dateCur[0]);
        } else {
            String dateTimeLast[] = adapterData.get(position - 1).getCreateDate().split("T");
            String dateLast[] = dateTimeLast[0].split("-");

            if (dateCur[0].equals(dateLast[0]) && dateCur[1].equals(dateLast[1]) &&
                    dateCur[2].equals(dateLast[2])) {
                mViewHolder.datePanel.setVisibility(View.GONE);
            } else {
                mViewHolder.datePanel.setVisibility(View.VISIBLE);
                mViewHolder.dateText.setText(dateCur[2] + "." + dateCur[1] + "." + dateCur[0]);
            }

        }

    }

    private void setTime(ViewHolder mViewHolder, int position) {
        // This needs a createDate holding a T followed by hours and minutes separated by a colon,
        // and it shows them as hour:minute. Placeholders pass through here too, so they also need
        // one.
        String dateTimeCur[] = adapterData.get(position).getCreateDate().split("T");
        String timeCur[] = dateTimeCur[1].split(":");

        mViewHolder.timeText.setText(timeCur[0] + ":" + timeCur[1]);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position inside the list maps to type 0. Only positions past the end map to 1.
        return position >= adapterData.size() ? 1 : 0;
    }

    private static class ViewHolder {
        public ImageView clockImage;
        public LinearLayout datePanel;
        public CustomTextView dateText;
        public CustomTextView messageText;
        public CustomTextView timeText;
    }
}
