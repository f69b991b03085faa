/*
 * On each sent report, first tries to unregister the receiver held in
 * AppConfigSettings.sentReceiver1, printing and ignoring any failure, then records the outcome in
 * TinyDB.
 */
package com.quareto.custobuyerapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

/**
 * Handles the SMS sent report. "sms_sucess" is stored as true on RESULT_OK and false on each
 * listed SmsManager error.
 */
public class sentReceiver extends BroadcastReceiver {
	/**
	 * Created lazily from the Context of the first broadcast this instance receives.
	 */
	private TinyDB tDb;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (tDb == null) {
			tDb = new TinyDB(context);
		}
		try {
			context.unregisterReceiver(AppConfigSettings.sentReceiver1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A result code not listed here leaves the stored flag as it was.
		switch (getResultCode()) {

		case Activity.RESULT_OK:
			tDb.putBoolean("sms_sucess", true);

			break;
		
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			tDb.putBoolean("sms_sucess", false);
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			tDb.putBoolean("sms_sucess", false);
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			tDb.putBoolean("sms_sucess", false);
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			tDb.putBoolean("sms_sucess", false);
			break;
		}
	}

}
