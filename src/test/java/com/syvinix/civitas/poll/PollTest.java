/*
 * Checks the poll screen against the backend script. It covers that polls load, are stored and are
 * shown; that stored polls survive a failed load; that only one option is chosen at a time; that a
 * vote comes back as results; and that failed votes can be sent again. Each test starts the device
 * and the backend, launches MainActivity, and calls Host.finishTasks after any step that starts
 * network work before it asserts anything.
 */
package com.syvinix.civitas.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitas.Host;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.Survey;
import com.syvinix.civitas.model.SurveyOption;
import com.syvinix.civitasflix.App;
import com.syvinix.civitasflix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The tall 400×1000 dp window lets every row be laid out, since findViewHolderForAdapterPosition
 * returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class PollTest {

    private App app;
    private Process backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        Host.startDevice(app);
        backend = Host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        // Pending tasks are allowed to finish before the backend process is destroyed.
        Host.finishTasks();
        backend.destroy();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView.ViewHolder row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rv_encuestas)).findViewHolderForAdapterPosition(position);
    }

    private static RadioButton radio(LinearLayout options, int i) {
        return options.getChildAt(i).findViewById(R.id.btn_encuesta_option);
    }

    @Test
    public void pollsLoadAreStoredAndShown() throws Exception {
        launch();
        Host.finishTasks();

        assertEquals(View.GONE, activity.findViewById(R.id.progress_encuestas).getVisibility());
        List<Survey> stored = app.getDataSource().getAllSurveys();
        // The backend's list has three polls, and the first, id 1, has options 11, 12 and 13 in
        // that order.
        assertEquals(3, stored.size());
        assertEquals(1, stored.get(0).getId());
        List<SurveyOption> options = stored.get(0).getOptions();
        assertEquals(Arrays.asList(11, 12, 13), Arrays.asList(options.get(0).getOptionId(),
                options.get(1).getOptionId(), options.get(2).getOptionId()));
        assertEquals("Junto al río", options.get(0).getText());
        assertEquals("¿Dónde quieres el nuevo parque?", ((SurveyHolder) row(0)).titleText.getText().toString());
        // The third poll is bound to a DoneSurveyHolder and the first to a SurveyHolder, and each
        // cast fails if that does not hold.
        assertEquals("Horario de la piscina municipal", ((DoneSurveyHolder) row(2)).titleText.getText().toString());
    }

    @Test
    public void storedPollsShowAtOnceAndStayWhenTheLoadFails() throws Exception {
        backend.destroy();
        // waitFor makes sure the process is gone before launch, so the load really fails.
        backend.waitFor();
        launch();
        Host.finishTasks();
        // Nothing stored and nothing loaded: the progress bar stays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_encuestas).getVisibility());

        // The date is in epoch seconds, and no option is selected and none has votes.
        Survey stored = new Survey(7, "Stored poll", 1924992000L, 0, 0,
                Arrays.asList(new SurveyOption(70, "Yes", 0, 0), new SurveyOption(71, "No", 0, 0)));
        app.getDataSource().insertSurveys(Arrays.asList(stored));

        launch();
        // Checked before finishTasks, which shows that stored polls appear straight away, before
        // any network result.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_encuestas).getVisibility());
        assertEquals("Stored poll", ((SurveyHolder) row(0)).titleText.getText().toString());
        Host.finishTasks();

        // The failed load left the store untouched: there is still one poll, and it is still
        // shown.
        assertEquals(1, app.getDataSource().getAllSurveys().size());
        assertEquals("Stored poll", ((SurveyHolder) row(0)).titleText.getText().toString());
    }

    @Test
    public void exactlyOneOptionIsChosenAndSendNeedsOne() throws Exception {
        launch();
        Host.finishTasks();
        SurveyHolder poll = (SurveyHolder) row(0);
        LinearLayout options = poll.optionsLayout;
        assertEquals(3, options.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Options are lettered A., B. and C. in order.
            assertEquals("ABC".charAt(i) + ".", new OptionHolder(options.getChildAt(i)).letterView.getText().toString());
        }

        poll.sendButton.performClick();
        // Sending with nothing chosen only shows a toast.
        assertEquals(app.getString(R.string.txt_noselected_encuesta), ShadowToast.getTextOfLatestToast());

        radio(options, 1).performClick();
        assertFalse(radio(options, 0).isChecked());
        assertTrue(radio(options, 1).isChecked());
        // A click on an option's row selects that option just as its radio does, and unchecks the
        // others.
        options.getChildAt(2).findViewById(R.id.layout_option_item).performClick();
        assertFalse(radio(options, 0).isChecked());
        assertFalse(radio(options, 1).isChecked());
        assertTrue(radio(options, 2).isChecked());
    }

    @Test
    public void voteIsSentAndThePollComesBackDoneWithResults() throws Exception {
        launch();
        Host.finishTasks();
        SurveyHolder poll = (SurveyHolder) row(0);
        radio(poll.optionsLayout, 2).performClick();
        poll.sendButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The first wait delivers the vote result, which closes the dialog. The second wait lets
        // the work started by that result finish before the rows are read.
        Host.finishTasks();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.txt_done_encuesta), ShadowToast.getTextOfLatestToast());
        Host.finishTasks();

        // The backend held 3, 1 and 0 votes; this vote makes it 3, 1 and 1.
        LinearLayout options = ((DoneSurveyHolder) row(0)).optionsLayout;
        // The five votes split as 3/5 = 60%, 1/5 = 20% and 1/5 = 20%.
        String[] percents = {"60%", "20%", "20%"};
        for (int i = 0; i < 3; i++) {
            DoneOptionHolder option = new DoneOptionHolder(options.getChildAt(i));
            assertEquals("ABC".charAt(i) + ".", option.letterView.getText().toString());
            assertEquals(percents[i], option.percentView.getText().toString());
        }
        DoneOptionHolder chosen = new DoneOptionHolder(options.getChildAt(2));
        assertEquals("En el barrio nuevo", chosen.titleView.getText().toString());
        // The bar's progress equals the chosen option's percent.
        assertEquals(20, chosen.progressBar.getProgress());
        // The chosen option's row has the selected_poll background colour.
        assertEquals(app.getColor(R.color.selected_poll), ((ColorDrawable) options.getChildAt(2).getBackground()).getColor());
        assertEquals(1, app.getDataSource().getAllSurveys().get(0).getAnswered());
    }

    @Test
    public void refusedOrUnsentVoteShowsNoInternetAndCanBeSentAgain() throws Exception {
        launch();
        Host.finishTasks();
        PollFragment fragment = (PollFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A vote for poll 99 is refused, and a refusal shows the same no-internet toast as an
        // unreachable backend.
        fragment.sendOption(99, 1);
        Host.finishTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());

        backend.destroy();
        backend.waitFor();
        SurveyHolder poll = (SurveyHolder) row(0);
        radio(poll.optionsLayout, 0).performClick();
        poll.sendButton.performClick();
        // The send button is hidden while the vote is being sent.
        assertEquals(View.INVISIBLE, poll.sendButton.getVisibility());
        Host.finishTasks();
        assertEquals(app.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
        poll = (SurveyHolder) row(0);
        assertEquals(View.VISIBLE, poll.sendButton.getVisibility());
        // After the failure the button comes back, the progress bar goes and the chosen option
        // stays checked, so the vote can be sent again.
        assertEquals(View.GONE, poll.progressBar.getVisibility());
        assertTrue(radio(poll.optionsLayout, 0).isChecked());
    }
}
