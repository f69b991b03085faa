/*
 * Groups products under a category name and database id, starting with an empty list; toString
 * returns the name, so text adapters display it.
 */
package com.quareto.custobuyerapp;

import com.quareto.custobuyerapp.bean.Product;

import java.util.ArrayList;

public class ProductCategory {

	public ArrayList<Product>productList;
	public String categoryName;
	public String dbid;

	public ProductCategory(String categoryName, String categoryid) {
		this.categoryName = categoryName;
		this.dbid = categoryid;
		this.productList = new ArrayList<>();
	}

	@Override
	public String toString() {
		return this.categoryName;
	}
}
