/*
 * Binds a list of Comment objects to rows showing the commenter's full name and the comment text,
 * and makes the name open that commenter's profile. The data lives in the adapter's own list, set
 * by setAdapterData, and getCount is overridden to read it. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.android.shoppy.helpers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.shoppy.R;
import com.android.shoppy.service.call.Comment;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.android.shoppy.view.component.CustomTextView;
import com.android.shoppy.view.fragment.OthersProfilePage;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailListAdapter extends ArrayAdapter<String> {

	private LayoutInflater		inflater;
	private BaseFragmentActivity	activity;
	private List<Comment>		adapterData	= new ArrayList<Comment>();

	public ProductDetailListAdapter(BaseFragmentActivity activity) {
		super(activity.getApplicationContext(), R.layout.product_detail_comment_row);
		inflater = activity.getLayoutInflater();
		this.activity = activity;
	}

	public List<Comment> getAdapterData() {
		return adapterData;
	}

	/**
	 * Stores the caller's list by reference. The list must not be null because getCount reads its
	 * size, and the caller must refresh the view after setting it.
	 */
	public void setAdapterData(List<Comment> adapterData) {
		this.adapterData = adapterData;
	}

	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_detail_comment_row, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.commentOwner = (CustomTextView) convertView.findViewById(R.id.commentOwner);
			viewHolder.commentText = (CustomTextView) convertView.findViewById(R.id.commentText);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's comment. The listener is
		// replaced on every bind, so a recycled row never opens the profile of the comment it
		// showed before.
		final Comment comment = adapterData.get(position);
		viewHolder.commentOwner.setText(comment.getCustomerName() + " " + comment.getCustomerSurname());
		viewHolder.commentText.setText(comment.getText());

		viewHolder.commentOwner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OthersProfilePage takes a Product, so one is built that carries only the
				// commenter's id, name, surname and image; no other product fields are set.
				Product product = new Product();
				product.setCustomerId(comment.getCustomerId());
				product.setCustomerName(comment.getCustomerName());
				product.setCustomerSurname(comment.getCustomerSurname());
				product.setCustomerImage(comment.getCustomerImage());

				OthersProfilePage fragment = new OthersProfilePage();
				fragment.setProduct(product);
				activity.startFragment(fragment, false, true);
			}
		});
		convertView.setTag(viewHolder);

		return convertView;
	}

	private static class ViewHolder {
		public CustomTextView	commentOwner;
		public CustomTextView	commentText;
	}

}
