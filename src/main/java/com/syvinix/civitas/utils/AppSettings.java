/*
 * Stores the language and push-token flags in one private SharedPreferences file, reached through
 * a lazily created singleton. Every read and write goes through prefs(), so setContext must have
 * been called first, and the singleton keeps the last context it was given. Each setter writes
 * with commit, so the value is on disk when the setter returns.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. Callers hand a context before each use.
 */
public class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String LANGUAGE = "language";
    private static final String TOKEN_STORED = "token_stored";
    private static final String PUSH_TOKEN = "push_token";
    private static final String PUSH_TOKEN_SENT = "push_token_sent";

    private static AppSettings instance;

    private Context context;

    /**
     * Synchronized so that two threads asking at the same moment on first use still share one
     * instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void setContext(Context context) {
        // The application context lives as long as the process, so the singleton does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved language, or null until one is set.
     */
    public String getLanguage() {
        return prefs().getString(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        prefs().edit().putString(LANGUAGE, language).commit();
    }

    public boolean isTokenStored() {
        // Reads false until markTokenStored runs, and no method here clears it again.
        return prefs().getBoolean(TOKEN_STORED, false);
    }

    public void markTokenStored() {
        prefs().edit().putBoolean(TOKEN_STORED, true).commit();
    }

    public String getPushToken() {
        return prefs().getString(PUSH_TOKEN, null);
    }

    public void setPushToken(String pushToken) {
        prefs().edit().putString(PUSH_TOKEN, pushToken).commit();
    }

    public void setPushTokenSent(boolean sent) {
        prefs().edit().putBoolean(PUSH_TOKEN_SENT, sent).commit();
    }
}
