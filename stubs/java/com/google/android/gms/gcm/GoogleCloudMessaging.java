// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm): only the
// token scope that RegistrationIntentService asks InstanceID for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
