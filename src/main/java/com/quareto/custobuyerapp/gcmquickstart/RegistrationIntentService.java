package com.quareto.custobuyerapp.gcmquickstart;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.quareto.custobuyerapp.internal.TinyDB;

import java.io.IOException;

/**
 * Gets this install's push registration token and keeps it in TinyDB as "gcm_id", which
 * MainActivity sends to the server with the user's app data.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getPackageName(),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            new TinyDB(this).putString("gcm_id", token);
        } catch (IOException e) {
            // gcm_id keeps its earlier value, "" when there was none.
            Log.d(TAG, "Failed to get the registration token", e);
        }
    }
}
