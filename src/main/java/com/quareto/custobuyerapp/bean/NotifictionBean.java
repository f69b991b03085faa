/*
 * One notification as NotificationAdapter shows it. rootType picks the row label, type supplies
 * label text for some roots and marks event rows, and an empty title falls back to message.
 */
package com.quareto.custobuyerapp.bean;

public class NotifictionBean {
    public String message;
    public String date;
    public String image;
    public String url;
    public String rootType;
    public String compId;
    public String compName;
    public String type;
    public String title;

    public NotifictionBean(String message, String date, String image,
                           String url, String rootType,String compId,String compName,String type,String title) {
        this.message = message;
        this.date = date;
        this.image = image;
        this.url = url;
        this.rootType = rootType;
        this.compId = compId;
        this.compName = compName;
        this.type = type;
        this.title = title;
    }
}
