/*
 * Persists polls and their options in a local SQLite database and reads them back in insertion
 * order. A lazily opened SQLiteOpenHelper creates the two tables on first use. getAllSurveys reads
 * every poll row and, for each one, queries that poll's options by its id. insertSurveys writes a
 * poll row and then its option rows, all inside one transaction, and deleteAllSurveys empties both
 * tables.
 */
package com.syvinix.civitas.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvinix.civitas.model.Survey;
import com.syvinix.civitas.model.SurveyOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store of the polls with their options, in the order the server gave them.
 */
public class DataSource {

    private static final String DB_NAME = "civitas.db";
    /**
     * Version 1 is the only schema, and onCreate runs only when no database of this name exists
     * yet.
     */
    private static final int DB_VERSION = 1;

    private final SQLiteOpenHelper helper;

    public DataSource(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Neither table has keys or constraints. Inserting the same poll id twice stores
                // two poll rows, and each of them then reads back the options of both, because
                // options are matched only by survey_id.
                db.execSQL("CREATE TABLE survey (id INTEGER, title TEXT, date INTEGER, answered INTEGER, finished INTEGER)");
                db.execSQL("CREATE TABLE survey_option (survey_id INTEGER, option_id INTEGER, text TEXT, percent INTEGER, selected INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * @return the stored polls, in the order they were stored; an empty list when there are none.
     */
    public List<Survey> getAllSurveys() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<Survey> surveys = new ArrayList<>();
        // Ordering by rowid returns rows in insertion order, which is the order that insertSurveys
        // was given them.
        try (Cursor c = db.query("survey", null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // The id is read once because it also keys the nested options query, which runs on
                // the same database while this cursor is still open.
                int id = c.getInt(c.getColumnIndexOrThrow("id"));
                surveys.add(new Survey(id, c.getString(c.getColumnIndexOrThrow("title")),
                        c.getLong(c.getColumnIndexOrThrow("date")), c.getInt(c.getColumnIndexOrThrow("answered")),
                        c.getInt(c.getColumnIndexOrThrow("finished")), getOptions(db, id)));
            }
        }
        return surveys;
    }

    private List<SurveyOption> getOptions(SQLiteDatabase db, int surveyId) {
        List<SurveyOption> options = new ArrayList<>();
        // An id with no option rows yields an empty list, and rowid order keeps the options in the
        // order they were inserted.
        try (Cursor c = db.query("survey_option", null, "survey_id = ?", new String[]{String.valueOf(surveyId)},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                options.add(new SurveyOption(c.getInt(c.getColumnIndexOrThrow("option_id")),
                        c.getString(c.getColumnIndexOrThrow("text")), c.getInt(c.getColumnIndexOrThrow("percent")),
                        c.getInt(c.getColumnIndexOrThrow("selected"))));
            }
        }
        return options;
    }

    public void deleteAllSurveys() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("survey_option", null, null);
        db.delete("survey", null, null);
    }

    public void insertSurveys(List<Survey> surveys) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the whole list commit together, and an exception before
        // setTransactionSuccessful rolls back every row written so far.
        db.beginTransaction();
        try {
            for (Survey survey : surveys) {
                ContentValues values = new ContentValues();
                values.put("id", survey.getId());
                values.put("title", survey.getTitle());
                values.put("date", survey.getDate());
                values.put("answered", survey.getAnswered());
                values.put("finished", survey.getFinished());
                // SQLiteDatabase.insert reports an error by returning -1 instead of throwing, so a
                // row that fails to insert is skipped and the rest still commit.
                db.insert("survey", null, values);
                for (SurveyOption option : survey.getOptions()) {
                    ContentValues optionValues = new ContentValues();
                    optionValues.put("survey_id", survey.getId());
                    optionValues.put("option_id", option.getOptionId());
                    optionValues.put("text", option.getText());
                    optionValues.put("percent", option.getPercent());
                    optionValues.put("selected", option.getSelected());
                    db.insert("survey_option", null, optionValues);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
