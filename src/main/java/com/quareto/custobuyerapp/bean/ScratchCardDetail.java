/*
 * Holds one scratch card's id, job id, image, company logo, title, company, claim status, gift id
 * and message. All are strings set by the constructor in that order with no conversion, so
 * claimStatus and giftId keep whatever form the caller passed.
 */
package com.quareto.custobuyerapp.bean;

public class ScratchCardDetail {
    public String scratchCardId;
    public String jobId;
    public String imageUrl;
    public String companyLogo;
    public String title;
    public String companyId;
    public String companyName;
    public String claimStatus;
    public String giftId;
    public String message;

    public ScratchCardDetail(String scratchCardId, String jobId, String imageUrl, String companyLogo,
                             String title, String companyId, String companyName, String claimStatus,
                             String giftId, String message) {
        this.scratchCardId = scratchCardId;
        this.jobId = jobId;
        this.imageUrl = imageUrl;
        this.companyLogo = companyLogo;
        this.title = title;
        this.companyId = companyId;
        this.companyName = companyName;
        this.claimStatus = claimStatus;
        this.giftId = giftId;
        this.message = message;

    }
}
