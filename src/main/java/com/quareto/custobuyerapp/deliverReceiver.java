package com.quareto.custobuyerapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quareto.custobuyerapp.internal.TinyDB;
import com.quareto.custobuyerapp.serverfiles.AppConfigSettings;

/**
 * Handles the SMS delivery report. The "sms_sucess" flag is set false on failure (RESULT_CANCELED)
 * and true on success.
 */
public class deliverReceiver extends BroadcastReceiver{
	private TinyDB tDb;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (tDb == null) {
			tDb = new TinyDB(context);
		}
		try {
			// The receiver unregisters itself after the first report; it throws if it is not
			// registered, and the catch handles that.
			context.unregisterReceiver(AppConfigSettings.deliverReceiver1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Other result codes leave the flag unchanged.
		switch (getResultCode()) {
		
		case Activity.RESULT_OK:
			tDb.putBoolean("sms_sucess", true);
			break;
		case Activity.RESULT_CANCELED:
			tDb.putBoolean("sms_sucess", false);
			break;
		}
	
		
	}

}
