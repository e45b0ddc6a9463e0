package com.android.shoppy.helpers.CameraUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.shoppy.helpers.ImageStruct;
import com.android.shoppy.view.fragment.AddProductFragment;

import java.io.File;

/**
 * Takes one photo with the device camera and hands it to AddProductFragment through its static
 * temporaryImageStruct, tagged with the slot given in the "order" extra.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final String KEY_PHOTO_URI = "photoUri";

	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Recreated while the camera was open: its result is still on the way.
			photoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
			return;
		}

		File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
		photoUri = Uri.fromFile(photoFile);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(KEY_PHOTO_URI, photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			int order = getIntent().getIntExtra("order", 0);
			AddProductFragment.temporaryImageStruct = new ImageStruct(photoUri, order);
		}
		finish();
	}
}
