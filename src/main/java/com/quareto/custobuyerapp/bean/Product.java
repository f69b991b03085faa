/*
 * A product with its category id, database id, name and the raw companyIds and companyNames
 * strings, plus a companyList the constructor creates empty.
 */
package com.quareto.custobuyerapp.bean;

import java.util.ArrayList;

public class Product {

    public String companyIds;
    public String cid;
    public String dbId;
    public String productName;
    public String companyNames;
    public ArrayList<Company> companyList;

    /**
     * catid goes to cid and productid to dbId.
     */
    public Product(String catid,String productid,String name,String companyIds,String companyNames){

        this.cid=catid;
        this.dbId=productid;
        this.productName=name;
        this.companyIds=companyIds;
        this.companyNames=companyNames;
        companyList=new ArrayList<Company> ();

    }
}
