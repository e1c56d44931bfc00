package com.syvinix.civitas.poll;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitasflix.R;

/**
 * The holder view to show the polls that are not done yet.
 */
public class SurveyHolder extends RecyclerView.ViewHolder {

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
     * Button object to send the selected option response to the server.
     */
    TextView sendButton;

    /**
     * The progressbar to show that the app is waiting for get the server respnonse.
     */
    ProgressBar progressBar;

    /**
     * Constructor of the holder to set the references of the views in the holder.
     *
     * @param itemView The parent item view that this holder belongs to.
     * @param adapter  The adapter that this holder belongs to.
     */
    public SurveyHolder(View itemView, final SurveyAdapter adapter) {
        // Bound to list_encuesta_item, the layout used for view type 0: polls that are neither
        // answered nor finished.
        super(itemView);

        dateText = (TextView) itemView.findViewById(R.id.txt_data_encuesta);
        titleText = (TextView) itemView.findViewById(R.id.txt_title_encuesta);
        // While a vote is being sent, the adapter hides this button and shows the progress bar.
        // Each bind restores the button and hides the bar.
        sendButton = (TextView) itemView.findViewById(R.id.btn_encuesta_enviar);
        // Filled by the adapter with one row per option. Child i must stay in step with option i.
        optionsLayout = (LinearLayout) itemView.findViewById(R.id.layout_encuesta_options);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_encuestas_enviando);

    }
}
