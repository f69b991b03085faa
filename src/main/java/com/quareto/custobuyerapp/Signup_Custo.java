/*
 * Signup screen that takes a name and mobile number, validates them, and registers the device with
 * the server. Clicking proceed calls callRegisterWarranty. That method builds the form-encoded
 * userdata string from the input, telephony data and package info, then starts
 * SendUserDataOnServer. The task posts userdata off the UI thread and passes the response to
 * parseData, which stores user_id, the profile, the first scratch card and any warranty purchase
 * in TinyDB and DatabaseAdapter. onPostExecute then opens MainActivity if user_id is non-empty.
 * The static m_context and activity fields are set in onCreate and used by the click handler, the
 * task and parseData, so onCreate must run first.
 */
package com.quareto.custobuyerapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Signup_Custo extends FragmentActivity {
	private EditText name;
	private EditText mobile;
	private Button proceed;
	protected String edname,edmobile;
	ImageView imageView1;
	/**
	 * Static so that the static parseData and the inner task can reach a context; each onCreate
	 * overwrites it with the newest instance.
	 */
	public static Context m_context;
	public static Activity activity;
	TinyDB tinyDb;
	private String utmSource="";
	private String utmMedium="";
	String utmCamp="";
	/**
	 * Written by callRegisterWarranty and read later by SendUserDataOnServer.doInBackground, so it
	 * must be set before the task is started.
	 */
	String userdata="";
	String warranrtId="0";
	public static DatabaseAdapter dbAdapter;
	public DefaultHttpClient http;
	ConnectionDetector _internetDetector;
	Timer _t;
	public static int count=0;
	public String email,text;
	protected static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";



	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the
	 * request it tags covers SMS and phone-state permissions.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_activity);
		activity = this;
		m_context = this;
		tinyDb = new TinyDB(this);

		dbAdapter = new DatabaseAdapter(this);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		name = (EditText) findViewById(R.id.edName);
		mobile = (EditText) findViewById(R.id.editText1);
		proceed = (Button) findViewById(R.id.ProceedButton);
		TextView termandCond=(TextView) findViewById(R.id.msgterm2);
		termandCond.setClickable(true);
		String text = "<a href=''> I agree to the Terms and Conditions </a>";
		termandCond.setText(Html.fromHtml(text));
		termandCond.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	               Intent i = new Intent(Signup_Custo.this,TermConditionWebview.class);
	               startActivity(i);
		               
				 		
			}
		});
		
		
		
		// Set to "1" every time this screen is created, before any signup attempt.
		tinyDb.putString("firsttime_server_call", "1");
		// referrerString holds source and medium joined by "@@", e.g. "abc@@xyz" gives utmSource
		// "abc" and utmMedium "xyz".
		utmCamp = tinyDb.getString("referrerString");
		if(utmCamp !=null &&!utmCamp.equals("") && !utmCamp.equals("")){
			try{
				// A value with no "@@" splits into a one-element array, so reading index 1 throws
				// and the catch resets both values to empty.
				String[] rfferArray =utmCamp.split("@@");
				utmSource=rfferArray[0];
				utmMedium=rfferArray[1];
			}
			catch(Exception ex){
				utmSource="";
				utmMedium="";
				ex.printStackTrace();
			}
		}
	 


		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edname = name.getText().toString();
				edmobile = mobile.getText().toString();

				// The checks run in order (empty name, empty mobile, then length), so only the
				// first failing field gets an error.
				if (edname.equals(""))

				{
					name.setError("Enter Name");
				}

				else if (edmobile.equals("")) {
					mobile.setError("Enter Mobile no");

				}
				else if (edmobile.length() >= 8 && edmobile.length() <= 10) {
					InputMethodManager inputManager;
					inputManager = (InputMethodManager)
							Signup_Custo.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
							// State is passed as "Delhi" and email as empty, and
							// callRegisterWarranty writes that empty email into TinyDB.
							callRegisterWarranty(edname, edmobile, "Delhi", "",utmSource,utmMedium,tinyDb,
									Signup_Custo.this);
						
				} else {
					mobile.setError("Please provide correct Mobile Number");
				}



			}
		});

	}
 
	/**
	 * Builds the signup request and starts it in the background when online. Offline it only shows
	 * a toast, but userdata is still replaced.
	 */
	public void callRegisterWarranty(String username, String usermobile,
			String userstate, String email,String utmSource,String utmMedium,TinyDB tDb, Activity context) {
		String phoneModel = "";
		TelephonyManager manager = (TelephonyManager) m_context.getSystemService(m_context.TELEPHONY_SERVICE);
		String operator = manager.getNetworkOperatorName();
		String countryCode = manager.getNetworkCountryIso();
		// email and mobile_no are stored before the request, so they stay even if signup fails;
		// parseData may later overwrite mobile_no with the server's value.
		tDb.putString("email", email);
		tDb.putString("mobile_no", usermobile);
		String imei = "",deviceid="",version="";
		// The reads run in sequence inside one try, so a failure (for example getDeviceId
		// throwing) leaves that field and every later field (model, version, deviceid) at their
		// empty defaults.
		try {
			TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(TELEPHONY_SERVICE));
			imei = telephonyManager.getDeviceId();
			phoneModel = Build.MODEL;

			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
			deviceid= Settings.Secure.getString(m_context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);  
			Log.e("", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The name is percent-encoded, so "&" or "=" in it can't split the fields. The "state"
		// parameter is sent empty even though userstate is passed in.
		userdata = "imei=" + imei + "&mobile=" + usermobile + "&name=" + Uri.encode(username) + "&model=" + phoneModel + "&state=&useremail=" + email + "&referredid="+utmSource+"&source=&isshopkeeper=0&country_id="+countryCode+"&operator="+operator+"&version_no="+version+"&deviceid="+deviceid;

		// send the user data to the server in the background
		if (ConnectionDetector.isConnectingToInternet(context)) {
			// A new task is created on each call because an AsyncTask instance can be executed
			// only once.
			new SendUserDataOnServer().execute();
		} else {
			Toast.makeText(Signup_Custo.this, "You are offline", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Parses the signup response and stores its parts. The profile, scratch-card and warranty
	 * sections each have their own try/catch, so a bad section is skipped without stopping the
	 * others. Only errors before those sections, such as a missing userinfo array or "first" key,
	 * reach the outer catch, which shows a toast.
	 */
	public static void parseData(String json, Context mContext) {
		try {
			TinyDB tDb = new TinyDB(mContext);
			DatabaseAdapter dQuery = new DatabaseAdapter(mContext);
			// The literal text "null" is treated like an empty response, and then nothing is
			// stored.
			if (json != null && !json.equals("null") && !json.equals("")) {
				String userId = "", firstScratch = "", warranrtId = "0";
				 
				JSONObject rootObject = new JSONObject(json);
				// Only the first element of userinfo is read; its userdid becomes user_id, which
				// is written before any of the later sections run.
				JSONArray rootArray = rootObject.getJSONArray("userinfo");
				JSONObject detailObject = rootArray.getJSONObject(0);
				firstScratch = rootObject.getString("first");
				userId = detailObject.getString("userdid");
				try {
					// warrantyid is optional; if it is absent the value stays "0", which later
					// skips the purchase insert.
					warranrtId = rootObject.getString("warrantyid"); 
				} catch (Exception e) {
				}
				tDb.putString("user_id",userId);	
				JSONObject intrnalDetailObject = detailObject.optJSONObject("userdetails");
				tDb.putBoolean("send_data", false);
				try
				{
					String id="",name="",imageUrl="",mobile="",verifyMobile="",dob="",
							gender="",qualificaonId="",professionId="",userMail="",
							profileCompltd="",state="",wallet="";
					 // A missing or empty "userdetails" object leaves the local profile and
					 // mobile_no untouched.
					 if(intrnalDetailObject!=null && intrnalDetailObject.length()>0)
					 {
						     int stateInt=0,genderInt=0,qualificaonIdInt=0,professionIdInt=0;
						 	 // getString throws on any absent key, so one missing field skips the
						 	 // whole profile update and the mobile_no write through the catch.
						 	 id=intrnalDetailObject.getString("id");
							 name=intrnalDetailObject.getString("name");
							 imageUrl=intrnalDetailObject.getString("imageurl");
							 mobile=intrnalDetailObject.getString("mobile");
						 	 verifyMobile=intrnalDetailObject.getString("verifymobile");
							 dob=intrnalDetailObject.getString("dob");
						 	 gender=intrnalDetailObject.getString("gender");
							 qualificaonId=intrnalDetailObject.getString("qualificationid");
							 professionId=intrnalDetailObject.getString("professionid");
						 	 userMail=intrnalDetailObject.getString("useremail");
							 profileCompltd=intrnalDetailObject.getString("profilecompleted");
							 state=intrnalDetailObject.getString("state");
							 wallet=intrnalDetailObject.getString("wallet");

							 try
							 {
									// A non-numeric value leaves the int at 0. The same holds for
									// gender, qualification and profession below, e.g. gender ""
									// gives genderInt 0.
									stateInt = Integer.parseInt(state);

							 }
							 catch(Exception ex)
							 {
								 ex.printStackTrace();
							 }
						 	 
						  
						 	 
						 	 
						 	 
						 	 try
							 {
						 		 genderInt = Integer.parseInt(gender);
							 }
							 catch(Exception ex)
							 {
								 ex.printStackTrace();
							 }
						 	

						 	 try
							 {
						 		qualificaonIdInt = Integer.parseInt(qualificaonId);
							 }
							 catch(Exception ex)
							 {
								 ex.printStackTrace();
							 }
						 	 
						 	try
							 {
						 		professionIdInt = Integer.parseInt(professionId);
							 }
							 catch(Exception ex)
							 {
								 ex.printStackTrace();
							 }
						 	 
			 
							 dQuery.updateMyProfileInfo(name, mobile, userMail, stateInt, imageUrl, genderInt, qualificaonIdInt, professionIdInt, dob);
							 tDb.putString("mobile_no", mobile);
	
						}	 
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				
				
					// first scratch card: fields separated by "@@"
					try {
						// The string needs at least 12 "@@"-separated fields (indexes 0 to 11).
						// Fewer fields throw at the first missing index, and then nothing from
						// this block is stored, because the TinyDB writes come after all the
						// reads.
						String[] taskData = firstScratch.split("@@");
						String title = taskData[0];
						String imageUrl = taskData[1];
						String companyLogo = taskData[2];
						String scratchCardId = taskData[3];
						String companyId = taskData[4];
						String companyName = taskData[5];
						String jobId = taskData[6];
						String message = taskData[7];
						String giftId = taskData[8];
						String point = taskData[9];
						String extraData = taskData[10];
						String transId = taskData[11];
						String androidFrndlyLink ="http://app.example/companyadmin/api/scratchcard.php?scardid=" + scratchCardId + "&userid=" + userId + "&jobid=" + jobId
								+ "&giftid=" + giftId;
						
						 
						// The three TinyDB values are written whatever the count is, but the
						// notification and card rows are inserted only when getClaimCount returns
						// 0.
						int count = dQuery.getClaimCount(scratchCardId);
						tDb.putString("firsttime_scratch_id", scratchCardId);
						tDb.putString("scratch_point",point);
						tDb.putString("trans_id",transId); 
						
						 

						if (count == 0) {
							dQuery.saveIntoLocalNotificationTableForUsha(scratchCardId, jobId, "Scratch Card",
									title, message, companyLogo, "", "scratch", scratchCardId, companyName, "");
 							dQuery.insertScratchCardDetail(scratchCardId, jobId, imageUrl, companyLogo, title, message, companyId, companyName, "",giftId);
							 
						 
						}
					} catch (Exception ex) {
						ex.printStackTrace();

					}

					
					
					// store the warranty purchase locally


					try {
						Calendar c = Calendar.getInstance();
				        System.out.println("Current time => " + c.getTime());
				        // Formats today's date as day, abbreviated month and year, in the default
				        // locale, for the purchase row.
				        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
				        String formattedDate = df.format(c.getTime());
					String deviceModelName="",companyName="";
						try {
							deviceModelName = Build.MODEL;
							companyName = Build.MANUFACTURER;
						} catch (Exception ex) {

						}

						 
						// Only a non-empty id other than "0" is inserted; a non-numeric id makes
						// parseInt throw into the catch below, and no purchase is stored.
						if (!warranrtId.equals("0") && !warranrtId.equals("")) {
						 
								dQuery.AddNewPurchaseInSqllite(Integer.parseInt(warranrtId), "", "1", "", "", "", "", deviceModelName, companyName, "", "", "", "", "", "", formattedDate, "12", "", "", "", "", "", "", "1", "", "");
						 }
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					
					
					
					
				 

			}

		}catch(Exception ex){
			ex.printStackTrace();
			// Uses the static m_context, so the toast depends on onCreate having run.
			Toast.makeText(m_context,"Please try later" , Toast.LENGTH_LONG)
			.show();
		}
	}


	/**
	 * Runs signupApi off the UI thread; the progress dialog covers the screen from onPreExecute
	 * until onPostExecute dismisses it.
	 */
	private class SendUserDataOnServer extends AsyncTask<Void, Void, String> {

		ProgressDialog Dialog;

		public SendUserDataOnServer() {
			Dialog = new ProgressDialog(m_context,
					ProgressDialog.THEME_HOLO_LIGHT);
		}

		protected void onPreExecute() {
			Dialog.setMessage("Please wait...");
			// Not cancelable, so the user can't dismiss the dialog while the request is running.
			Dialog.setCancelable(false);
			Dialog.show();
		}

		protected void onPostExecute(String json) {
			 
			try {
				
			 
			// The dialog is dismissed before parsing, so it closes even when parseData fails.
			if (Dialog.isShowing()) {
				Dialog.dismiss();
			}
				// parse the response and store the user data
				if (json != null && !json.equals("null") && !json.equals("")) {
					parseData(json,m_context);
					// Open Main activity once parseData has stored the user
					if (!tinyDb.getString("user_id").equals("")) {
					Intent i = new Intent(m_context, MainActivity.class);
		            startActivity(i);
		            // Finishing removes signup from the back stack, so Back from MainActivity
		            // doesn't return here.
		            Signup_Custo.this.finish();
					}
				} else {
					Toast.makeText(m_context,"Please try later" , Toast.LENGTH_LONG).show();
				}

			}catch(Exception ex)
			{
				
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			String json = "";


			try{
 				// Any exception leaves json as "", which onPostExecute shows as a failure.
 				json = KeeperServerInterface.signupApi(userdata, m_context);

			}catch(Exception ex){
				 
			}
			return json;
		}

	}
	

	
	 

	 

	/**
	 * Requests SEND_SMS, READ_SMS, RECEIVE_SMS and READ_PHONE_STATE together if any one is
	 * missing. Both rationale branches send the same request, and the method returns true in every
	 * case.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkLocationPermission()
	{
		String permissionSendSms= Manifest.permission.SEND_SMS;
		String permissionRead= Manifest.permission.READ_SMS;
		String permissionRcvSMS= Manifest.permission.RECEIVE_SMS;
		String permissionPhone= Manifest.permission.READ_PHONE_STATE;

		if ((ContextCompat.checkSelfPermission(this,
				permissionSendSms) != PackageManager.PERMISSION_GRANTED)||
				(ContextCompat.checkSelfPermission(this,
						permissionRead) != PackageManager.PERMISSION_GRANTED) ||
				(ContextCompat.checkSelfPermission(this,
				permissionRcvSMS) != PackageManager.PERMISSION_GRANTED)||
				(ContextCompat.checkSelfPermission(this,
				permissionPhone) != PackageManager.PERMISSION_GRANTED))
		{

			// We request permission via the ActivityCompat.requestPermissions() method


			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permissionSendSms)) {
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_LOCATION );
			} else {

				// Request SMS and phone state permission
				ActivityCompat.requestPermissions(
						this,
						new String[]{Manifest.permission.SEND_SMS,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_PHONE_STATE},
						MY_PERMISSIONS_REQUEST_LOCATION );
			}
			return true;
		}
		else
		{
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Checks the current permission state rather than grantResults. sms_permission becomes
		// false only when SEND_SMS is granted and READ_PHONE_STATE is not. An empty result, as on
		// a cancelled request, sets it to true, and any other outcome leaves it unchanged.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length>0 ) {

					if((ContextCompat.checkSelfPermission(this,
							Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) &&(ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED))
					{
						tinyDb.putBoolean("sms_permission",false);
					}

				} else {

					Log.e("","");
					tinyDb.putBoolean("sms_permission",true);
				}
				return;
			}
		}
	}

	
	
	 

	 



}
