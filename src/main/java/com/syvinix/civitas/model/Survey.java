/*
 * Holds one poll as the backend sends it and as DataSource stores it: id, title, date, two integer
 * state values and its options.
 */
package com.syvinix.civitas.model;

import java.util.List;

/**
 * A poll with its options.
 */
public class Survey {

    private int id;
    private String title;
    /**
     * The date of the poll in epoch seconds.
     */
    private long date;
    /**
     * answered and finished pass unchanged between the JSON, the columns of the same names and
     * this object.
     */
    private int answered;
    private int finished;
    private List<SurveyOption> options;

    public Survey(int id, String title, long date, int answered, int finished, List<SurveyOption> options) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.answered = answered;
        this.finished = finished;
        // The options list is kept as passed, not copied, so later changes to it show through
        // getOptions.
        this.options = options;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDate() {
        return date;
    }

    public int getAnswered() {
        return answered;
    }

    public int getFinished() {
        return finished;
    }

    public List<SurveyOption> getOptions() {
        return options;
    }
}
