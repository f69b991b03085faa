/*
 * Plain holder with no constructor; the strings start null and validFor starts false.
 */
package com.quareto.custobuyerapp.bean;

public class Deals {
    public String dealDescription;
    public String photoPath;
    public String dealValidTill;
    public boolean validFor;
}
