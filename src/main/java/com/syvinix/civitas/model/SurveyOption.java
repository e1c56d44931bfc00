/*
 * Holds one option of a poll: its id, its text, its share of the votes as a whole percent and a
 * selected flag, which is the only value that can change after construction.
 */
package com.syvinix.civitas.model;

/**
 * An option of a poll, with its share of the votes and whether it is the selected one.
 */
public class SurveyOption {

    private int optionId;
    private String text;
    /**
     * A whole number, such as 20 for one vote in five, read from the backend's JSON or the stored
     * row.
     */
    private int percent;
    /**
     * 1 when this option is the selected one, 0 otherwise.
     */
    private int selected;

    public SurveyOption(int optionId, String text, int percent, int selected) {
        this.optionId = optionId;
        this.text = text;
        this.percent = percent;
        this.selected = selected;
    }

    public int getOptionId() {
        return optionId;
    }

    public String getText() {
        return text;
    }

    public int getPercent() {
        return percent;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
