/*
 * Holds app-wide settings as mutable statics: a timeout, a URL scheme prefix, server endpoint
 * paths built from one base domain, and two shared receiver slots. The endpoint paths omit the
 * scheme, so a full address needs HttpPrefix joined in front. Because static fields initialise top
 * to bottom, each path must be declared below whatever it builds on.
 */
package com.quareto.custobuyerapp.serverfiles;

import com.quareto.custobuyerapp.deliverReceiver;
import com.quareto.custobuyerapp.sentReceiver;

public class AppConfigSettings {

	/**
	 * Public and non-final, so any class can change it at runtime; no unit is stated here.
	 */
	public static int APP_TIME_OUT = 40;
	public static String HttpPrefix = System.getProperty("custo.httpPrefix", "https://");

    /**
     * Paths below are built from this value once, at class initialisation; reassigning it later
     * leaves them unchanged. The system property "custo.domain" points it at another server.
     */
    public static String WartyDomain = System.getProperty("custo.domain", "appserver.example/");
	/**
	 * With the default domain this yields "appserver.example/companyadmin/api/".
	 */
	public static String ushaWebServicersPath = WartyDomain + "companyadmin/api/";
	public static String webServicersPath = WartyDomain + "sd_webapi/";
	public static String claim = WartyDomain+"companyadmin/claim_form/index.php?userid=";
	public static String companyRating = WartyDomain + "companyadmin/ratig/companyrating?";
	public static String visitHistory=WartyDomain+"companyadmin/amcvisit/visitamc/";
	/**
	 * Depends on ushaWebServicersPath being declared above; declared below, it would still be null
	 * here and give "nullclub_images_api.php".
	 */
	public static String clubImages=ushaWebServicersPath+"club_images_api.php";
	/**
	 * Paths ending in "?" or "=" expect query parameters to be appended.
	 */
	public static String scratchImage=WartyDomain + "companyadmin/api/scratchcard.php?";
	public static String scratchCardNew=WartyDomain + "companyadmin/api/scard_claim_new.php?";
	public static String tranceferWarranty=WartyDomain + "companyadmin/api/transferwarranty.php?";
	public static String myBookings=WartyDomain+"companyadmin/bookinghistory/index/";
	public static String myBills=WartyDomain + "companyadmin/userbills/index/";
	public static String browsClubMember=WartyDomain + "companyadmin/clubmember/index/";
	public static String urlHitCounerApi = WartyDomain+"companyadmin/api/ctr_api.php?";
	public static String create_buyrequest=WartyDomain+"companyadmin/api/buyproduct/create_buyrequest.php?";
	public static String buyReview=WartyDomain+"companyadmin/api/buyproduct/buyreview.php?";


	/**
	 * Both slots start null and stay so until some code assigns them.
	 */
	public static sentReceiver sentReceiver1 = null;
	public static deliverReceiver deliverReceiver1 = null;

}
