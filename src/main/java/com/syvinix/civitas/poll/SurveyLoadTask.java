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
     * The first value sent with the request to get the polls.
     */
    private String pollId;

    /**
     * The activity to get the application data.
     */
    private AppCompatActivity activity;

    /**
     * The application object to get the token of the app.
     */
    private App app;

    /**
     * The last value sent with the request to get the polls.
     */
    private String language;

    /**
     * The poll Listener with the fragment (to notify the polls).
     */
    private SurveyLoadListener listener;

    /**
     * Constructor to set the class values.
     *
     * @param activity The activity that instance the task.
     * @param pollsId  The first value sent to the server.
     * @param language The last value sent to the server.
     */
    public SurveyLoadTask(AppCompatActivity activity, String pollsId, String language) {
        // The activity is kept twice, once as a Context and once cast back to AppCompatActivity,
        // and its Application is cast to App to reach the token.
        this.context = activity;
        this.pollId = pollsId;
        this.activity = (AppCompatActivity) context;
        this.app = (App) this.activity.getApplication();
        this.language = language;
    }

    @Override
    protected SurveysResponse doInBackground(Void... voids) {
        // Runs off the main thread. Both values are sent in the order given to the constructor;
        // the token is read with the activity on each run.
        return ApiClient.getSurveys(pollId, app.obtainToken(activity), language);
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
