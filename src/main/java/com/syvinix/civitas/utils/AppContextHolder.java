/*
 * Keeps the application context in a static field, so that code without a context can read the
 * device's Android id.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Holds the application context, handed over by App.onCreate, and gives the device identifier.
 */
public class AppContextHolder {

    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    /**
     * @return the device's Android id.
     */
    public static String getDeviceIdentifier() {
        // setContext must have run first, because before that context is null and this call throws
        // NullPointerException.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
