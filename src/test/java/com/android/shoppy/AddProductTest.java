/*
 * Tests the add-product form end to end: the send button's checks in their fixed order, a gallery
 * photo through the crop screen, a camera photo through CameraActivity, publishing, and the
 * rollback when the image upload fails. Activity results are delivered by hand through Robolectric
 * shadows, and image files are written at the paths the app asked for before each result arrives.
 * restore resets the two static values a test may change so later tests start clean.
 */
package com.android.shoppy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.shoppy.helpers.CameraUtils.CameraActivity;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.fragment.AddProductFragment;
import com.android.shoppy.view.fragment.ProductsFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** J12 add product: the send checks, gallery pick and crop, camera, publish and its rollback. */
public class AddProductTest extends AppTest {

	/** Robolectric has no media provider, which scans the file of a camera intent's file Uri (as the
	 * app targets SDK 22); this one hands back the file's own Uri where the real one gives a content Uri. */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		// nothing else is asked of it
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Runs after each test, including a failed one, so a changed upload operation or a leftover
	 * photo never reaches the next test.
	 */
	@After
	public void restore() {
		// failedUploadRemovesTheProduct points uploads at an unknown operation; this puts back the
		// one the server serves.
		Constants.API_IMAGE = "Image";
		// A static field that would otherwise carry a photo over into the next test's form.
		AddProductFragment.temporaryImageStruct = null;
	}

