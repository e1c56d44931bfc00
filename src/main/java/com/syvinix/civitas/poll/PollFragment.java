package com.syvinix.civitas.poll;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.data.DataSource;
import com.syvinix.civitas.model.Survey;
import com.syvinix.civitas.utils.GridSpacingDecoration;
import com.syvinix.civitasflix.App;
import com.syvinix.civitasflix.R;

import java.util.List;

/**
 * A fragments with the view with a list of the polls of the app.
 * Shows and manage the polls selected and the send options.
 */
public class PollFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SurveyAdapter.OptionSelectListener {
    /**
     * Enum with the errors of this view.
     */
    public enum ErrorType {
        NO_EXIST,
        NO_INTERNET,
        TOKEN_PUSH,
        LANG_ERROR,
        NONE
    }

    /**
     * The Main activity parent of this fragments
     */
    private MainActivity activity;
    /**
     * The application object to get the data of the app.
     */
    private App app;
    /**
     * The recyclerview object with the list of the polls.
     */
    private RecyclerView recyclerView;

    /**
     * The layout object to set the list and set the recyclerview.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The adapter object to set the data of the list.
     */
    private SurveyAdapter adapter;
    /**
     * The Datasource from the database
     */
    private DataSource repository;
    /**
     * The swiperefreshlayout to support the refreshing of the list.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The progressbar show and hide when the polls are loading first time.
     */
    private ProgressBar progressBar;
    /**
     * Task object to load the polls list.
     */
    private SurveyLoadTask loadTask;
    /**
     * Task object to send the selected options to server.
     */
    private SurveySubmitTask submitTask;
    /**
     * The list with all the polls loaded
     */
    private List<Survey> surveys;
    /**
     * The Listener to notify the answers
     */
    private SurveySubmitTask.SurveySubmitListener submitListener;
    /**
     * The listener to manage the answer after the request the polls.
     */
    private SurveyLoadTask.SurveyLoadListener loadListener = new SurveyLoadTask.SurveyLoadListener() {
        // Runs on the main thread. The stored polls are replaced as a whole, so the database
        // matches the server list before it is shown.
        @Override
        public void onLoaded(List<Survey> surveys) {
            stopRefreshing();
            repository.deleteAllSurveys();
            repository.insertSurveys(surveys);
            showSurveys(surveys);
            // Cleared so the next refresh or submit can start a new load.
            loadTask = null;
        }

        @Override
        public void onFailure() {
            stopRefreshing();
            // On failure the stored list stays as it was.
            loadTask = null;
        }
    };
    /**
     * The progress dialog to show when the poll is sending.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates a new instance of the fragment.
     *
     * @return The object of the fragment
     */
    public static PollFragment newInstance() {
        return new PollFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_encuestas, container, false);
        activity = (MainActivity) getActivity();
        app = (App) activity.getApplication();
        repository = app.getDataSource();

        bindViews(v);
        setupList();

        // A new load starts only when none is in flight. The same guard is used in onRefresh.
        if (loadTask == null) {
            //Task to load the polls to the view
            loadTask = new SurveyLoadTask(activity, app.getLanguage2(), app.getAppVersion());
            loadTask.setListener(loadListener);
            loadTask.execute();
        }

        submitListener = new SurveySubmitTask.SurveySubmitListener() {
            @Override
            public void onSuccess() {
                // After a vote succeeds, the list is reloaded from the server, so the voted poll
                // comes back in its done form.
                loadTask = null;
                // Create task to load the polls and update with the server response
                progressDialog.dismiss();
                loadTask = new SurveyLoadTask(activity, app.getLanguage2(), app.getAppVersion());
                loadTask.setListener(loadListener);
                loadTask.execute();
                Toast.makeText(activity, getString(R.string.txt_done_encuesta), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorType errorType) {
                loadTask = null;
                progressDialog.dismiss();
                // Rebinding the rows hides the row's progress bar and shows its send button again.
                adapter.notifyDataSetChanged();
                showError(errorType);
            }
        };

        return v;
    }

    /**
     * Get references to all the views in the fragments and set the listeners.
     *
     * @param view Root view of the inflater.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_encuestas);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration values are passed as given.
        recyclerView.addItemDecoration(new GridSpacingDecoration(11, 4));
        progressBar = (ProgressBar) view.findViewById(R.id.progress_encuestas);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.mat_primary, android.R.color.white, R.color.mat_primary, android.R.color.white);

    }

    /**
     * Load the stored polls and set the adapter of the recyclerview.
     */
    private void setupList() {
        // Cached polls are shown at once. The progress bar shows only when the cache is empty and
        // is hidden once a load succeeds.
        surveys = repository.getAllSurveys();
        if (surveys.size() == 0)
            progressBar.setVisibility(View.VISIBLE);

        adapter = new SurveyAdapter(activity, surveys, this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onRefresh() {
        // Executes the task to load the polls.
        if (loadTask == null) {
            loadTask = new SurveyLoadTask(activity, app.getLanguage2(), app.getAppVersion());
            loadTask.setListener(loadListener);
            loadTask.execute();
        }
    }

    /**
     * To hide the swipe refresh layout when the task of updating the list have completed.
     */
    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Display the list of the polls and update the dataset of the items.
     *
     * @param list The list with the polls to shows.
     */
    private void showSurveys(List<Survey> list) {
        adapter.setSurveys(list);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * To manage and display the messages of errors occurred.
     *
     * @param error The error type to show the error message.
     */
    private void showError(ErrorType error) {
        // NO_INTERNET and NONE both fall through to this default message.
        int message = R.string.err_no_internet;

        switch (error) {
            case NO_EXIST:
                message = R.string.err_incidencia_no_existe;
                break;
            case TOKEN_PUSH:
                message = R.string.err_token_push;
                break;
            case LANG_ERROR:
                message = R.string.err_lang;
                break;
        }
        Toast.makeText(activity, getString(message), Toast.LENGTH_SHORT).show();
        resetState(error);
    }

    /**
     * Called after an error message has been shown. Does nothing.
     *
     * @param error The error.
     */
    private void resetState(ErrorType error) {

    }

    @Override
    public void sendOption(int surveyId, int optionId) {

        // The dialog cannot be cancelled, so the user cannot start another action until the submit
        // listener dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.txt_dialog_sending_title);
        progressDialog.setMessage(getString(R.string.txt_dialog_sending_content));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The app version is sent as the comment text of the vote.
        submitTask = new SurveySubmitTask(activity, surveyId, optionId, app.getAppVersion());
        submitTask.setListener(submitListener);
        submitTask.execute();
    }
}
