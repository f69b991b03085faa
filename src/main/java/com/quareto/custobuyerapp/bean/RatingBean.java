/*
 * A rating for a company with a message and subId; the rating parameter is stored in the field
 * raing.
 */
package com.quareto.custobuyerapp.bean;

public class RatingBean {
    public int companyId;
    public String raing;
    public String message;
    public String subId;

    public RatingBean(int companyId,String rating,String message,String subId){
        this.companyId=companyId;
        this.raing=rating;
        this.message=message;
        this.subId=subId;

    }

}
