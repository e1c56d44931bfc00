package com.syvinix.civitas.poll;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.utils.AppContextHolder;
import com.syvinix.civitas.utils.TokenGenerator;

import server.api.client.ApiClient;
import server.api.client.VoteResponse;

/**
 * Executed for sending the selected option of a poll asynchronous to the server.
 * When it finishes, it indicates the error or the success.
 */
public class SurveySubmitTask extends AsyncTask<Void, Void, VoteResponse> {

    /**
     * The id of current poll.
     */
    private int surveyId;

    /**
     * The id of selected option to sending to server.
     */
    private int optionId;

    /**
     * The activity used to get the token.
     */
    private AppCompatActivity activity;

    /**
     * The poll Listener with the fragment (to notify the result).
     */
    private SurveySubmitListener listener;

    /**
     * The text sent along with the vote.
     */
    private String comment;

    /**
     * Constructor to set the class values.
     *
     * @param activity The activity that instance the task.
     * @param surveyId The id of current poll.
     * @param optionId The id of selected option to sending to server.
     * @param comment  The text sent along with the vote.
     */
    public SurveySubmitTask(AppCompatActivity activity, int surveyId, int optionId, String comment) {
        this.activity = activity;
        this.surveyId = surveyId;
        this.optionId = optionId;
        this.comment = comment;
    }

    @Override
    protected VoteResponse doInBackground(Void... voids) {
        // Runs off the main thread. The token is fetched or created here on every submit, using
        // the device identifier and the activity, so it is the app token.
        return ApiClient.sendVote(surveyId, optionId, TokenGenerator.getOrCreateToken(AppContextHolder.getDeviceIdentifier(), activity), comment);
    }

    @Override
    protected void onPostExecute(VoteResponse response) {
        super.onPostExecute(response);
        // A null response and a failed response both report NO_INTERNET, so the caller cannot tell
        // them apart.
        if (response == null) {
            if (listener != null)
                listener.onError(PollFragment.ErrorType.NO_INTERNET);
            return;
        }

        // Without a listener the result is dropped silently.
        if (listener != null) {
            if (response.isFailed()) {
                listener.onError(PollFragment.ErrorType.NO_INTERNET);
            } else {
                listener.onSuccess();
            }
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
    public void setListener(SurveySubmitListener listener) {
        // Must be set before execute() for the result to reach the fragment.
        this.listener = listener;
    }

    public interface SurveySubmitListener {
        /**
         * Manage the poll sending successful.
         */
        void onSuccess();

        /**
         * Manage the poll sending failure.
         */
        void onError(PollFragment.ErrorType errorType);
    }
}
