/*
 * Holds a company's id, name, logo and website, plus a complaint page and location flag. Four
 * constructors fill different subsets and leave the rest null, and toString returns name.
 */
package com.quareto.custobuyerapp.bean;

public class CompanyBean {
    public String name;
    public String id;
    public String logo;
    public String webSite;
    public String locationFlag;
    public String complainPageUrl;

    public CompanyBean(String id, String name,String logo,String webSite){
        this.name= name;
        this.id = id;
        this.logo=logo;
        this.webSite=webSite;
    }

    public CompanyBean(String id,String name,String logo,String webSite,String complainPageUrl,String locationFlag){
        this.name= name;
        this.id = id;
        this.logo=logo;
        this.webSite=webSite;
        this.complainPageUrl= complainPageUrl;
        this.locationFlag=locationFlag;


    }
    public CompanyBean(String id,String name){
        this.name= name;
        this.id = id;

    }
    /**
     * Only the name is set; id and the other fields stay null.
     */
    public CompanyBean(String name){
        this.name= name;

    }

    /**
     * Lets list widgets that call toString, such as ArrayAdapter, show the company name; a null
     * name yields null.
     */
    public String toString(){

        return name;
    }
}
