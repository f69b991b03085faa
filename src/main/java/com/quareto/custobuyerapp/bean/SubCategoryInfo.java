/*
 * A subcategory with id, name and image plus its products; the product list starts empty per
 * instance, and subCatImage is stored in subCatImg.
 */
package com.quareto.custobuyerapp.bean;

import java.util.ArrayList;

public class SubCategoryInfo {

    public String subCatId;
    public String subCatName;
    public String subCatImg;
    public ArrayList<ProductInfo> product=new ArrayList<>();

    public SubCategoryInfo(String subCatId, String subCatName, String subCatImage) {
        this.subCatId = subCatId;
        this.subCatName = subCatName;
        this.subCatImg=subCatImage;
    }
}
