/*
 * One review as a row: reviewer name and mobile, product, company, model, rating, description,
 * date and whether it was appreciated; only serverReviewId is an int.
 */
package com.quareto.custobuyerapp.bean;

public class ServerReviews {
    public int serverReviewId;
    public String userName;
    public String userMobile;
    public String ProductName;
    public String CompanyName;
    public String rating;
    public String reviewDescrition;
    public String reviewDate;
    public String ApperciatedOrNot;
    public String ModelName;

    /**
     * Parameter order differs from field order. productModel is the sixth parameter and fills
     * ModelName, and rating is the ninth, after reviewDate, so callers must pass values in this
     * order rather than field order.
     */
    public ServerReviews(int serverReviewId, String userName, String userMobile, String productName,
                         String companyName, String productModel, String reviewDescrition, String reviewDate,
                         String rating, String ApperciatedOrNot) {
        this.serverReviewId = serverReviewId;
        this.userName = userName;
        this.userMobile = userMobile;
        this.ProductName = productName;
        this.CompanyName = companyName;
        this.rating = rating;
        this.reviewDescrition = reviewDescrition;
        this.reviewDate = reviewDate;
        this.ApperciatedOrNot = ApperciatedOrNot;
        this.ModelName = productModel;
    }
}
