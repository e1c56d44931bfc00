package com.syvinix.civitas.poll;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.model.Survey;
import com.syvinix.civitasflix.App;

import java.util.List;

import server.api.client.ApiClient;
import server.api.client.SurveysResponse;

/**
 * Executed for load the polls asynchronous from the server.
 * When it finishes, it indicates the error, or returns the list with the polls.
 */
public class SurveyLoadTask extends AsyncTask<Void, Void, SurveysResponse> {

    /**
     * The context that instantiate the object
     */
    private Context context;

    /**
     * The language of the polls requested.
     */
    private String language;

    /**
     * The activity to get the application data.
     */
    private AppCompatActivity activity;

    /**
     * The application object to get the token of the app.
     */
    private App app;

    /**
     * The version of the app, sent with the request to get the polls.
     */
    private String appVersion;

    /**
     * The poll Listener with the fragment (to notify the polls).
     */
    private SurveyLoadListener listener;

    /**
     * Constructor to set the class values.
     *
     * @param activity The activity that instance the task.
     * @param language   The language of the polls requested.
     * @param appVersion The version of the app.
     */
    public SurveyLoadTask(AppCompatActivity activity, String language, String appVersion) {
        // The activity is kept twice, once as a Context and once as AppCompatActivity, and its
        // Application is cast to App to reach the token.
        this.context = activity;
        this.language = language;
        this.activity = activity;
        this.app = (App) this.activity.getApplication();
        this.appVersion = appVersion;
    }

    @Override
    protected SurveysResponse doInBackground(Void... voids) {
        // Runs off the main thread. The token is read with the activity on each run.
        return ApiClient.getSurveys(language, app.obtainToken(activity), appVersion);
    }

    @Override
    protected void onPostExecute(SurveysResponse response) {
        super.onPostExecute(response);

        // A null response is reported as a failure, the same as a response that flags an error.
        if (response == null) {
            if (listener != null)
                listener.onFailure();
            return;
        }

        // Runs on the main thread, so the listener can update views directly.
        if (response.isError()) {
            listener.onFailure();
        } else {
            listener.onLoaded(response.getSurveyList());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * To set the poll Listener to notify the events of the task.
     *
     * @param listener The reference with the poll Listener to notify the events.
     */
    public void setListener(SurveyLoadListener listener) {
        // Must be set before execute(); the result is only delivered to the listener held when the
        // task finishes.
        this.listener = listener;
    }

    public interface SurveyLoadListener {
        /**
         * Manage the poll load successful.
         *
         * @param surveys The polls received from the server.
         */
        void onLoaded(List<Survey> surveys);

        /**
         * Manage the poll load failure.
         */
        void onFailure();
    }
}
