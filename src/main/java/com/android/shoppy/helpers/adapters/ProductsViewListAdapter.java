/*
 * List adapter whose rows each hold a left and a right product cell built from the same item
 * layout. It keeps its own product list, which setAdapterData replaces and addAdapterData extends,
 * and getCount returns the number of products in that list. getView sets the images of both cells
 * to a background color picked by row position from a fixed table of ten.
 */
package com.android.shoppy.helpers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.shoppy.R;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomTextView;

import java.util.ArrayList;

public class ProductsViewListAdapter extends ArrayAdapter<String> {

	private LayoutInflater	inflater;
	private ArrayList<Product>	productList	= new ArrayList<Product>();
	
	/**
	 * Ten color resources indexed by position modulo 10 in getRandomColor, so the modulus has to
	 * match the array length.
	 */
	private int[] colors = new int[] { R.color.image_bg_color_1, R.color.image_bg_color_2, R.color.image_bg_color_3, R.color.image_bg_color_4, 
										R.color.image_bg_color_5, R.color.image_bg_color_6, R.color.image_bg_color_7, R.color.image_bg_color_8, 
									 R.color.image_bg_color_9, R.color.image_bg_color_10 };
	
	
	private static class ViewHolder {
		public View				leftItem;
		public View				rightItem;
		public ImageView		leftItemDrawable;
		public ImageView		rightItemDrawable;
		public CustomTextView	leftItemPrize;
		public CustomTextView	rightItemPrize;
	}

	public ProductsViewListAdapter(BaseFragmentActivity activity) {
		super(activity.getApplicationContext(), R.layout.products_list_item);
		inflater = activity.getLayoutInflater();
	}

	public void setAdapterData(ArrayList<Product> productList) {
		this.productList.clear();
		this.productList.addAll(productList);
	}

	public void addAdapterData(ArrayList<Product> productList) {
		this.productList.addAll(productList);
	}
	public ArrayList<Product> getAdapterData() {
		return productList;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.products_list_item, parent, false);

			holder = new ViewHolder();

			// Both cells share child ids, so each child is looked up inside its own cell. A lookup
			// on the whole row would return only the first match.
			holder.leftItem = convertView.findViewById(R.id.leftItem);
			holder.rightItem = convertView.findViewById(R.id.rightItem);
			holder.leftItemDrawable = (ImageView) holder.leftItem.findViewById(R.id.itemDrawable);
			holder.leftItemPrize = (CustomTextView) holder.leftItem.findViewById(R.id.itemPrize);
			holder.rightItemDrawable = (ImageView) holder.rightItem.findViewById(R.id.itemDrawable);
			holder.rightItemPrize = (CustomTextView) holder.rightItem.findViewById(R.id.itemPrize);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both cells take the same color. Row 13 gives 13 % 10 = 3, the fourth color, on the left
		// and right alike.
		holder.leftItemDrawable.setImageResource(getRandomColor(position));
		holder.rightItemDrawable.setImageResource(getRandomColor(position));

		convertView.setTag(holder);
		return convertView;
	}

	
	
	/**
	 * The choice depends only on the position, so a row gets the same color each time it is
	 * rebound.
	 */
	private int getRandomColor(int position){
		return colors[position % 10];
	};
	

}
