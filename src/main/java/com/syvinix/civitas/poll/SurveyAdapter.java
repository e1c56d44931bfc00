package com.syvinix.civitas.poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.model.Survey;
import com.syvinix.civitas.model.SurveyOption;
import com.syvinix.civitas.utils.DateFormatter;
import com.syvinix.civitasflix.App;
import com.syvinix.civitasflix.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class to set the polls and manage the holders displayed in the list.
 */

public class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context where the list and the item is displayed.
     */
    private Context context;

    /**
     * The list with all the polls of the app.
     */
    private List<Survey> surveys;

    /**
     * The listener notified when the selected option of a poll is sent.
     */
    private OptionSelectListener listener;

    /**
     * The letters shown before each option.
     */
    private String[] letters;

    public SurveyAdapter(Context context, List<Survey> surveys, OptionSelectListener listener) {
        this.context = context;
        this.surveys = surveys;
        this.listener = listener;
        // Option labels come from this array by index, so the first option gets "A". It covers at
        // most 26 options per poll.
        letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        ((App) ((AppCompatActivity) context).getApplication()).getDataSource();
    }

    /**
     * To set the list with the polls selected to set the dataset of the adapter.
     * @param surveys The polls list to show.
     */
    public void setSurveys(List<Survey> surveys) {
        this.surveys = surveys;
    }

    /**
     * Get the type of item in the specific position of the list.
     * @param position The position of the item.
     * @return The type of the item: 0 for a poll not done yet, 1 for a done poll.
     */
    @Override
    public int getItemViewType(int position) {

        // Type 0 applies only when both answered and finished are 0. Any other value gives the
        // done layout.
        Survey survey = surveys.get(position);

        if (survey.getAnswered() == 0 && survey.getFinished() == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Create the view of the holder.
     * @param parent The parent ViewGroup that contains the view.
     * @param viewType The type of view to create.
     * @return The holder with the reference of the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_encuesta_done_item, parent, false);

            return new DoneSurveyHolder(view, this);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.list_encuesta_item, parent, false);

            return new SurveyHolder(view, this);
        }
    }

    @Override
    /**
     * Set the data to the holder views, and this function is call automatically to set the content of the views.
     * @param holder The holder with the views.
     * @param position The position of the item in the list.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Matches the view types from getItemViewType, so the cast below fits the holder made in
        // onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            final Survey survey = surveys.get(position);
            final SurveyHolder surveyHolder = (SurveyHolder) holder;

            Locale current = context.getResources().getConfiguration().locale;

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int from;

            // Now is taken in seconds, so survey.getDate() is compared as epoch seconds.
            long date = System.currentTimeMillis() / 1000;

            // The year is shown only when the poll's year differs from the current year. A poll in
            // the current year shows "dd MMMM"; one from another year shows "dd MMMM, yyyy".
            if (year != Integer.parseInt(DateFormatter.format(current, survey.getDate(), "yyyy"))) {
                from = 1;
            } else {
                from = 0;
            }

            String dateFormated = from == 0 ? DateFormatter.format(current, survey.getDate(), "dd MMMM") : DateFormatter.format(current, survey.getDate(), "dd MMMM, yyyy");

            // Check if time is until today
            if (date > survey.getDate()) {
                surveyHolder.dateText.setText(context.getString(R.string.txt_fecha_done_encuesta) + " " + dateFormated);
            } else {
                surveyHolder.dateText.setText(context.getString(R.string.txt_fecha_encuesta) + " " + dateFormated);
            }

            surveyHolder.titleText.setText(survey.getTitle());
            surveyHolder.progressBar.setVisibility(View.GONE);
            surveyHolder.sendButton.setVisibility(View.VISIBLE);

            //Set the button action to send the selected option by the user.
            surveyHolder.sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 0 means no option is selected, so a real option id must never be 0. If
                    // several options are marked, the last marked one wins.
                    int optionId = 0;

                    // Get the selected option to send
                    for (int i = 0; i < survey.getOptions().size(); i++) {
                        if (survey.getOptions().get(i).getSelected() == 1)
                            optionId = survey.getOptions().get(i).getOptionId();
                    }

                    if (optionId != 0) {
                        // The button is made INVISIBLE rather than GONE, so the row keeps its size
                        // while the progress bar shows.
                        surveyHolder.progressBar.setVisibility(View.VISIBLE);
                        surveyHolder.sendButton.setVisibility(View.INVISIBLE);
                        listener.sendOption(survey.getId(), optionId);

                    } else {
                        Toast.makeText(context, context.getString(R.string.txt_noselected_encuesta), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Holders are reused, so rows from the previous poll are removed before the options
            // are added again.
            surveyHolder.optionsLayout.removeAllViews();
            for (int i = 0; i < survey.getOptions().size(); i++) {
                final SurveyOption option = survey.getOptions().get(i);
                final OptionHolder optionHolder;

                // Each option row is inflated without a parent and added at the end. Child i of
                // optionsLayout therefore matches option i.
                final LinearLayout optionLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_encuesta_option_item, null);
                optionHolder = new OptionHolder(optionLayout);

                optionHolder.letterView.setText(letters[i] + ".");
                optionHolder.titleView.setText(option.getText());

                if (option.getSelected() == 1) {
                    optionLayout.setBackgroundColor(context.getResources().getColor(R.color.separator));
                    optionHolder.radioButton.setChecked(true);

                } else {
                    optionLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    optionHolder.radioButton.setChecked(false);
                }

                //Set the radio button of the option selected
                optionHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is single-choice: every option and row is reset before the
                        // clicked one is marked. This relies on child i matching option i.
                        for (int i = 0; i < survey.getOptions().size(); i++) {
                            survey.getOptions().get(i).setSelected(0);
                            surveyHolder.optionsLayout.getChildAt(i).setBackgroundColor(context.getResources().getColor(R.color.white));
                            ((RadioButton) surveyHolder.optionsLayout.getChildAt(i).findViewById(R.id.btn_encuesta_option)).setChecked(false);
                        }

                        optionHolder.radioButton.setChecked(true);

                        // The choice is stored on the Survey object, so it survives rebinding and
                        // is read by the send button.
                        option.setSelected(1);

                        optionLayout.setBackgroundColor(context.getResources().getColor(R.color.separator));

                    }
                });


                // Set the option layout to set it as selected
                optionHolder.optionLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row click does the same as the radio button click, but the row is
                        // tinted with selected_poll instead of separator.
                        for (int i = 0; i < survey.getOptions().size(); i++) {
                            survey.getOptions().get(i).setSelected(0);
                            surveyHolder.optionsLayout.getChildAt(i).setBackgroundColor(context.getResources().getColor(R.color.white));
                            ((RadioButton) surveyHolder.optionsLayout.getChildAt(i).findViewById(R.id.btn_encuesta_option)).setChecked(false);
                        }

                        optionHolder.radioButton.setChecked(true);

                        option.setSelected(1);

                        optionLayout.setBackgroundColor(context.getResources().getColor(R.color.selected_poll));

                    }
                });

                // Only the last option hides its separator.
                if (i + 1 == survey.getOptions().size()) {
                    optionHolder.separatorView.setVisibility(View.GONE);
                }

                surveyHolder.optionsLayout.addView(optionLayout);
            }

        } else {
            final Survey survey = surveys.get(position);

            DoneSurveyHolder doneSurveyHolder = (DoneSurveyHolder) holder;

            Locale current = context.getResources().getConfiguration().locale;

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int from;

            // Same date handling as the open-poll branch: seconds, and the year is shown only
            // outside the current year.
            long date = System.currentTimeMillis() / 1000;

            if (year != Integer.parseInt(DateFormatter.format(current, survey.getDate(), "yyyy"))) {
                from = 1;
            } else {
                from = 0;
            }

            String dateFormated = from == 0 ? DateFormatter.format(current, survey.getDate(), "dd MMMM") : DateFormatter.format(current, survey.getDate(), "dd MMMM, yyyy");

            // Check if time is until today

            if (date > survey.getDate()) {
                doneSurveyHolder.dateText.setText(context.getString(R.string.txt_fecha_done_encuesta) + " " + dateFormated);
            } else {
                doneSurveyHolder.dateText.setText(context.getString(R.string.txt_fecha_encuesta) + " " + dateFormated);
            }

            doneSurveyHolder.titleText.setText(survey.getTitle());

            // Display the polls that user yet done.
            doneSurveyHolder.optionsLayout.removeAllViews();

            for (int i = 0; i < survey.getOptions().size(); i++) {
                final SurveyOption option = survey.getOptions().get(i);

                final LinearLayout optionLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_encuesta_done_option_item, null);
                final DoneOptionHolder optionHolder = new DoneOptionHolder(optionLayout);

                optionHolder.letterView.setText(letters[i] + ".");
                optionHolder.titleView.setText(option.getText());
                optionHolder.percentView.setText(option.getPercent() + "%");

                optionHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_custom));
                // The percent is used as the bar progress as well as the label, for example 40
                // shows "40%".
                optionHolder.progressBar.setProgress(option.getPercent());

                // Only the chosen option is tinted. Other rows keep the layout's own background.
                if (option.getSelected() == 1) {
                    optionLayout.setBackgroundColor(context.getResources().getColor(R.color.selected_poll));
                }

                if (i + 1 == survey.getOptions().size()) {
                    optionHolder.separatorView.setVisibility(View.GONE);
                }

                doneSurveyHolder.optionsLayout.addView(optionLayout);

            }


        }
    }


    @Override
    public int getItemCount() {
        return surveys.size();
    }

    @Override
    public long getItemId(int position) {
        // The poll id is used as the item id.
        return surveys.get(position).getId();
    }

    /**
     * Interface to notify when the selected option of a poll must be sent.
     * This interface is set to the PollFragment.
     */
    public interface OptionSelectListener {
        public void sendOption(int surveyId, int optionId);
    }
}
