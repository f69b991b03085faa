/*
 * Gathers static device and asset helpers (SIM presence, device id, screen density, asset text, a
 * bare progress dialog, and SMS with delivery reports) together with two instance flows that build
 * dialogs. showPopUp shows a company contact card whose phone and email rows start a call or an
 * email chooser, with the logo looked up through MainActivity's database adapter. trancefer asks
 * for a ten-digit mobile number and, when online, runs TranceferWarranty off the UI thread to send
 * the transfer through KeeperServerInterface. The instance fields carry the activity and adapter
 * from trancefer to that task, so trancefer must run before the task is created.
 */
package com.quareto.custobuyerapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quareto.custobuyerapp.ConnectionDetector;
import com.quareto.custobuyerapp.CustomPopup;
import com.quareto.custobuyerapp.MainActivity;
import com.quareto.custobuyerapp.R;
import com.quareto.custobuyerapp.WarrantyTabsActivity;
import com.quareto.custobuyerapp.deliverReceiver;
import com.quareto.custobuyerapp.sentReceiver;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;
import com.quareto.custobuyerapp.database.DatabaseAdapter;
import com.quareto.custobuyerapp.serverfiles.KeeperServerInterface;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CommonFunctions {
	/**
	 * Set by trancefer and read in TranceferWarranty.onPostExecute to delete the transferred
	 * warranty row locally.
	 */
	DatabaseAdapter dQuery;
	/**
	 * Set by trancefer; the task's ProgressDialog and its result popups are built on it, so it
	 * must be assigned before a TranceferWarranty is constructed.
	 */
	Activity mActivity;

	public static boolean isSimSupport(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than absent counts as supported, so an unknown, locked or not-ready SIM
		// still returns true.
		return !(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
	}
	public static void readUserProfileFromSqlite(Activity activity) {
		DatabaseAdapter dbAdapter = new DatabaseAdapter(activity);

		dbAdapter.readUserProfileFromSqlite();
		
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it with the platform
	 * default charset; on an IOException the trace is printed and an empty string is returned.
	 */
	public static String readFromAsset(String name, Context context) {
		String tContents = "";

		try {
			InputStream stream = context.getAssets().open(name);

			int size = stream.available();

			byte[] buffer = new byte[size];

			stream.read(buffer);

			stream.close();

			tContents = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();

		}

		return tContents;

	}

	/**
	 * Any exception, such as a SecurityException when the phone-state permission is missing, is
	 * swallowed and the empty string returned; a null from getDeviceId is passed through.
	 */
	public static String getDeviceIMEI(Context context) {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * Builds but does not show a title-less dialog with the custom progress layout; the
	 * transparent window background leaves only the layout visible, and the caller must call show
	 * and dismiss.
	 */
	public static Dialog showDialog(Context context) {
		Dialog mdialog;
		mdialog = new Dialog(context);
		mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mdialog.setContentView(R.layout.custom_progress_dialog);
		mdialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		return mdialog;
	}

	/**
	 * compNmae fills the name row and compId picks the logo; website is shown as text only, with
	 * no click handler.
	 */
	public void showPopUp(final Activity mActivity, final String mobile, final String email, String website, String compNmae,String compId, final String compType) {
		final Dialog dialog;

		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.yuho_info_dialog);
		dialog.setCanceledOnTouchOutside(true);
		RelativeLayout cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
		TextView mobileTv = (TextView) dialog.findViewById(R.id.mobile);
		TextView emailTv = (TextView) dialog.findViewById(R.id.email);
		TextView websiteTv = (TextView) dialog.findViewById(R.id.website);
		TextView compNmaeTv = (TextView) dialog.findViewById(R.id.compNmae);
		ImageView cross = (ImageView) dialog.findViewById(R.id.cross);
		ImageView copanyLogo = (ImageView) dialog.findViewById(R.id.copanyLogo);
		ImageView flagImageView = (ImageView) dialog.findViewById(R.id.flag);
		compNmaeTv.setText(compNmae);
		mobileTv.setText(mobile);
		emailTv.setText(email);
		websiteTv.setText(website);


		// The same logo URL feeds two Picasso loads, 50 by 50 into the flag view and 200 by 100
		// into the company logo, each scaled to fit inside without cropping.
		String logo = MainActivity.dQuery.getCompanyLogo(compId,"2");
		Picasso.with(mActivity).load(logo).resize(50, 50).centerInside().into(flagImageView);
		Picasso.with(mActivity).load(logo).resize(200, 100).centerInside().into(copanyLogo);
		


		mobileTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ACTION_CALL places the call at once instead of opening the dialer; a failure
					// to start, such as a missing call permission, is only logged.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + mobile));
					mActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		emailTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// SENDTO with a mailto URI limits the chooser to email apps, prefilled with
					// the address and a fixed subject.
					Intent emailIntent = new Intent(
							Intent.ACTION_SENDTO, Uri
							.fromParts("mailto", email, null));
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Subject");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");
					mActivity.startActivity(Intent.createChooser(
							emailIntent, "Send Email"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends text by SMS with sent and delivered reports, taken by the sentReceiver and
	 * deliverReceiver that AppConfigSettings holds and that unregister themselves.
	 */
	public static void sendSmsWithReports(Context context, String mobileNo, String text) {
		// Each call replaces the static receiver references with new instances before both are
		// registered for the two action strings that the pending intents broadcast.
		AppConfigSettings.sentReceiver1 = new sentReceiver();
		AppConfigSettings.deliverReceiver1 = new deliverReceiver();
		context.registerReceiver(AppConfigSettings.sentReceiver1, new IntentFilter("SMS_SENT"));
		context.registerReceiver(AppConfigSettings.deliverReceiver1, new IntentFilter("SMS_DELIVERED"));
		SmsManager.getDefault().sendTextMessage(mobileNo, null, text,
				PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0),
				PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), 0));
	}

	/**
	 * Returns the display scale factor, for example 2.0 on a screen with twice the baseline
	 * density, or 0 if reading the metrics throws.
	 */
	public static float getDensity(Context context) {
		float density = 0;
		try {
			density = context.getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return density;
	}
	
	/**
	 * Stores the activity and adapter on this instance first, because the inner task's field
	 * initializer and onPostExecute read them.
	 */
	public void trancefer(final String warrantyId, final Activity mActivity, DatabaseAdapter dQuery) {
		this.mActivity=mActivity;
		this.dQuery=dQuery;
		final Dialog dialog;

		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_trancefer_warranty);
		dialog.setCanceledOnTouchOutside(true);
		RelativeLayout rl = (RelativeLayout) dialog.findViewById(R.id.ok);
		RelativeLayout messageText=(RelativeLayout)dialog.findViewById(R.id.messageText);
		messageText.setVisibility(View.VISIBLE);
		final EditText numberTextView = (EditText) dialog.findViewById(R.id.numberTextView);
		TextView textView=(TextView)dialog.findViewById(R.id.textView2);
		textView.setText("OK");
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// For example "0123456789" passes, while "012345 6789" or an eleven-digit entry
				// fails and shows an error on the field, leaving the dialog open.
				String edmobile =numberTextView.getText().toString();
				// exactly ten digits
				if (edmobile.matches("^[0-9]{10}$")) {
					
					// Only the online path starts the task and closes the dialog; when offline, an
					// internet popup appears over the dialog, which stays open.
					if(ConnectionDetector.isConnectingToInternet(mActivity)){
						new TranceferWarranty().execute(warrantyId,edmobile);
						
						dialog.dismiss();
					} else {
						new CustomPopup(mActivity).internetPopup(mActivity.getResources().getString(R.string.internet_message));
					}
					
					
				} else {
					numberTextView.setError("Please provide correct Mobile Number");
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Non-static so it can reach the outer mActivity and dQuery; the progress dialog is created
	 * when the task is constructed, so mActivity must already be set by then.
	 */
	private class TranceferWarranty extends AsyncTask<String, Void, String> {

		String warrantyId, mobileNumber;

		@SuppressWarnings("deprecation")
		private ProgressDialog Dialog = new ProgressDialog(mActivity, AlertDialog.THEME_HOLO_LIGHT);

		@Override
		protected void onPreExecute() {

			Dialog.setMessage("Please wait...");
			Dialog.setProgressStyle(Dialog.STYLE_SPINNER);
			 Dialog.setCancelable(false);
			Dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order trancefer passes them, warranty id then mobile
			// number; they are kept in fields so onPostExecute can use the id.
			warrantyId = params[0];
			mobileNumber = params[1];
			return KeeperServerInterface.tranceferWarranty(warrantyId, mobileNumber);
		}

		@Override
		protected void onPostExecute(String responce) {

			// The response is handled only while the progress dialog is still showing; otherwise
			// the result is dropped without any message.
			if(Dialog.isShowing()){
				Dialog.dismiss();
				
				 try {
						
						// A response that is not valid JSON or lacks apistatus throws into the
						// catch below and shows the retry message.
						JSONObject object=new JSONObject(responce);
						String apiStatus = object.getString("apistatus");
						
						// Only an apistatus of exactly "1" counts as success; any other value,
						// including "0", shows the retry message.
						if ((apiStatus != null) && !apiStatus.equals("null") && !apiStatus.equals("")&& apiStatus.equals("1")) {
							
							
							
							// The transferred warranty is deleted from the local table; an id that
							// is not an integer throws here and reaches the catch, which shows the
							// retry message.
							dQuery.DeleteWarrantyTableData(Integer.parseInt(warrantyId));
							// the appliance list reloads from SQLite when it comes back
							WarrantyTabsActivity.refreshList = 1;
							new CustomPopup(mActivity)
							.messagePopUp(
									"Warranty Trancfer successfully",
									"create_warranty");
						} else {

							new CustomPopup(mActivity)
									.messagePopUp(
											"Please try later",
											"create_warranty");
						}

					} catch (Exception e) {
						e.printStackTrace();
						new CustomPopup(mActivity)
								.messagePopUp("Please try later",
										"create_warranty");
					}
				
			}
			
		}
	}
}
