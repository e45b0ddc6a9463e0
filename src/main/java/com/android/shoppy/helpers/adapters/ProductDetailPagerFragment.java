/*
 * Shows one product image inside a pager page. The page layout is inflated and its ImageView gets
 * either the remote image, loaded through Universal Image Loader with shared display options, or a
 * color resource from ImageOptions when no URL is known. The URL travels from setImageUrl into the
 * fragment arguments and is read back in onCreateView.
 */
package com.android.shoppy.helpers.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.shoppy.R;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the product image pager. setImageUrl must run before the page is added; the URL is
 * kept in the arguments, so a page that the system recreates shows the same image.
 */
public class ProductDetailPagerFragment extends Fragment {

	private ImageView					productImage;
	private String						imageUrl;
	private DisplayImageOptions			options;
	private int[]						colors	= new int[] { R.color.image_bg_color_1, R.color.image_bg_color_2, R.color.image_bg_color_3, R.color.image_bg_color_4, R.color.image_bg_color_5, R.color.image_bg_color_6, R.color.image_bg_color_7, R.color.image_bg_color_8, R.color.image_bg_color_9, R.color.image_bg_color_10 };

	/**
	 * The system recreates fragments through this public no-argument constructor, so the display
	 * options are fetched here rather than passed in.
	 */
	public ProductDetailPagerFragment() {
		options = ImageOptions.getDisplayOptions();
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		Bundle arguments = new Bundle();
		arguments.putString("imageUrl", imageUrl);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.product_detail_pager_item, container, false);

		productImage = (ImageView) rootView.findViewById(R.id.productImage);
		// The argument takes priority over the field, so a recreated page whose field was lost
		// still gets its URL. If neither holds a URL, the color placeholder is shown.
		if (getArguments() != null) {
			imageUrl = getArguments().getString("imageUrl");
		}
		if (imageUrl == null) {
			productImage.setImageResource(ImageOptions.getRandomColor());
		} else {
			ImageLoader.getInstance().displayImage(imageUrl, productImage, options);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Makes the image square to the screen width once layout has run. The listener fires on the
	 * next global layout, sets the height to the screen width in pixels, and then removes itself
	 * so later layout passes do not reset the params again.
	 */
	private void setPagerHeight() {
		ViewTreeObserver vto = productImage.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.height = PublicMethods.getScreenWidthInPX(null);
				productImage.setLayoutParams(layoutParams);
				productImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);

			}
		});

	}

}
