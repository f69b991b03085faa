/*
 * Holds the in-memory list of Warranty records, which starts empty.
 */
package com.quareto.custobuyerapp;

import com.quareto.custobuyerapp.bean.Warranty;

import java.util.ArrayList;

public class WarrantyManager {

	public ArrayList<Warranty> myWarrantyList;

	public WarrantyManager() {
		myWarrantyList = new ArrayList<Warranty>();

	}
}
