package com.syvinix.civitas.poll;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvinix.civitasflix.R;

/**
 * Holder class to manage the different views included in the options of polls.
 */

public class OptionHolder {

    /**
     * The layout with all the views of the option item.
     */
    RelativeLayout optionLayout;

    /**
     * Te text with the letter of this option.
     */
    TextView letterView;

    /**
     * The text with the title of the option.
     */
    TextView titleView;

    /**
     * The radio button of the view to set it as selected.
     */
    RadioButton radioButton;

    /**
     * The separator of the option item.
     */
    View separatorView;

    /**
     * Takes the row inflated from list_encuesta_option_item. The adapter also looks up
     * btn_encuesta_option by id through optionsLayout children, so that id must stay in this
     * layout.
     */
    public OptionHolder(View itemView){
        // The clickable area inside the row. Clicking it selects the option just like the radio
        // button.
        optionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_option_item);
        letterView = (TextView) itemView.findViewById(R.id.txt_encuesta_option_letter);
        titleView = (TextView) itemView.findViewById(R.id.txt_encuesta_option_title);
        radioButton = (RadioButton)itemView.findViewById(R.id.btn_encuesta_option);
        separatorView = itemView.findViewById(R.id.separator);
    }
}
