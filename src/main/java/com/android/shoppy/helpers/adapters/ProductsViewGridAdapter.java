/*
 * Grid adapter that shows each product's first image in a square cell, with the price or a sold
 * label beneath it. It keeps its own ArrayList, filled by copying in setAdapterData or extended by
 * addAdapterData for further pages, and getCount reads that list. The cell size is computed once
 * in the constructor from the screen width.
 */
package com.android.shoppy.helpers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.call.Product;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductsViewGridAdapter extends BaseAdapter {

	private Activity			activity;
	private LayoutInflater		inflater;
	private ArrayList<Product>	productList	= new ArrayList<Product>();
	private int				imageWidth;

	public ProductsViewGridAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// The cell side is half the screen width less a twentieth of that half, in integer pixels.
		// A 1080 px screen gives 540, then 540 - 27 = 513.
		imageWidth = (PublicMethods.getScreenWidthInPX(activity) / 2);
		imageWidth = imageWidth - (imageWidth / 20);
	}

	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list
	 * are not seen. The argument must be non-null because ArrayList.addAll rejects null.
	 */
	public void setAdapterData(List<Product> productList) {
		this.productList.clear();
		this.productList.addAll(productList);
	}

	public void addAdapterData(List<Product> productList) {
		this.productList.addAll(productList);
	}
	public ArrayList<Product> getAdapterData() {
		return productList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.products_list_image, null);

			holder = new ViewHolder();

			holder.itemDrawable = (ImageView) convertView.findViewById(R.id.itemDrawable);
			holder.itemPrize = (TextView) convertView.findViewById(R.id.itemPrize);

			// The size is set only when a cell is first inflated; recycled cells already carry it.
			holder.itemDrawable.getLayoutParams().width = imageWidth;
			holder.itemDrawable.getLayoutParams().height = imageWidth;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Product product = productList.get(position);
		// Products whose image list is null or empty get a color placeholder from ImageOptions
		// instead of a network load.
		if (product.getImages() != null && product.getImages().size() > 0) {
			ImageLoader.getInstance().displayImage(product.getImages().get(0), holder.itemDrawable, ImageOptions.getDisplayOptions(position));
		} else {
			holder.itemDrawable.setImageResource(ImageOptions.getRandomColor(position));
		}

		if (product.getPrice() != null) {
			String price = "" + product.getPrice();
			// drop only a trailing ".0" from whole prices
			if (price.endsWith(".0")) {
				price = price.substring(0, price.length() - 2);
			}
			// For example, a price of 25.0 shows as "25 TL" while 25.5 keeps its decimals. A null
			// price clears the text so a recycled cell shows no old value.
			holder.itemPrize.setText(price + " TL");
		} else {
			holder.itemPrize.setText("");
		}

		// Checked after the price so that the sold label overwrites any price text.
		if (product.isSold()) {
			holder.itemPrize.setText(activity.getString(R.string.sold));
		}

		convertView.setTag(holder);

		return convertView;
	}

	private static class ViewHolder {
		public ImageView		itemDrawable;
		public TextView		itemPrize;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