	/** Writes a real small PNG (a placeholder image beside the seed) at path. */
	private static Uri writeImage(String path) throws Exception {
		// Every file written here is a copy of the same seed image, so hasPhoto only proves that a
		// bitmap loaded, not which one.
		File file = new File(path);
		// The crop and camera outputs may point into folders that do not exist yet.
		file.getParentFile().mkdirs();
		// The same path can be written more than once in a run, so an existing file is overwritten
		// instead of failing the copy.
		Files.copy(Paths.get("stubs/server/images/blue.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return Uri.fromFile(file);
	}

	/**
	 * The tab bar's centre button opens the form; the wait for isResumed keeps the test from
	 * touching views before they are bound.
	 */
	private static AddProductFragment openAddProduct(final MainView main) throws Exception {
		main.findViewById(R.id.tabBarCenterButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof AddProductFragment && main.getActiveFragment().isResumed());
		return (AddProductFragment) main.getActiveFragment();
	}

	private static View slot(AddProductFragment form, int slotId) {
		return form.getView().findViewById(slotId);
	}

	/**
	 * Returns the popup message shown right after the tap, or null if the click opened none.
	 */
	private static String send(AddProductFragment form) {
		form.getView().findViewById(R.id.sendButton).performClick();
		return popupMessage();
	}

	/** Gallery into slot 1: the picker's result goes to the crop screen, whose output fills the slot. */
	private static void pickFromGallery(MainView main, AddProductFragment form) throws Exception {
		// Tapping an empty slot opens a chooser popup with gallery and camera buttons.
		slot(form, R.id.firstPhoto).findViewById(R.id.photoView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pickFromGalleryButton).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call returns the crop
		// intent.
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The file must exist before the result arrives, since the app starts cropping the picked
		// Uri at once.
		Uri picked = writeImage(app().getCacheDir() + "/picked.png");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(main).getNextStartedActivity();
		// The crop screen must get the very Uri the picker returned.
		assertEquals(picked, crop.getData());
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop output goes to the Uri the app named in EXTRA_OUTPUT, where the app then reads
		// it to fill the slot.
		writeImage(cropped.getPath());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
	}

	/**
	 * Both checks are needed: a visible view with no drawable, or a drawable that stays hidden,
	 * means the slot is still empty.
	 */
	private static boolean hasPhoto(AddProductFragment form, int slotId) {
		ImageView photo = (ImageView) slot(form, slotId).findViewById(R.id.realPhoto);
		return photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null;
	}

	private static void fill(AddProductFragment form, String tags, String price) {
		((EditText) form.getView().findViewById(R.id.tagsEdit)).setText(tags);
		((EditText) form.getView().findViewById(R.id.prizeEdit)).setText(price);
	}

	/**
	 * The send checks come in a fixed order, photo first, then description, price and category,
	 * and each failing send shows only the first unmet rule.
	 */
	@Test
	public void checksThenPublishesWithGalleryAndCameraPhotos() throws Exception {
		final MainView main = launchSignedIn("token-1");
		final AddProductFragment form = openAddProduct(main);
		assertEquals(app().getString(R.string.take_at_least_one_photo), send(form));

		pickFromGallery(main, form);
		assertTrue(hasPhoto(form, R.id.firstPhoto));

		// camera: MainView goes to the background while CameraActivity takes the photo
		slot(form, R.id.secondPhoto).findViewById(R.id.photoView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoButton).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		// The order extra tells CameraActivity which slot the photo is for, here the second one.
		assertEquals(AddProductFragment.PICK_FROM_GALLERY_2, camera.getIntExtra("order", 0));
		// Must be registered before CameraActivity starts, as its capture handling asks the media
		// provider to scan the file.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// Pausing main mirrors the system, where MainView sits in the background while
		// CameraActivity is in front.
		instrumentation.callActivityOnPause(main);
		CameraActivity cameraActivity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
		Intent capture = shadowOf(cameraActivity).getNextStartedActivity();
		// The capture intent names its output file; the photo is written there because the camera
		// returns nothing else.
		writeImage(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// An empty result intent is enough, since the photo is already in the output file.
		shadowOf(cameraActivity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertTrue(cameraActivity.isFinishing());
		// The photo reaches the slot only after main resumes, and asynchronously, hence the wait.
		instrumentation.callActivityOnResume(main);
		waitFor(() -> hasPhoto(form, R.id.secondPhoto));

		// A description of spaces alone counts as empty.
		fill(form, "   ", "");
		assertEquals(app().getString(R.string.enter_product_desc), send(form));
		// The trailing spaces are trimmed before posting, as the stored description shows.
		fill(form, "Desk lamp #home  ", "");
		assertEquals(app().getString(R.string.enter_price), send(form));
		fill(form, "Desk lamp #home  ", "120");
		assertEquals(app().getString(R.string.no_category_selected_message), send(form));
		((Spinner) form.getView().findViewById(R.id.spinnerCategory)).setSelection(6);
		form.getView().findViewById(R.id.sendButton).performClick();
		waitFor(() -> app().getString(R.string.product_published).equals(popupMessage()));

		// The new product gets id 15, the next one after the fourteen in the seed.
		Store.Product product = server.store().product(15);
		assertEquals("Desk lamp #home", product.Description);
		assertEquals(120.0, product.Price, 0);
		assertEquals("6", product.CategoryId);
		// Owned by customer 1, the user that token-1 signed in.
		assertEquals("1", product.CustomerId);
		// One image from the gallery slot and one from the camera slot.
		assertEquals(2, product.Images.size());
		// the uploads leave the bitmaps that the photo slots show intact
		ImageView photo = (ImageView) slot(form, R.id.firstPhoto).findViewById(R.id.realPhoto);
		assertFalse(((BitmapDrawable) photo.getDrawable()).getBitmap().isRecycled());

		// OK on the published popup leaves the form for the products list.
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		waitFor(() -> main.getActiveFragment() instanceof ProductsFragment && main.getActiveFragment().isResumed());
	}

	@Test
	public void failedUploadRemovesTheProduct() throws Exception {
		final MainView main = launchSignedIn("token-1");
		final AddProductFragment form = openAddProduct(main);
		pickFromGallery(main, form);
		fill(form, "Desk lamp", "120");
		((Spinner) form.getView().findViewById(R.id.spinnerCategory)).setSelection(6);
		Constants.API_IMAGE = "NoSuchOperation"; // the server answers 404 to the upload
		form.getView().findViewById(R.id.sendButton).performClick();
		// The product is posted first; the failed upload then makes the app delete it again, so
		// the server holds nothing at id 15.
		waitFor(() -> app().getString(R.string.an_error_occured_try_again).equals(popupMessage()));
		assertNull(server.store().product(15));
		// OK goes back, which only the failed upload does (a failed post stays on the form)
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		// Checked at once without waiting, so the switch to the products list happens on the click
		// itself.
		assertTrue(main.getActiveFragment() instanceof ProductsFragment);
	}
}
