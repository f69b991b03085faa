package com.quareto.custobuyerapp.gcmquickstart;

/**
 * Constants for use with the gcmquickstart for managing shared perferences.
 */
public class QuickstartPreferences {

    /**
     * Preference key that records whether the registration token has been sent to the server.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Registration complete topic
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
