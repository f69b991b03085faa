/*
 * Holds one coupon's id, code, company id, status, title, message, validity start and end, image
 * and logo. All are strings set by the constructor in that order, and the class itself does no
 * date or status checks.
 */
package com.quareto.custobuyerapp.bean;

public class CoupenDetail {
    public String coupenId;
    public String coupenCode;
    public String companyId;
    public String status;
    public String coupenTitle;
    public String cuopenMessage;
    public String startDate;
    public String endDate;
    public String image;
    public String coupenLogo;

    public CoupenDetail(String coupenId, String coupenCode, String companyId,
                        String status, String coupenTitle, String cuopenMessage,
                        String startDate, String endDate, String image, String coupenLogo) {
        this.coupenId = coupenId;
        this.coupenCode = coupenCode;
        this.companyId = companyId;
        this.status = status;
        this.coupenTitle = coupenTitle;
        this.cuopenMessage = cuopenMessage;
        this.startDate = startDate;
        this.endDate = endDate;
        this.image = image;
        this.coupenLogo = coupenLogo;
    }
}
