/*
 * Sends the app's requests to its web services and returns each reply body as a string. It uses
 * two transports. Lookups and single actions are GET requests over HttpURLConnection that read the
 * body only on HTTP 200. Profile, app-data and purchase submissions are form-encoded POSTs through
 * an Apache client that getNewHttpClient builds fresh and that is shut down after the call. Two
 * methods hand the work to the static HttpUtility helper instead. The shared checkserver flag
 * records the outcome of the latest POST, and every URL is assembled from AppConfigSettings values
 * or passed in complete by the caller.
 */
package com.quareto.custobuyerapp.serverfiles;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.quareto.custobuyerapp.MainActivity;

import com.quareto.custobuyerapp.utils.CommonFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * All request methods are static. The POST methods declare local httpclient and httppost variables
 * that shadow the static fields of the same names, so the objects the constructor stores do not
 * affect them.
 */
public class KeeperServerInterface {

	/**
	 * Set to true just before each POST executes and to false when that POST or its setup throws.
	 * It therefore reflects only the most recent call among sendProfileDatatoServer, myAppData and
	 * createPurchaseOnServer, and the GET helpers never change it.
	 */
	public static boolean checkserver = true;
	public static String ServerUrl = "http://shop.example/";
	public static int timeoutConnectionTime = 40;
	public static String m_ServerURI = "http://portal.example/app/client";
	private static HttpPost httppost;
	public static HttpClient httpclient = null;
	private static HttpParams httpParameters;
	/**
	 * Wall-clock milliseconds taken at the start of createPurchaseOnServer; no other shown method
	 * writes it.
	 */
	public static long systemtime;

	/**
	 * Each construction overwrites the static httpParameters, httpclient and httppost with new
	 * objects; none of the static methods below needs an instance.
	 */
	public KeeperServerInterface() {
		httpParameters = new BasicHttpParams();
		httpclient = getNewHttpClient();

		httppost = new HttpPost(m_ServerURI);
	}

