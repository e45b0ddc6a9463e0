/*
 * Feeds a notification list where each row shows an unread marker, the message rendered from HTML,
 * the sender's image loaded by Universal Image Loader, and a relative "time ago" label. The row
 * count and every bound value come from the NotificationMessage list given to setAdapterData, not
 * from the ArrayAdapter's own item storage, so getCount is overridden to read that list. getView
 * reuses rows through a ViewHolder kept in the view tag, and getElapsedTimeString turns each
 * message's created-date string into a localized count plus unit.
 */
package com.android.shoppy.helpers.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.helpers.gcm.NotificationMessage;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsListAdapter extends ArrayAdapter<String> {

	private LayoutInflater			inflater;
	/**
	 * Starts empty so getCount and getView work before any data is set; setAdapterData replaces
	 * this reference with the caller's list rather than copying it.
	 */
	private List<NotificationMessage>	notificationMessage	= new ArrayList<NotificationMessage>();
	private BaseFragmentActivity		activity;

	/**
	 * Units are in seconds, matching the delta computed in getElapsedTimeString. MONTH is four
	 * weeks (28 days) and YEAR is twelve such months (336 days), so an age of 30 days, 2,592,000
	 * s, passes the weeks bound and reads as one month.
	 */
	private static final long			MINUTE				= 60;
	private static final long			HOUR				= 3600;
	private static final long			DAY					= 86400;
	private static final long			WEEK				= 604800;
	private static final long			MONTH				= 2419200;
	private static final long			YEAR				= 29030400;

	public NotificationsListAdapter(BaseFragmentActivity activity) {
		super(activity.getApplicationContext(), R.layout.notification_item_view);
		inflater = activity.getLayoutInflater();
		this.activity = activity;
	}

	/**
	 * A null argument empties the current list in place instead of replacing it, so the adapter
	 * always keeps a non-null list. The method does not call notifyDataSetChanged, so the caller
	 * refreshes the list view itself.
	 */
	public void setAdapterData(List<NotificationMessage> notificationMessage) {
		if (notificationMessage != null) {
			this.notificationMessage = notificationMessage;
		} else {
			this.notificationMessage.clear();
		}
	}

	public List<NotificationMessage> getAdapterData() {
		return notificationMessage;
	}

	@Override
	public int getCount() {
		return notificationMessage.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same holder back from the tag that is set at the end of this method.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.notification_item_view, parent, false);

			viewHolder.basePanel = (RelativeLayout) convertView.findViewById(R.id.basePanel);
			viewHolder.ownerImage = (ImageView) convertView.findViewById(R.id.ownerImage);
			viewHolder.pushMessage = (TextView) convertView.findViewById(R.id.pushMessage);
			viewHolder.unreadImage = (ImageView) convertView.findViewById(R.id.unreadImage);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row may still carry the marker
		// state of the message it showed before.
		if (notificationMessage.get(position).isReaded()) {
			viewHolder.unreadImage.setVisibility(View.GONE);
		} else {
			viewHolder.unreadImage.setVisibility(View.VISIBLE);
		}
		viewHolder.dateText.setText(getElapsedTimeString(notificationMessage.get(position).getCreatedDate()));
		viewHolder.pushMessage.setText(Html.fromHtml(notificationMessage.get(position).getPushMessage()));
		ImageLoader.getInstance().displayImage(notificationMessage.get(position).getUserImage(), viewHolder.ownerImage, ImageOptions.getDisplayOptions(position));

		convertView.setTag(viewHolder);

		return convertView;
	}

	private static class ViewHolder {
		public RelativeLayout	basePanel;
		public ImageView		unreadImage;
		public ImageView		ownerImage;
		public TextView			pushMessage;
		public TextView			dateText;
	}

	/**
	 * Parses a timestamp in the yyyy-MM-dd'T'HH:mm:ss.SS form after swapping the T for a space. It
	 * then takes the age in whole seconds against the device clock and picks the first unit whose
	 * bound the age is under.
	 */
	private String getElapsedTimeString(String dateInString) {
		// Stays "-" for a null date; a parse failure returns the same placeholder from the catch
		// block.
		String result = "-";

		if (dateInString != null) {
			dateInString = dateInString.replace("T", " ");

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
			try {
				Date date = df.parse(dateInString);
				long activityTime = date.getTime();

				// Integer division truncates. An age of 7,200 s falls under 24 * HOUR and gives 2
				// with the plural hours string, while 90 s gives 1 with the singular minute
				// string. A created time ahead of the device clock gives a negative delta, which
				// lands in the seconds branch.
				long delta = (System.currentTimeMillis() - activityTime) / 1000;

				if (delta < 1 * MINUTE) {
					// Only counts above 1 take the plural string, so 0 and 1 both use the singular
					// form.
					result = "" + delta + (delta > 1 ? activity.getString(R.string.before_seconds) : activity.getString(R.string.before_second));
				} else if (delta < 60 * MINUTE) {
					long minutes = (delta / MINUTE);
					result = "" + minutes + (minutes > 1 ? activity.getString(R.string.before_minutes) : activity.getString(R.string.before_minute));
				} else if (delta < 24 * HOUR) {
					long hours = (delta / HOUR);
					result = "" + hours + (hours > 1 ? activity.getString(R.string.before_hours) : activity.getString(R.string.before_hour));
				} else if (delta < 7 * DAY) {
					long days = (delta / DAY);
					result = "" + days + (days > 1 ? activity.getString(R.string.before_days) : activity.getString(R.string.before_day));
				} else if (delta < 4 * WEEK) {
					long weeks = (delta / WEEK);
					result = "" + weeks + (weeks > 1 ? activity.getString(R.string.before_weeks) : activity.getString(R.string.before_week));
				} else if (delta < 12 * MONTH) {
					long months = (delta / MONTH);
					result = "" + months + (months > 1 ? activity.getString(R.string.before_months) : activity.getString(R.string.before_month));
				} else {
					long years = (delta / YEAR);
					result = "" + years + (years > 1 ? activity.getString(R.string.before_years) : activity.getString(R.string.before_year));
				}
			} catch (Exception e) {
				return "-";
			}
		}

		return result;
	}

}
