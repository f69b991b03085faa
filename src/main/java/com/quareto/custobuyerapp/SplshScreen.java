package com.quareto.custobuyerapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.quareto.custobuyerapp.gcmquickstart.RegistrationIntentService;
import com.quareto.custobuyerapp.internal.TinyDB;

/**
 * Launch screen. It starts GCM registration, caches the IMEI, and after 3000 ms opens MainActivity
 * (and over it the link of a tapped broadcast, extra "broadcast_url") or signup depending on the
 * stored user_id.
 */
public class SplshScreen extends AppCompatActivity {
	private static int SPLASH_TIME_OUT = 3000;
	public static boolean isWhiteLabeled = true;
	TinyDB tDb;

	Context ctx;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		tDb = new TinyDB(this);
		ctx = this;
		// get gcm key
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
		
		try
		{
			// getDeviceId needs READ_PHONE_STATE. Any failure is ignored and leaves any earlier
			// global_imei in place.
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			 if(imei !=null && !imei.equals("")) 
			{ 
				 tDb.putString("global_imei",imei);
			}
		}catch(Exception ex)
		{}
		
		
		 
	 
		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer. This will be useful when you
			 * want to show case your app logo / company
			 */

			@Override
			public void run() {
				 
				  

				String userId = new TinyDB(SplshScreen.this).getString("user_id");

				// The literal "null" is rejected too, so a server value of "null" still leads to
				// signup.
				if (userId != null && !userId.equals("null") && !userId.equals(""))
				{
					 // Open Main Activity
					Intent i = new Intent(SplshScreen.this, MainActivity.class);
					startActivity(i);
					// a tapped broadcast with a picture opens its link over home
					if (getIntent().hasExtra("broadcast_url"))
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("broadcast_url"))));

					// close this activity
					finish();
					
				} else {
					
					// Open Signup_Custo Activity
					Intent i = new Intent(SplshScreen.this, Signup_Custo.class);
					startActivity(i);

					// close this activity
					finish();
				}

			}
		}, SPLASH_TIME_OUT);
	}

	
	
	
	 

}