	/**
	 * Requests the complete URL the caller supplies, using the connection's default method. It
	 * returns the body only when the status is 200 and an empty string for any other status; on an
	 * exception it logs it and returns whatever was read before the failure.
	 */
	public static String IwantForAmazon(String data) {
		URL url;
		String serverResponseMessage = "";
		// Logs the full URL, query included, before connecting.
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// APP_TIME_OUT is treated as seconds and turned into milliseconds, so a value of 30
			// gives a 30000 ms limit for connecting and the same limit for each read.
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// getResponseCode performs the request. A timeout or connection failure throws here
			// and lands in the catch, which leaves the result empty.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The status text is fetched but at once replaced by an empty string, so that only
				// the body is accumulated.
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				// readLine strips line terminators, so a reply of the two lines "a" and "b" comes
				// back as "ab".
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			} 
		} catch (Exception e) {
			// String.valueOf prints "null" for exceptions that carry no message.
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}

	// Uses the platform SSL socket factory when the server prefix is https
	public static HttpClient getNewHttpClient() {
	    DefaultHttpClient httpclient;
	    // This is a substring test, so any HttpPrefix containing "https" takes this branch.
	    // Otherwise the method returns a client with empty default parameters.
	    if(AppConfigSettings.HttpPrefix.contains("https"))
	    {
	    try {
	    	
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        // Fixes the protocol at HTTP/1.1 and declares UTF-8 as the content charset for
	        // requests sent with these params.
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        // Both schemes are registered, so the same client can reach plain http on port 80
	        // while https goes to port 443.
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // The thread-safe manager pools connections for this registry, but every caller in
	        // this class shuts it down after one request, so the pool lives only for that call.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        httpclient = new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	    	// If any step above throws, a default client is used instead, so the method does not
	    	// return null.
	    	httpclient = new DefaultHttpClient();
	       
	    }
	    }
	    else{
	    	// This local BasicHttpParams shadows the static field of the same name and leaves it
	    	// untouched.
	    	BasicHttpParams httpParameters = new BasicHttpParams();
	    	httpclient = new DefaultHttpClient(httpParameters);
	    }
	    return httpclient;
	}
	

	/**
	 * Builds a GET to capi.php from HttpPrefix, webServicersPath and a query string the caller has
	 * already formed. For example, "a=1&b=x y" becomes "...capi.php?a=1&b=x%20y".
	 */
	public static String signupApi(String queryString, Context c) {

		URL url;
		String serverResponseMessage = "";
		String data = AppConfigSettings.HttpPrefix + AppConfigSettings.webServicersPath + "capi.php?" + queryString;
		System.out.println("call register url " + data);
		// Only spaces are escaped. Other reserved characters in queryString have to be encoded by
		// the caller before it is passed in.
		data = data.replace(" ", "%20");
		
		try {
			
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("fifth print server output " + serverResponseMessage);
		return serverResponseMessage;
	}

	/*----------------------------------------------------------verify mobile num for profile----------------------------------------*/
	
	public static String varifyPhone(String data) {
		// Uses the same flow as the other full-URL helpers. An empty result means either a non-200
		// status or an exception; the two cases cannot be told apart.
		URL url;
		String serverResponseMessage = "";
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}



	/*----------------------------------------------------------Extend Warrenty----------------------------------------*/
	
	public static String extendWarrentyApi(String war_ids, String type) {
		// Calls extend_warranty.php with GET and returns the body on 200, otherwise an empty
		// string.
		URL url;
		String serverResponseMessage = "";
		// Values are inserted without URL encoding: war_ids "7" and type "2" give
		// "warrantyid=7&type=2". Callers must therefore pass values that need no escaping.
		String params = "warrantyid=" + war_ids + "&type=" + type;
		String data = AppConfigSettings.HttpPrefix + AppConfigSettings.ushaWebServicersPath + "extend_warranty.php?" + params;
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}

	
	/*----------------------------------------------------------Sending profile Data to server----------------------------------------*/

	public static String sendProfileDatatoServer(String name, String mobileno,
			String email, String state_id, String profilephoto, String gender,
			String qualificationValue, String profession, String dob) {
		// Starts empty, so any failure returns an empty string after trimming.
		String result = "";
		// String.valueOf turns a null userId into the text "null" rather than leaving the field
		// out.
		String userid = String.valueOf(MainActivity.userId);
		// A fresh client is built for each call. Its connection manager is shut down at the end on
		// every path, so the client is used only once.
		HttpClient httpclient = getNewHttpClient();
		try {
			HttpPost httppost = new HttpPost(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.ushaWebServicersPath + "completeprofile.php");
			// The capacity of 2 is only an initial size; the list grows to hold all ten fields.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("username", name));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobileno));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("stateid", state_id));
			nameValuePairs.add(new BasicNameValuePair("dob", dob));
			nameValuePairs.add(new BasicNameValuePair("genderid", gender));
			nameValuePairs.add(new BasicNameValuePair("qualificationid",
					qualificationValue));
			nameValuePairs.add(new BasicNameValuePair("professionid", profession));
			nameValuePairs.add(new BasicNameValuePair("imageurl", profilephoto));

			// UrlEncodedFormEntity percent-encodes each name and value into a form body. Because
			// of this, these POST fields need no escaping by the caller, unlike the query strings
			// of most GET helpers.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				// Reset before executing so that an earlier failure does not linger; any of the
				// catch blocks below clears it again.
				checkserver = true;
				// execute returns for any status code. An error page from the server is therefore
				// read and returned like a normal reply, and only transport or protocol failures
				// clear checkserver.
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					result = sb.toString();
					Log.i("Read from server", result);
				}
			} catch (ClientProtocolException e) {
				checkserver = false;
			} catch (IOException e) {
				checkserver = false;
			}
		} catch (Exception e) {
			// Reached when building the request fails, for example when the form entity cannot be
			// encoded.
			checkserver = false;
		}
		// Runs on every path because all exceptions are caught above. It releases the pooled
		// connections of this single-use client.
		httpclient.getConnectionManager().shutdown();
		// result is already a String, so only trim has an effect: it drops leading and trailing
		// whitespace from the reply.
		return result.toString().trim();
	}

	/*----------------------------------------------------------For My App Data----------------------------------------*/
	
	public static String myAppData(String UserId, String gcmId,
			String firstTimeServerValue) {
		// Unlike the other POSTs, this result is returned untrimmed. Every exception is printed
		// and clears checkserver.
		String result = "";
		HttpClient httpclient = getNewHttpClient();
		// Called before the try, so an exception from CommonFunctions.getDeviceIMEI is not caught
		// here and reaches the caller.
		String imei = CommonFunctions.getDeviceIMEI(MainActivity.mactivity);
		try {
			HttpPost httppost = new HttpPost(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.ushaWebServicersPath + "myappdata1.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", UserId));
			nameValuePairs.add(new BasicNameValuePair("imei", imei));
			nameValuePairs.add(new BasicNameValuePair("gcmid", gcmId));
			nameValuePairs.add(new BasicNameValuePair("custoreward", firstTimeServerValue));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				checkserver = true;
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					result = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
				checkserver = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			checkserver = false;
		}
		httpclient.getConnectionManager().shutdown();
		return result;
	}
	
	/*----------------------------------------------------------Upload Bill Image to Server----------------------------------------*/
	
	public static String createPurchaseOnServer(String  warrantyId, String selected_company, String Selected_category,
			String Selected_subCat, String Selected_product, String modal,
			String serialNumber, String billNumber, String dop,
			String Warranty_Months, String Price, String photo1, String photo2,
			String file1, String file2, String audiofile,
			String bought_from,String UserFilledProductName,String UserFilledCompanyName,String imageUrl,String docType) {
		// Records the start time in the shared static field before anything else, so the field is
		// set even when the upload fails.
		systemtime = System.currentTimeMillis();
		// Follows the same POST pattern as sendProfileDatatoServer: a fresh client, a form body,
		// checkserver updated, the body read for any status, and a trimmed result.
		HttpClient httpclient = getNewHttpClient();
		String result = "";
		try {
			HttpPost httppost = new HttpPost(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.webServicersPath + "warranty1.php");
			// The list grows past its initial capacity to hold the twenty-one fields added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("warranty_id",
					warrantyId));
			nameValuePairs.add(new BasicNameValuePair("customer_id",
					MainActivity.userId));
			nameValuePairs.add(new BasicNameValuePair("category_id",
					Selected_category));
			nameValuePairs.add(new BasicNameValuePair("product_sub_cat_id",
					Selected_subCat));
			nameValuePairs.add(new BasicNameValuePair("product_id",
					Selected_product));
			nameValuePairs.add(new BasicNameValuePair("Manufacturer_id",
					selected_company));
			nameValuePairs.add(new BasicNameValuePair("modal", modal));
			nameValuePairs.add(new BasicNameValuePair("date_of_purchase", dop));
			nameValuePairs.add(new BasicNameValuePair("product_serial_no",
					serialNumber));
			nameValuePairs.add(new BasicNameValuePair("bill_invoice_no",
					billNumber));
			nameValuePairs.add(new BasicNameValuePair("Warranty_Months",
					Warranty_Months));
			nameValuePairs.add(new BasicNameValuePair("bought_from",
					bought_from));
			nameValuePairs.add(new BasicNameValuePair("Price", Price));
			nameValuePairs.add(new BasicNameValuePair("photo1", photo1));
			nameValuePairs.add(new BasicNameValuePair("photo2", photo2));
			// remarks is always sent empty and type is always "1", whatever the arguments are.
			nameValuePairs.add(new BasicNameValuePair("remarks", ""));
			nameValuePairs.add(new BasicNameValuePair("type", "1"));
			nameValuePairs.add(new BasicNameValuePair("product_sub_cat_nameother", UserFilledProductName));
			nameValuePairs.add(new BasicNameValuePair("company_others", UserFilledCompanyName));
			
			nameValuePairs.add(new BasicNameValuePair("app_image",imageUrl));
			nameValuePairs.add(new BasicNameValuePair("docType", docType));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			try {
				checkserver = true;
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					result = sb.toString();
					Log.i("Read from server", result);
				}
			} catch (ClientProtocolException e) {
				checkserver = false;
			} catch (IOException e) {
				checkserver = false;
			}
		} catch (Exception e) {
			checkserver = false;
		}
		httpclient.getConnectionManager().shutdown();
		return result.toString().trim();
	}

	/*----------------------------------------------------------For Delete Warrenty----------------------------------------*/
	
	public static String deleteWarranty(String warrantyIds) {
		// Deletes by appending warrantyIds, unencoded, to delete_warranty.php. It returns the body
		// on 200 and otherwise an empty string.
		URL url;
		String serverResponseMessage = "";
		String data = AppConfigSettings.HttpPrefix + AppConfigSettings.ushaWebServicersPath+ "delete_warranty.php?warrantyid=" + warrantyIds;
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}
	/*----------------------------------------------------------For review submission to server----------------------------------------*/
	
	public static String companyRatingToServer(String subId, String rating,
			String message, String userId, String compId) {
		// A HashMap keeps no insertion order, so the order of the fields in the request can differ
		// from the order of these put calls.
		Map<String, String> params = new HashMap<String, String>();
		params.put("amcid", subId);
		params.put("rating", rating);
		params.put("message", message);
		params.put("userid", userId);
		params.put("companyid", compId);
		String response = null;
		try {
			// readSingleLineRespone takes no request argument, so it reads the reply to the
			// sendPostRequest call made just before it. The send has to come first, and disconnect
			// follows both.
			HttpUtility.sendPostRequest(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.companyRating, params);
			response = HttpUtility.readSingleLineRespone();
			System.out.println(response);
		} catch (IOException e) {
			// Any failure returns null rather than an empty string, unlike the URL-based methods
			// here, so callers must check for null.
			response = null;
			e.printStackTrace();
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}
		// Placed after the try, so it runs after both success and failure.
		HttpUtility.disconnect();
		return response;
	}

	/**
	 * Posts clubId and the current user's id through HttpUtility. It returns the single-line
	 * reply, or null on any exception, using the same send, read and disconnect order as
	 * companyRatingToServer.
	 */
	public static String clubImages(String groupId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("clubId", groupId);
		params.put("userid", String.valueOf(MainActivity.userId));
		String response = null;
		try {
			HttpUtility.sendPostRequest(AppConfigSettings.HttpPrefix
					+ AppConfigSettings.clubImages, params);
			response = HttpUtility.readSingleLineRespone();

			System.out.println(response);

		} catch (IOException e) {
			response = null;
			e.printStackTrace();
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}
		HttpUtility.disconnect();
		return response;
	}

	/*----------------------------------------------------------For Transfering Warrenty----------------------------------------*/
	
	public static String tranceferWarranty(String war_ids, String mobileNumber) {
		// The appended text begins with "warrantyid=", so the configured tranceferWarranty path
		// has to end with its own query separator for the URL to be well formed. Neither value is
		// encoded.
		URL url;
		String serverResponseMessage = "";
		String data = AppConfigSettings.HttpPrefix
				+ AppConfigSettings.tranceferWarranty + "warrantyid="
				+ war_ids + "&mobileno=" + mobileNumber;
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}

	/**
	 * Performs a generic request on a URL the caller builds. It returns the body on status 200 and
	 * an empty string otherwise; exceptions are logged and swallowed.
	 */
	public static String claim(String data) {
		URL url;
		String serverResponseMessage = "";
		Log.e("server url", data);
		System.out.println("url for device id  " + data);
		try {
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("gmid responceee " + serverResponseMessage);
		return serverResponseMessage;
	}

	// Returns 1 on HTTP 200, otherwise the raw response code (0 on failure)
	public static int sendFeedbackServer(String feedback) {

		// Stays 0 when an exception occurs before the status is read, so 0 signals a local failure
		// rather than an HTTP status.
		int respcode = 0;
		try {
			// Uri.encode percent-encodes spaces and reserved characters. For example, "a & b"
			// becomes "a%20%26%20b", so free text cannot split the query. userid is appended
			// without encoding.
			String text = Uri.encode(feedback);
			String feedbackurl = AppConfigSettings.HttpPrefix
					+ AppConfigSettings.ushaWebServicersPath + "feedback.php?feedback="
					+ text + "&userid=" + MainActivity.userId;
			URL url = new URL(feedbackurl);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);

			// connect sends the request and getResponseCode waits for the status. The reply body
			// is never read.
			urlConnection.connect();
			respcode = urlConnection.getResponseCode();
			// Disconnecting before the check is fine, because only the saved status code is needed
			// afterwards.
			urlConnection.disconnect();

			if (respcode == HttpURLConnection.HTTP_OK) {
				// A non-200 reply such as 404 passes through unchanged, so a caller tests for 1,
				// not for 200.
				respcode = 1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respcode;
	}
	
	
	/**
	 * Follows the same GET flow as signupApi but uses the finished URL as it is, without escaping
	 * spaces. The caller must therefore supply a URL that is already encoded.
	 */
	public static String commonApi(String data, Context ctx) {
		URL url;
		String serverResponseMessage = "";
		
		System.out.println("call register url " + data);
		
		try {
			
			url = new URL(data);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setReadTimeout(AppConfigSettings.APP_TIME_OUT * 1000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				serverResponseMessage = connection.getResponseMessage();
				serverResponseMessage = "";
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					serverResponseMessage += inputLine;
				}
				in.close();
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getMessage()));
		}
		System.out.println("fifth print server output " + serverResponseMessage);
		return serverResponseMessage;
	}
	
}
