/*
 * A company linked to a product, with a deal list that the constructor leaves null.
 */
package com.quareto.custobuyerapp.bean;

import java.util.List;

public class Company {
    public String companyName;
    public String dbid;
    public String productid;
    public List<Deals> dealList;

    /**
     * sdid goes to productid, cdid to dbid and cdname to companyName.
     */
    public Company(String sdid, String cdid, String cdname){

        this.productid=sdid;
        this.dbid=cdid;
        this.companyName=cdname;

    }

}
