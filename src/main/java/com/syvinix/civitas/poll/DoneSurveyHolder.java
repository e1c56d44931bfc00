package com.syvinix.civitas.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitasflix.R;

/**
 * The holder view to show the polls that yet done.
 */
public class DoneSurveyHolder extends RecyclerView.ViewHolder {

    /**
     * The title of the poll.
     */
    TextView titleText;

    /**
     * The date of the poll.
     */
    TextView dateText;

    /**
     * The linear layout to show the different options of the poll.
     */
    LinearLayout optionsLayout;


    /**
     * Constructor of the holder to set the references of the views in the holder.
     *
     * @param itemView The parent item view that this holder belongs to.
     * @param adapter  The adapter that this holder belongs to.
     */
    public DoneSurveyHolder(View itemView, final SurveyAdapter adapter) {
        // Bound to list_encuesta_done_item, the layout the adapter inflates for view type 1:
        // answered or finished polls. These views show results only, with no send controls.
        super(itemView);

        dateText = (TextView) itemView.findViewById(R.id.txt_data_encuesta_done);
        titleText = (TextView) itemView.findViewById(R.id.txt_title_encuesta_done);
        // Filled by the adapter with one row per option, cleared on every bind.
        optionsLayout = (LinearLayout) itemView.findViewById(R.id.layout_encuesta_done_options);
    }
}
