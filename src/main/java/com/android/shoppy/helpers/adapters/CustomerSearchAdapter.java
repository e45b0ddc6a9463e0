/*
 * Adapts a list of Customer objects to rows showing each customer's name, surname and picture. The
 * adapter is typed as an ArrayAdapter of strings, but getCount and getView read only its own
 * customerList, never the base class's items. The layout inflater comes from the activity given to
 * the constructor.
 */
package com.android.shoppy.helpers.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.call.Customer;
import com.android.shoppy.view.base.BaseFragmentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomerSearchAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private ArrayList<Customer> customerList;
    private BaseFragmentActivity activity;

    public CustomerSearchAdapter(BaseFragmentActivity activity) {
        super(activity.getApplicationContext(), R.layout.customer_search_row);
        customerList = new ArrayList<Customer>();
        inflater = activity.getLayoutInflater();
        this.activity = activity;
    }

    /**
     * A non-null list is kept by reference, not copied, so later changes the caller makes to it
     * show here. A null list empties the current list instead.
     */
    public void setAdapterData(ArrayList<Customer> customerList) {

        if (customerList != null) {
            this.customerList = customerList;
        } else {
            this.customerList.clear();
        }
    }

    public ArrayList<Customer> getAdapterData(){
        return customerList;
    }

    @Override
    public int getCount() {
        return customerList.size();
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view tag, so only new rows look up
     * their child views. Name and surname are joined with one space. The picture is loaded
     * asynchronously by the universal image loader, with display options chosen per position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;

        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.customer_search_row, parent, false);

            mViewHolder.basePanel = (RelativeLayout) convertView.findViewById(R.id.basePanel);
            mViewHolder.messageInfo = (TextView) convertView.findViewById(R.id.messageInfo);
            mViewHolder.ownerImage = (ImageView) convertView.findViewById(R.id.ownerImage);
            mViewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.ownerName.setText(customerList.get(position).getCustomerName() +" "+customerList.get(position).getCustomerSurname());

        ImageLoader.getInstance().displayImage(customerList.get(position).getCustomerImage(),
                mViewHolder.ownerImage,
                ImageOptions.getDisplayOptions(position));

        convertView.setTag(mViewHolder);

        return convertView;
    }

    private static class ViewHolder {
        public RelativeLayout basePanel;
        public TextView messageInfo;
        public ImageView ownerImage;
        public TextView ownerName;

    }
}
