package com.android.shoppy.helpers.settings;

import com.android.shoppy.service.call.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Products loaded so far for the main grid, and how many pages they came in.
 */
public class ProductsData {

	private List<Product> products = new ArrayList<Product>();
	private int page = 0;

	public void newPage(List<Product> newProducts) {
		if (newProducts != null) {
			products.addAll(newProducts);
			page++;
		}
	}

	public int getPage() {
		return page;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void clearProducts() {
		products.clear();
		page = 0;
	}
}
