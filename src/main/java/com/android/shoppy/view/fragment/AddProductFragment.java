/*
 * Screen for listing a product: the user fills up to three photo slots, tags, a price and a
 * category, then publishes. A gallery pick is cropped to a square, and the crop result is stored
 * with its slot id in temporaryImageStruct, which checkForImageToSet decodes into that slot's
 * bitmap; it also reads the struct on every resume. Sending validates the form and posts the
 * product, then uploads each filled slot's bitmap in its own task, counted by loadCount. When the
 * count reaches zero, either a Facebook share or the success dialog follows, while a failed upload
 * deletes the product. The fragment registers with the hosting MainView on each resume, and
 * onResultCrop is public so activity results can be passed in.
 */
package com.android.shoppy.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.CameraUtils.CameraActivity;
import com.android.shoppy.helpers.CameraUtils.ImageUtility;
import com.android.shoppy.helpers.ImageStruct;
import com.android.shoppy.helpers.LocationUtil;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.FacebookShareCallback;
import com.android.shoppy.helpers.settings.FacebookShareData;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.PostImageResponse;
import com.android.shoppy.service.call.PostProductResponse;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.BottonAlignedPopUp;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomButton;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddProductFragment extends BaseFragment {

    /**
     * These request codes double as photo slot ids, which checkForImageToSet switches on.
     */
    public static final int PICK_FROM_GALLERY_1 = 2001;
    public static final int PICK_FROM_GALLERY_2 = 2002;
    public static final int PICK_FROM_GALLERY_3 = 2003;

    private LinearLayout baseView;
    private View firstPhoto, secondPhoto, thirdPhoto;
    private ImageView photoIcon1, photoIcon2, photoIcon3, facebookIcon;
    private ImageView realPhoto1, realPhoto2, realPhoto3;
    private LinearLayout photoView1, photoView2, photoView3;
    private ImageView deleteImage1, deleteImage2, deleteImage3;
    private CustomButton sendButton;

    private Spinner spinnerCategory;
    private EditText tagsEdit;
    private EditText prizeEdit;

    private Bitmap photoBitmap1;
    private Bitmap photoBitmap2;
    private Bitmap photoBitmap3;

    /**
     * Static hand-off of a picked image and its slot id; checkForImageToSet reads it and then
     * always clears it, so each image is consumed once.
     */
    public static ImageStruct temporaryImageStruct = null;
    /**
     * Slot chosen by the last tap on a photo box; the crop result and the camera intent's "order"
     * extra both use it to know which slot to fill.
     */
    private int lastSelectedImageOrder = PICK_FROM_GALLERY_1;

    /**
     * Set by the first failed image upload; after that every remaining upload result is ignored,
     * so the product delete is started only once.
     */
    private boolean isUploadCanceled = false;
    /**
     * Toggled by the Facebook icon; decides whether finished uploads end in a share or go straight
     * to the success dialog.
     */
    private boolean isFacebookShareActive = false;
    /**
     * Number of image uploads still in flight for the current product.
     */
    private int loadCount;
    /**
     * URL from the first successful image upload, used as the picture of the Facebook share.
     */
    private String uploadedImageUrl;

    @Override
    protected int setResourceID() {
        return R.layout.add_product_view;
    }

    @Override
    protected void fragmentCreated(Bundle savedInstanceState) {
        initializeScreen();
    }

    private void initializeScreen() {
        setSpinner();

        firstPhoto = getView().findViewById(R.id.firstPhoto);
        secondPhoto = getView().findViewById(R.id.secondPhoto);
        thirdPhoto = getView().findViewById(R.id.thirdPhoto);
        facebookIcon = (ImageView) getView().findViewById(R.id.facebookIcon);

        tagsEdit = (EditText) getView().findViewById(R.id.tagsEdit);
        prizeEdit = (EditText) getView().findViewById(R.id.prizeEdit);
        sendButton = (CustomButton) getView().findViewById(R.id.sendButton);
        baseView = (LinearLayout) getView().findViewById(R.id.baseView);

        photoIcon1 = (ImageView) firstPhoto.findViewById(R.id.photoIcon);
        photoIcon2 = (ImageView) secondPhoto.findViewById(R.id.photoIcon);
        photoIcon3 = (ImageView) thirdPhoto.findViewById(R.id.photoIcon);

        photoView1 = (LinearLayout) firstPhoto.findViewById(R.id.photoView);
        photoView2 = (LinearLayout) secondPhoto.findViewById(R.id.photoView);
        photoView3 = (LinearLayout) thirdPhoto.findViewById(R.id.photoView);

        deleteImage1 = (ImageView) firstPhoto.findViewById(R.id.deleteImage);
        deleteImage2 = (ImageView) secondPhoto.findViewById(R.id.deleteImage);
        deleteImage3 = (ImageView) thirdPhoto.findViewById(R.id.deleteImage);

        realPhoto1 = (ImageView) firstPhoto.findViewById(R.id.realPhoto);
        realPhoto2 = (ImageView) secondPhoto.findViewById(R.id.realPhoto);
        realPhoto3 = (ImageView) thirdPhoto.findViewById(R.id.realPhoto);

        // Touching the background hides the keyboard; returning false lets the touch go on to
        // other handlers.
        baseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard(v);
                return false;
            }
        });

        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFacebookShareActive) {
                    facebookIcon.setImageResource(R.drawable.facebook_p);
                    isFacebookShareActive = false;
                } else {
                    facebookIcon.setImageResource(R.drawable.facebook_a);
                    isFacebookShareActive = true;
                }
            }
        });

        final SendButtonClickListener sendButtonClickListener = new SendButtonClickListener();
        sendButton.setOnClickListener(sendButtonClickListener);

        // Each photo box records its slot before opening the picker, because the picker result
        // carries no slot of its own.
        photoView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSelectedImageOrder = PICK_FROM_GALLERY_1;
                openPickPhotoPopup();
            }
        });

        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSelectedImageOrder = PICK_FROM_GALLERY_2;
                openPickPhotoPopup();
            }

        });

        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSelectedImageOrder = PICK_FROM_GALLERY_3;
                openPickPhotoPopup();
            }
        });

        deleteImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the bitmap first makes the slot count as empty for validation and upload
                // even while the animation is still running.
                photoBitmap1 = null;
                startDeleteAnimation(firstPhoto, photoView1, photoIcon1, realPhoto1, deleteImage1);
            }
        });

        deleteImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoBitmap2 = null;
                startDeleteAnimation(secondPhoto, photoView2, photoIcon2, realPhoto2, deleteImage2);
            }
        });

        deleteImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoBitmap3 = null;
                startDeleteAnimation(thirdPhoto, photoView3, photoIcon3, realPhoto3, deleteImage3);
            }
        });
    }

    private void openPickPhotoPopup() {
        final BottonAlignedPopUp bottomAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
        bottomAlignedPopUp.initAddProductImageView(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery result comes back through the activity as Crop.REQUEST_PICK
                        // and is handled in onResultCrop.
                        Crop.pickImage(getBaseActivity());
                        bottomAlignedPopUp.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent startCustomCameraIntent = new Intent(getBaseActivity(), CameraActivity.class);
                        // Hands the slot id to the camera screen under the "order" extra.
                        startCustomCameraIntent.putExtra("order", lastSelectedImageOrder);
                        startActivity(startCustomCameraIntent);
                        bottomAlignedPopUp.dismiss();
                    }
                });
    }

    private void initializeTabBar() {
        final CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
        navigationBar.setNavigationBarLeftButtonImage(R.drawable.navigation_bar_back_icon);
        navigationBar.setNavigationBarRightButtonImage(0);
        navigationBar.setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {
            @Override
            public void onButtonClick() {
                getBaseActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void onFragmentBeingDestroed() {

    }

    @Override
    protected void onResumeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The navigation bar belongs to the activity, so this screen sets its back button again on
        // each resume.
        initializeTabBar();
        // Applies any image left in temporaryImageStruct while the fragment was not in front.
        checkForImageToSet();
        ((MainView) getBaseActivity()).registerAddProductFragment(this);
    }

    private class AddProductTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            // The dialog is not dismissed on success here; it stays up until the last upload
            // finishes or a failure path closes it.
            CustomProgressBar.showDialog(getBaseActivity(), getString(R.string.product_publish));
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                String tags = tagsEdit.getText().toString();
                // Strips trailing whitespace only, as the send check does; "shoes  " becomes
                // "shoes".
                tags = tags.replaceFirst("\\s+$", "");

                // The category is sent as the spinner position in string form, such as "3";
                // position 0 has already been rejected as no category.
                return ServiceApi.getInstance().postProduct(tags, prizeEdit.getText().toString(), LocationUtil.getLocation().getLatitude(),
                        LocationUtil.getLocation().getLongitude(), ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(),
                        "" + spinnerCategory.getSelectedItemPosition());
            } catch (Exception e) {
                // The exception is returned as the result, so onPostExecute tells failure apart by
                // type.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof PostProductResponse) {
                final PostProductResponse response = (PostProductResponse) result;

                // loadCount is raised after execute, but still before any upload's onPostExecute,
                // because those run on this same main thread after this method returns. Example:
                // slots 1 and 3 filled gives loadCount 2.
                if (photoBitmap1 != null) {
                    new SendImageTask(response.getProductId(), photoBitmap1).execute();
                    loadCount++;
                }
                if (photoBitmap2 != null) {
                    new SendImageTask(response.getProductId(), photoBitmap2).execute();
                    loadCount++;
                }
                if (photoBitmap3 != null) {
                    new SendImageTask(response.getProductId(), photoBitmap3).execute();
                    loadCount++;
                }
            } else {
                // A failed product post starts no uploads; the dialog is closed here instead.
                CustomProgressBar.dismissDialog();
                showErrorDialog(getString(R.string.an_error_occured_try_again));
            }
        }
    }

    private class SendImageTask extends AsyncTask<Void, Void, Object> {

        private int productId;
        private Bitmap image;

        public SendImageTask(int productId, Bitmap image) {
            this.productId = productId;
            this.image = image;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                // convertToString leaves the bitmap as it is, since its photo slot still shows
                // it.
                return ServiceApi.getInstance().postImage(productId, convertToString(image));
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // After one upload has failed, later results are dropped.
            if (!isUploadCanceled) {
                if (o instanceof PostImageResponse && ((PostImageResponse) o).getImageUrl() != null) {
                    //Sadece ilk imaj icin img urli aliyoruz
                    if (o instanceof PostImageResponse && uploadedImageUrl == null)
                        if (((PostImageResponse) o).getImageUrl() != null)
                            uploadedImageUrl = ((PostImageResponse) o).getImageUrl();
                    // Example: with 2 uploads, the first success leaves 1 and the second leaves 0;
                    // only then is the dialog closed and the final step run.
                    loadCount--;
                    if (isAllImagesLoad()) {
                        CustomProgressBar.dismissDialog();
                        if (isFacebookShareActive) {
                            shareOnFacebook();
                        } else
                            showAddProductSuccessDialog();
                    }
                } else {
                    // A missing URL or an exception counts as failure; the product just posted is
                    // deleted, and DeleteProductTask then shows the error.
                    isUploadCanceled = true;
                    new DeleteProductTask("" + productId).execute();
                }
            }
        }

        private String convertToString(Bitmap image) {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect; the bytes are then
            // Base64-encoded for the request.
            image.compress(Bitmap.CompressFormat.PNG, 100, os);
            System.gc();
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
        }
    }

    private class DeleteProductTask extends AsyncTask<Void, Void, Object> {

        private String productId;

        public DeleteProductTask(String productId) {
            this.productId = productId;
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return ServiceApi.getInstance().deleteProduct(productId);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs the same way whether the delete succeeded or not: the dialog closes and an
            // error is shown whose button goes back.
            CustomProgressBar.dismissDialog();
            showErrorDialogWithBack(getString(R.string.an_error_occured_try_again));
        }
    }

    private class SendButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure: at least one photo, tags not
            // blank after trimming, a non-empty price, then a category other than position 0.
            // All-whitespace tags trim to "" and are rejected.
            final String tags = tagsEdit.getText().toString().replaceFirst("\\s+$", "");
            if (photoBitmap1 == null && photoBitmap2 == null && photoBitmap3 == null) {
                showErrorDialog(getString(R.string.take_at_least_one_photo));
            } else if (tags.equals("")) {
                showErrorDialog(getString(R.string.enter_product_desc));
                tagsEdit.requestFocus();
            } else if (prizeEdit.getText().toString().equals("")) {
                showErrorDialog(getString(R.string.enter_price));
                prizeEdit.requestFocus();
            } else if (spinnerCategory.getSelectedItemPosition() == 0) {
                showErrorDialog(getString(R.string.no_category_selected_message));
            } else {
                new AddProductTask().execute();
            }
        }
    }

    /**
     * Plays the out animation on the slot, resets it to the empty box with the icon showing and
     * the delete button hidden when that animation ends, then plays the in animation on the same
     * view.
     */
    private void startDeleteAnimation(final View baseView, final LinearLayout border, final ImageView icon, final ImageView real, final ImageView delete) {
        final Animation inAnim = AnimationUtils.loadAnimation(getBaseActivity().getApplicationContext(), R.anim.add_product_icon_anim_in);
        final Animation outAnim = AnimationUtils.loadAnimation(getBaseActivity().getApplicationContext(), R.anim.add_product_icon_anim_out);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                border.setBackgroundResource(R.drawable.add_product_empty_box);
                icon.setVisibility(View.VISIBLE);
                real.setVisibility(View.GONE);
                // Clears the image from the view; the bitmap field was already nulled by the click
                // handler.
                real.setImageResource(0);
                delete.setVisibility(View.INVISIBLE);
                baseView.startAnimation(inAnim);

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
        baseView.startAnimation(outAnim);
    }

    private void checkForImageToSet() {
        if (temporaryImageStruct != null) {
            // An order outside the three slot codes matches no case, but the struct is still
            // cleared below.
            switch (temporaryImageStruct.getOrder()) {
                case PICK_FROM_GALLERY_1:
                    photoIcon1.setVisibility(View.GONE);
                    photoView1.setBackgroundResource(0);
                    photoBitmap1 = getBitmapFromUri(temporaryImageStruct.getUri());
                    realPhoto1.setImageBitmap(photoBitmap1);
                    realPhoto1.setVisibility(View.VISIBLE);
                    deleteImage1.setVisibility(View.VISIBLE);
                    break;
                case PICK_FROM_GALLERY_2:
                    photoIcon2.setVisibility(View.GONE);
                    photoView2.setBackgroundResource(0);
                    photoBitmap2 = getBitmapFromUri(temporaryImageStruct.getUri());
                    realPhoto2.setImageBitmap(photoBitmap2);
                    realPhoto2.setVisibility(View.VISIBLE);
                    deleteImage2.setVisibility(View.VISIBLE);
                    break;
                case PICK_FROM_GALLERY_3:
                    photoIcon3.setVisibility(View.GONE);
                    photoView3.setBackgroundResource(0);
                    photoBitmap3 = getBitmapFromUri(temporaryImageStruct.getUri());
                    realPhoto3.setImageBitmap(photoBitmap3);
                    realPhoto3.setVisibility(View.VISIBLE);
                    deleteImage3.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Cleared in every case, so a later resume never applies the same image twice.
        temporaryImageStruct = null;
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        // The screen width is passed as both the target width and the target height.
        return ImageUtility.decodeSampledBitmapFromPath(uri.getPath(), PublicMethods.getScreenWidthInPX(getBaseActivity()), PublicMethods.getScreenWidthInPX(getBaseActivity()));
    }

    private void setSpinner() {
        spinnerCategory = (Spinner) getView().findViewById(R.id.spinnerCategory);
        // Index 0 of the category array is what the send check treats as no choice, so the spinner
        // starts there.
        final List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.categories_array)));
        final ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getBaseActivity(), R.layout.category_spinner_item, list);
        spinnerCategory.setAdapter(categoryAdapter);
        spinnerCategory.setSelection(0);
    }

    private boolean isAllImagesLoad() {
        return loadCount == 0;
    }

    private void shareOnFacebook() {
        String tags = tagsEdit.getText().toString();
        tags = tags.replaceFirst("\\s+$", "");
        // Uses the first uploaded image URL and the trailing-trimmed tags; the price is shown with
        // a TL suffix.
        final FacebookShareData data = new FacebookShareData(uploadedImageUrl, tags, "Alıp satmanın en kolay yolu! marketplace.example",
                prizeEdit.getText().toString() + " TL", "www.marketplace.example/u/" +
                ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId());

        ((MainView) getBaseActivity()).shareOnFacebook(new FacebookShareCallback() {
            @Override
            public void onSuccess() {
                showAddProductSuccessDialog();
            }

            @Override
            public void onError() {
                // A failed share leaves the product published; only the message differs, and its
                // button goes back.
                showErrorDialogWithBack(getString(R.string.product_unable_to_publish_on_facebook));
            }
        }, data);
    }

    private void showAddProductSuccessDialog() {
        final CustomAnimatedPopUp exitDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.AddProductSuccess);
        exitDialog.initSuccessMessage(getString(R.string.product_published), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                // The cached main product list is emptied before the products screen opens.
                ShoppyApplication.getInstance().getMainProductsData().clearProducts();
                ((MainView) getBaseActivity()).openProductsFragment(false);
            }
        });
        exitDialog.show();
    }

    private void showErrorDialog(String message) {
        final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
        errorDialog.initErrorMessage(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    private void showErrorDialogWithBack(String message) {
        final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
        errorDialog.initErrorMessage(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                getBaseActivity().onBackPressed();
            }
        });
        errorDialog.show();
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory; handleCrop decodes
        // it right away through checkForImageToSet.
        final Uri outputUri = Uri.fromFile(new File(getBaseActivity().getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 aspect; the result returns as Crop.REQUEST_CROP.
        new Crop(source).output(outputUri).asSquare().start(getBaseActivity());
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Binds the cropped output URI to the slot tapped last and applies it at once, without
            // waiting for a resume.
            temporaryImageStruct = new ImageStruct(Crop.getOutput(result), lastSelectedImageOrder);
            checkForImageToSet();
        }
    }

    /**
     * Returns the media DATA column of the cursor's first row, or the URI's own path when the
     * query gives no cursor; a null URI gives null.
     */
    private String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            final Cursor cursor = getBaseActivity().getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            } else
                path = uri.getPath();
        }
        return path;
    }

    /**
     * A successful gallery pick starts the crop, and every crop result, OK or not, goes to
     * handleCrop, which ignores codes other than RESULT_OK. A cancelled pick matches neither
     * branch and does nothing.
     */
    public void onResultCrop(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }
}
