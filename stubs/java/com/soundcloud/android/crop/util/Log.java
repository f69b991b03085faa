// Stand-in for android-crop's com.soundcloud.android.crop.util.Log, which the served
// android-crop 1.0.1 lacks: the one call the app makes, forwarded to android.util.Log.
package com.soundcloud.android.crop.util;

public class Log {

    private static final String TAG = "android-crop";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
