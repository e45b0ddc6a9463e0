/*
 * Controls a navigation bar inside a given base view. It looks up a title, left and right image
 * buttons and a notification badge, and sends taps on them to listeners set later. The left button
 * and the badge share one slot. Showing either one hides the other and removes the other's
 * listener, so a listener must be set again after switching. A tap reaches its listener only when
 * the tapped view is visible and a listener is set.
 */
package com.android.shoppy.view.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;

/**
 * Custom navigation bar that contains left and right images with navigation title.
 */
public class CustomNavigationBar {

    /**
     * Views found once in init, all taken from baseView.
     */
    private ImageView navigationBarLeftButton, navigationBarRightButton;
    private TextView navigationNotificationText;
    /**
     * May be null. A null listener means taps on that view are ignored.
     */
    private NavigationButtonsClickListener leftNavigationButtonsClickListener, rightNavigationButtonsClickListener;
    private NavigationButtonsClickListener notificationCountClickListener;
    private TextView navigationCenterIcon;
    private Context mContext;
    private View baseView;

    /**
     * baseView must contain all four ids, because init looks them up straight away.
     */
    public CustomNavigationBar(final Context context, View baseView) {
        this.mContext = context;
        this.baseView = baseView;
        init();
    }

    /**
     * Initialize views
     */
    private void init() {
        navigationBarLeftButton = (ImageView) baseView.findViewById(R.id.navigationLeftButton);
        navigationBarRightButton = (ImageView) baseView.findViewById(R.id.navigationRightButton);
        navigationNotificationText = (TextView) baseView.findViewById(R.id.navigationNotificationText);
        navigationCenterIcon = (TextView) baseView.findViewById(R.id.navigationCenterIcon);

        navigationBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An INVISIBLE left button, as after setNavigationNotificationText, swallows the
                // tap.
                if (leftNavigationButtonsClickListener != null && navigationBarLeftButton.getVisibility() == View.VISIBLE)
                    leftNavigationButtonsClickListener.onButtonClick();
            }
        });

        navigationBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button is never hidden by this class, so here the check only matters
                // for visibility set elsewhere.
                if (rightNavigationButtonsClickListener != null && navigationBarRightButton.getVisibility() == View.VISIBLE)
                    rightNavigationButtonsClickListener.onButtonClick();
            }
        });

        navigationNotificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is INVISIBLE after setNavigationBarLeftButtonImage, so it ignores taps
                // then.
                if (notificationCountClickListener != null && navigationNotificationText.getVisibility() == View.VISIBLE)
                    notificationCountClickListener.onButtonClick();
            }
        });
    }

    /**
     * set navigation bar title
     */
    public void setNavigationBarCenterText(String title) {
        // The title must not be null, because equals is called on it. An exact, case-sensitive
        // match gets 28sp; any other title gets 20sp.
        if (title.equals("shopapp"))
            navigationCenterIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        else
            navigationCenterIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        navigationCenterIcon.setText(title);
    }

    /**
     * set left navigation button image and show it in place of the notification count
     */
    public void setNavigationBarLeftButtonImage(int image) {
        // Hides the badge and removes its listener so the left slot shows only the button.
        navigationNotificationText.setVisibility(View.INVISIBLE);
        notificationCountClickListener = null;
        navigationBarLeftButton.setImageResource(image);
        navigationBarLeftButton.setVisibility(View.VISIBLE);
    }

    /**
     * show notification count in place of the left navigation button
     */
    public void setNavigationNotificationText(int count) {
        // Zero or a negative count shows an empty badge with the empty drawable. A count of 3
        // shows "3" on the filled round drawable.
        if (count <= 0) {
            navigationNotificationText.setText("");
            navigationNotificationText.setBackgroundResource(R.drawable.notification_empty_round_drawable);
        } else {
            navigationNotificationText.setText(count + "");
            navigationNotificationText.setBackgroundResource(R.drawable.notification_round_drawable);
        }

        navigationNotificationText.setVisibility(View.VISIBLE);
        // Hides the left button and removes its listener, the mirror of
        // setNavigationBarLeftButtonImage.
        navigationBarLeftButton.setVisibility(View.INVISIBLE);
        leftNavigationButtonsClickListener = null;
    }

    /**
     * set right navigation button image
     */
    public void setNavigationBarRightButtonImage(int image) {
        // Only the image changes; the button's visibility stays as it was.
        navigationBarRightButton.setImageResource(image);
    }

    /**
     * set left navigation button click listener
     */
    public void setLeftNavigationButtonsClickListener(NavigationButtonsClickListener leftNavigationButtonsClickListener) {
        // Lost again when setNavigationNotificationText runs, so set it after any switch to the
        // button.
        this.leftNavigationButtonsClickListener = leftNavigationButtonsClickListener;
    }

    /**
     * set right navigation button click listener
     */
    public void setRightNavigationButtonsClickListener(NavigationButtonsClickListener rightNavigationButtonsClickListener) {
        this.rightNavigationButtonsClickListener = rightNavigationButtonsClickListener;
    }

    /**
     * set notification count click listener
     */
    public void setNotificationCountClickListener(NavigationButtonsClickListener notificationCountClickListener) {
        // Removed by setNavigationBarLeftButtonImage, so set it after switching to the badge.
        this.notificationCountClickListener = notificationCountClickListener;
    }

}
