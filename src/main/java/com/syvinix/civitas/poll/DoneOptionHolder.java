package com.syvinix.civitas.poll;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvinix.civitasflix.R;

/**
 * Holder class to manage the different views included in the options of polls yet done.
 */

public class DoneOptionHolder {

    /**
     * The text with the letter of this option.
     */
    TextView letterView;

    /**
     * The text with the title of the option.
     */
    TextView titleView;

    /**
     * The text with the percent of votes that this option.
     */
    TextView percentView;

    /**
     * The progressbar to set the percent of votes that has this option.
     */
    ProgressBar progressBar;

    /**
     * The separator of the option item.
     */
    View separatorView;

    /**
     * Takes the row inflated from list_encuesta_done_option_item. Each field is filled once by the
     * adapter. The percent text and the progress bar both show the option's vote share.
     */
    public DoneOptionHolder(View itemView){
        letterView = (TextView) itemView.findViewById(R.id.txt_encuesta_done_option_letter);
        titleView = (TextView) itemView.findViewById(R.id.txt_encuesta_done_option_title);
        percentView = (TextView) itemView.findViewById(R.id.txt_encuesta_done_option_percent);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_encuesta_done_option);
        // The adapter hides this separator for the last option only.
        separatorView = itemView.findViewById(R.id.separator_done);
    }
}
