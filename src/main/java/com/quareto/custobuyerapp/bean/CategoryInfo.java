/*
 * A category with id, name and its subcategories; the list starts empty for each instance and
 * callers add to it.
 */
package com.quareto.custobuyerapp.bean;

import java.util.ArrayList;

public class CategoryInfo {

    public String catId;
    public String catName;
    public ArrayList<SubCategoryInfo> subCategory = new ArrayList<SubCategoryInfo>();

    public CategoryInfo(String id, String name) {

        this.catId = id;
        this.catName = name;
    }
}
