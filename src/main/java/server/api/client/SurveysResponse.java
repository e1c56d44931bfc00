/*
 * Pairs the backend's error flag with the polls parsed from the same answer, and ApiClient fills
 * the list even when the flag is set.
 */
package server.api.client;

import com.syvinix.civitas.model.Survey;

import java.util.List;

/**
 * The backend's answer to a request for the polls.
 */
public class SurveysResponse {

    private boolean error;
    private List<Survey> surveyList;

    public SurveysResponse(boolean error, List<Survey> surveyList) {
        this.error = error;
        this.surveyList = surveyList;
    }

    public boolean isError() {
        return error;
    }

    public List<Survey> getSurveyList() {
        return surveyList;
    }
}
