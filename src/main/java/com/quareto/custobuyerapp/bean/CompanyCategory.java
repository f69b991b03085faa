/*
 * Collects a company's profile: identity, contact details, social links, banner, rules, rating,
 * food status, coordinates and its category tree. Every field is a String except category, which
 * both constructors set to a new empty list, so callers can add CategoryInfo entries without a
 * null check. All values are stored as given, with no parsing of rating, lat or lon.
 */
package com.quareto.custobuyerapp.bean;

import java.util.ArrayList;

public class CompanyCategory {
    public String companyId;
    public String companyName;
    public String logo;
    public String website;
    public String tieupStatus;
    public String compalintAllow;
    public String companytype;
    public String serviceCenterUrl;
    public ArrayList<CategoryInfo> category;
    public String locationFlag;
    public String complaintUrl;

    public String email;
    public String emailSupport;
    public String mobileNumber;
    public String phoneNumber;
    public String address;
    public String stateId;
    public String facebookUrl;
    public String twitterUrl;
    public String bannerImage;
    public String rules;
    public String rating;
    public String foodStatus;
    public String lat;
    public String lon;

    public CompanyCategory(){
        // The field has no initializer, so this check is always true and every instance starts
        // with its own empty list.
        if (category==null) {
            category = new ArrayList<CategoryInfo>();
        }

    }

    /**
     * Takes values in the order of the first field group, then locationFlag and complaintUrl, then
     * the contact and profile fields.
     */
    public CompanyCategory(String companyId,String companyName,String logo,String website,String tieupStatus,String compalintAllow,String compamytype,String serviceCenterUrl,String locationFlag,String complaintUrl
            ,String email,String emailSupport,String mobileNumber,String phoneNumber,String address,String stateId,String facebookUrl,
            String twitterUrl,String bannerImage,String rules,String rating,String foodStatus,String lat,String lon){

        this.companyId=companyId;
        this.companyName=companyName;
        this.logo=logo;
        this.website=website;
        this.tieupStatus=tieupStatus;
        this.compalintAllow=compalintAllow;
        // The parameter compamytype is stored under companytype.
        this.companytype=compamytype;
        this.serviceCenterUrl=serviceCenterUrl;

        if (category==null) {
            category = new ArrayList<CategoryInfo>();
        }

        this.locationFlag=locationFlag;
        this.complaintUrl=complaintUrl;
        this.email = email;
        this.emailSupport = emailSupport;
        this.mobileNumber =mobileNumber;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.stateId = stateId;
        this.facebookUrl = facebookUrl;
        this.twitterUrl =twitterUrl;
        this.bannerImage = bannerImage;
        this.rules = rules;
        this.rating =rating;
        this.foodStatus = foodStatus;
        // Coordinates stay strings; a caller must parse them to use them as numbers.
        this.lat= lat;
        this.lon= lon;
    }


}
