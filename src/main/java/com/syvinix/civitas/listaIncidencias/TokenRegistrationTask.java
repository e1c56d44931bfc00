/*
 * Sends the device's push token, together with the app token, language and version, to the backend
 * off the main thread, then tells an optional listener the outcome on the main thread. The values
 * are fixed at construction. setListener must be called before the task finishes, because the
 * result is dropped when no listener is set.
 */
package com.syvinix.civitas.listaIncidencias;

import android.os.AsyncTask;

import com.syvinix.civitas.MainActivity;

import server.api.client.ApiClient;

/**
 * Executed for registering the push token of the device with the backend asynchronous.
 * When it finishes, it indicates the error or the success.
 */
public class TokenRegistrationTask extends AsyncTask<Void, Void, Boolean> {

    private String pushToken;
    private String appToken;
    private String language;
    private String appVersion;

    /**
     * The listener to notify the result.
     */
    private RegistrationListener listener;

    public TokenRegistrationTask(String pushToken, String appToken, String language, String appVersion) {
        this.pushToken = pushToken;
        this.appToken = appToken;
        this.language = language;
        this.appVersion = appVersion;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Runs on a worker thread, and null here means the backend gave no readable answer.
        return ApiClient.registerToken(pushToken, appToken, language, appVersion);
    }

    @Override
    protected void onPostExecute(Boolean registered) {
        super.onPostExecute(registered);
        if (listener == null) {
            return;
        }
        // Null maps to NO_INTERNET and false, a refusal, maps to REFUSED. The unboxing in the next
        // test is reached only when registered is not null.
        if (registered == null) {
            listener.onError(MainActivity.RegistrationError.NO_INTERNET);
        } else if (!registered) {
            listener.onError(MainActivity.RegistrationError.REFUSED);
        } else {
            listener.onSuccess();
        }
    }

    public void setListener(RegistrationListener listener) {
        this.listener = listener;
    }

    public interface RegistrationListener {
        void onSuccess();

        void onError(MainActivity.RegistrationError e);
    }
}
