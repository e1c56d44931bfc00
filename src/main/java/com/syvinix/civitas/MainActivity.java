/*
 * Hosts the poll screen by putting a PollFragment into the layout's container, and names the two
 * failures that a push-token registration can report.
 */
package com.syvinix.civitas;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.poll.PollFragment;
import com.syvinix.civitasflix.R;

/**
 * The launcher activity: holds the poll screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The errors of registering the push token with the backend.
     */
    public enum RegistrationError {
        NO_INTERNET,
        REFUSED
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, so adding one again
        // would stack a second poll screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PollFragment.newInstance())
                    .commit();
        }
    }
}
