/*
 * A Dialog that shows option sheets: each init method loads one layout, attaches the caller's
 * listeners to its buttons, makes the cancel button call cancel(), and shows the dialog. Every
 * init method runs the same window setup first: no title, transparent background, full-screen
 * size, and no cancelling by the back key or by touching outside. The caller's listeners are
 * attached as given and do not close the dialog. Because requestWindowFeature has to come before
 * any content is set, the platform rejects a second init call on the same instance, so each popup
 * takes only one init call.
 */
package com.android.shoppy.view.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.android.shoppy.R;

public class BottonAlignedPopUp extends Dialog {

    private Context context;

    public BottonAlignedPopUp(Context context) {
        // The BottomPopUpStyle theme is applied to the dialog window.
        super(context, R.style.BottomPopUpStyle);
        this.context = context;
    }

    /**
     * Profile sheet: about and logout go to the caller, and cancel closes the dialog.
     */
    public void initMyProfileView(android.view.View.OnClickListener logoutClickListener, android.view.View.OnClickListener aboutListener) {
        // setCancelable(false) means the back key does not close the sheet; only the cancel button
        // or the caller's own code can.
        setCancelable(false);
        // Must run before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // The transparent background and MATCH_PARENT size let the layout alone decide how the
        // sheet looks and where its buttons sit.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_my_profile);
        setCanceledOnTouchOutside(false);
        // These casts need the layout's ids to be CustomTextView instances; findViewById works
        // only after setContentView.
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        CustomTextView aboutButton = (CustomTextView) findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(aboutListener);
        CustomTextView logoutButton = (CustomTextView) findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(logoutClickListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });
        // Shown only after all listeners are in place.
        show();
    }

    /**
     * Sheet with sold and remove buttons over the product detail layout.
     */
    public void initProductDetailView(android.view.View.OnClickListener markSoldProductClickListener, android.view.View.OnClickListener deleteProductClickListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_product_detail);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });
        CustomTextView soldButton = (CustomTextView) findViewById(R.id.soldButton);
        soldButton.setOnClickListener(markSoldProductClickListener);
        CustomTextView removeButton = (CustomTextView) findViewById(R.id.removeButton);
        removeButton.setOnClickListener(deleteProductClickListener);
        show();
    }

    /**
     * Image source sheet: gallery and camera buttons go to the two caller listeners.
     */
    public void initAddProductImageView(android.view.View.OnClickListener pickFromGalleryClickListener, android.view.View.OnClickListener takePhotoClickListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_add_product_image);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });
        CustomTextView pickFromGalleryButton = (CustomTextView) findViewById(R.id.pickFromGalleryButton);
        pickFromGalleryButton.setOnClickListener(pickFromGalleryClickListener);
        CustomTextView takePhotoButton = (CustomTextView) findViewById(R.id.takePhotoButton);
        takePhotoButton.setOnClickListener(takePhotoClickListener);
        show();
    }

    /**
     * The parameter order differs from the wiring order: the first listener goes to copyLink, the
     * second to openLink and the third to shareFacebook.
     */
    public void initUserLinkClickView(android.view.View.OnClickListener copyToClipboradListener, android.view.View.OnClickListener openWebViewListener, android.view.View.OnClickListener shareListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_user_link_clicked);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });
        CustomTextView openLink = (CustomTextView) findViewById(R.id.openLink);
        openLink.setOnClickListener(openWebViewListener);
        CustomTextView copyLink = (CustomTextView) findViewById(R.id.copyLink);
        copyLink.setOnClickListener(copyToClipboradListener);
        CustomTextView shareFacebook = (CustomTextView) findViewById(R.id.shareFacebook);
        shareFacebook.setOnClickListener(shareListener);
        show();
    }

    /**
     * Sheet with three actions (share, mark as sold, remove), using the own-product layout.
     */
    public void initProductDetailOwnOptions(android.view.View.OnClickListener shareClickListener, android.view.View.OnClickListener markAsSoldClickListener, android.view.View.OnClickListener removeClickListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_product_detail_own);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });

        CustomTextView share = (CustomTextView) findViewById(R.id.share);
        share.setOnClickListener(shareClickListener);
        CustomTextView markAsSold = (CustomTextView) findViewById(R.id.markAsSold);
        markAsSold.setOnClickListener(markAsSoldClickListener);
        CustomTextView remove = (CustomTextView) findViewById(R.id.remove);
        remove.setOnClickListener(removeClickListener);
        show();
    }

    /**
     * Same as initProductDetailOwnOptions but with a layout that has no mark-as-sold button, so it
     * takes only two listeners.
     */
    public void initProductDetailOwnWithoutMarkAsSoldOptions(android.view.View.OnClickListener shareClickListener, android.view.View.OnClickListener removeClickListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_product_detail_own_without_mark_as_sold);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });

        CustomTextView share = (CustomTextView) findViewById(R.id.share);
        share.setOnClickListener(shareClickListener);
        CustomTextView remove = (CustomTextView) findViewById(R.id.remove);
        remove.setOnClickListener(removeClickListener);
        show();
    }

    /**
     * Sheet for a product that is not one's own: share plus complain.
     */
    public void initProductDetailOtherOptions(android.view.View.OnClickListener shareClickListener, android.view.View.OnClickListener complainClickListener) {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.bottom_aligned_popup_product_detail_other);
        setCanceledOnTouchOutside(false);
        CustomTextView cancelButton = (CustomTextView) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BottonAlignedPopUp.this.cancel();
            }
        });
        CustomTextView share = (CustomTextView) findViewById(R.id.share);
        share.setOnClickListener(shareClickListener);
        CustomTextView complain = (CustomTextView) findViewById(R.id.complain);
        complain.setOnClickListener(complainClickListener);
        show();
    }

}
