/*
 * Holds one product listing with its company, prices, link and price-alert date, all as given
 * strings; the constructor fills every field except compIds.
 */
package com.quareto.custobuyerapp.bean;

public class AmazonBean {
    /**
     * Not set by the constructor, so it stays 0 until a caller assigns it.
     */
    public int compIds;
    public String productId;
    public String title;
    public String modal;
    public String description;
    public String imageUrl;
    public String companyLogo;
    public String compName;
    public String maximumRetailPrice;
    public String sellingPrice;
    public String custoPrice;
    public String productUrl;
    public String type;
    public String priceAlertDate;



    public AmazonBean(String productId, String title, String modal, String description,
                      String image, String companyLogo, String compName,
                      String maximumRetailPrice, String sellingPrice, String custoPrice,
                      String productUrl, String type, String priceAlertDate) {
        this.productId = productId;
        this.title = title;
        this.modal = modal;
        this.description = description;
        // The image parameter is stored under imageUrl.
        this.imageUrl = image;
        this.companyLogo = companyLogo;
        this.compName = compName;
        this.maximumRetailPrice = maximumRetailPrice;
        this.sellingPrice = sellingPrice;
        this.custoPrice = custoPrice;
        this.productUrl = productUrl;
        this.type = type;
        this.priceAlertDate = priceAlertDate;


    }
    /**
     * The only setter; the other fields are public and assigned directly.
     */
    public void setPriceAlertDate(String priceAlertDate){
        this.priceAlertDate = priceAlertDate;
    }
}
