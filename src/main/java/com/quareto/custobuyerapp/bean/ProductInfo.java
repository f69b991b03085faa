/*
 * A product id and name with its models; the modalInfo list starts empty for each instance and
 * callers add to it.
 */
package com.quareto.custobuyerapp.bean;

import java.util.ArrayList;

public class ProductInfo {

    public String productId;
    public String productName;
    public ArrayList<ModalInfo> modalInfo = new ArrayList<ModalInfo>();

    public ProductInfo(String id, String name) {

        this.productId = id;
        this.productName = name;
    }
}
