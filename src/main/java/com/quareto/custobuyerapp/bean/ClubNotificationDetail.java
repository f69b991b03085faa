/*
 * Holds one club notification's ids, image, logo, texts, company and type as strings, all set by
 * the constructor in parameter order.
 */
package com.quareto.custobuyerapp.bean;

public class ClubNotificationDetail {
    public String notifiId;
    public String imageUrl;
    public String companyLogo;
    public String title;
    public String message;
    public String companyId;
    public String companyNmae;
    /**
     * NotificationAdapter shows this as a club row's label, taking it from the first detail
     * returned for the row's compId.
     */
    public String notifiactionType;

    public ClubNotificationDetail(String notifiId, String imageUrl, String companyLogo, String title, String message, String companyId, String companyNmae, String notifiactionType) {
        this.notifiId = notifiId;
        this.imageUrl = imageUrl;
        this.companyLogo = companyLogo;
        this.title = title;
        this.message = message;
        this.companyId = companyId;
        this.companyNmae = companyNmae;
        this.notifiactionType = notifiactionType;
    }
}
