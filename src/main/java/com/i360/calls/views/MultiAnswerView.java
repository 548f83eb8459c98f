/*
 * Shows one selectable answer row for a multi-answer question, with its fields and views supplied
 * by MultiAnswerView_. bindMulti shows the answer text personalized for the active contact. It
 * draws the row as selected if the Answer is marked answered or if its id is in PDSingleton's
 * saved answer list. A click toggles the selection on the shared Answer object. Deselecting sends
 * a removal to the application, and selecting a "custom" answer opens a text prompt. Every click
 * that is allowed then posts an EventViewClick carrying the question on PDEventBus.
 */
package com.i360.calls.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDSingleton;
import com.i360.calls.application.Utils;
import com.i360.calls.events.EventViewClick;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Question;
import com.i360.calls.models.RecordAnswer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.multi_answer_row)
public class MultiAnswerView extends RelativeLayout{

    @App
    PDApplication app;

    @Bean
    PDEventBus bus;

    @ViewById
    protected TextView tvAnswer;

    @ViewById
    protected RelativeLayout rlAnswerRow;

    /**
     * The Answer and Question from the last bindMulti call. The click handler reads both, so a
     * click before binding fails on null.
     */
    private Answer viewAnswer;
    private Question q;

    // true when this answer was already saved earlier, so the row shows as selected
    private boolean isLoaded;

    Context context;

    public MultiAnswerView(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Called by MultiAnswerView_ once app and bus are injected, before the layout is inflated. It
     * registers the view on the bus.
     */
    @AfterInject
    void onAfterInject(){
        bus.register(this);

    }

    /**
     * Needs tvAnswer and rlAnswerRow, so it must run after inflation, for example on an instance
     * from MultiAnswerView_.build. questionTextSize goes to TextView.setTextSize, which reads it
     * in sp.
     */
    public void bindMulti(Answer answer, Question question, int questionTextSize) {
        this.viewAnswer = answer;
        this.q = question;

        tvAnswer.setText(Utils.personalizeText(app.getActiveContact(), answer.getText(), app));
        // The view is tagged with the answer id, so code holding the view can tell which answer it
        // belongs to.
        tvAnswer.setTag(answer.getId());

        tvAnswer.setTextColor(ContextCompat.getColor(context, R.color.navy_blue));

        tvAnswer.setTextSize(questionTextSize);

        // Reset on every bind, because the field outlives a bind. Without the reset, a selected
        // flag from an earlier answer could carry over when the view is bound again.
        isLoaded = false;

        // A linear scan that compares ids as long values. A null or empty list leaves isLoaded
        // false. The loop does not stop at a match, so duplicate ids are harmless. For example,
        // saved ids [12, 40] and answer id 40 set isLoaded to true.
        if (PDSingleton.getInstance().getSavedAnswerList() != null && PDSingleton.getInstance().getSavedAnswerList().size() > 0) {
            for (Long savedAnswerId : PDSingleton.getInstance().getSavedAnswerList()) {
                if (savedAnswerId.longValue()== answer.getId())
                    isLoaded = true;
            }
        }

        // Either flag alone is enough to draw the row as selected (blue background, white text).
        if (!answer.isAnswered() && !isLoaded) {
            this.rlAnswerRow.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
            tvAnswer.setTextColor(getResources().getColor(R.color.navy_blue));
        } else {
            this.rlAnswerRow.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_edges_button_blue));
            tvAnswer.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Click(R.id.rlAnswerRow)
    void clickAnswerRow() {


        // When the application reports that caller buttons are disabled, the row does not change
        // and only the alert below is shown.
        if(!app.shouldDisableCallerButtons()) {


            // Deselecting sends a RecordAnswer for removal. Selecting only flips the flag, and
            // nothing is recorded from here. A row shown selected because its answer was saved
            // earlier deselects too.
            if (viewAnswer.isAnswered() || isLoaded) {
                isLoaded = false;
                this.rlAnswerRow.setBackground(ContextCompat.getDrawable(context, R.drawable.segment_unselected_button));
                tvAnswer.setTextColor(getResources().getColor(R.color.navy_blue));
                viewAnswer.setIsAnswered(false);

                RecordAnswer ra = new RecordAnswer();

                // The removal is keyed by the active contact, answer and question ids, all sent as
                // strings except the question id.
                ra.setContactID(String.valueOf(app.getActiveContact().getContactID()));

                if (viewAnswer.getResponseText() != null)
                    ra.setAnswerData(viewAnswer.getResponseText());
                else
                    ra.setAnswerData("");

                ra.setAnswerID(String.valueOf(viewAnswer.getId()));
                ra.setQuestionID(q.getId());
                app.removeAnswer(ra);
            } else {
                // Selecting changes only the view and the shared Answer flag. What is saved is
                // decided elsewhere, for example by handlers of the click event posted below.
                this.rlAnswerRow.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_edges_button_blue));
                tvAnswer.setTextColor(getResources().getColor(R.color.white));
                viewAnswer.setIsAnswered(true);
            }

            // For "custom" answers (matched case-insensitively), deselecting clears the typed
            // text. Selecting asks for it in a non-cancelable dialog: OK stores it, Cancel
            // deselects the row again.
            if (viewAnswer.getAnswerType().equalsIgnoreCase("custom")) {
                //put a dialog to take the input
                if (!viewAnswer.isAnswered()) {
                    // Clears any earlier typed text, so reselecting the answer starts with an
                    // empty prompt.
                    viewAnswer.setResponseText("");

                } else {
                    LayoutInflater li = LayoutInflater.from(getContext());
                    View promptsView = li.inflate(R.layout.answer_input_dialog, null);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
                    dialogBuilder.setView(promptsView);

                    // Declared final so the OK listener can read the typed text once the dialog
                    // closes.
                    final EditText input = promptsView.findViewById(R.id.userInput);

                    dialogBuilder.setCancelable(false)
                            .setTitle(Utils.personalizeText(app.getActiveContact(), viewAnswer.getText(), app))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Stores the text exactly as typed, including an empty
                                            // string.
                                            viewAnswer.setResponseText(input.getText().toString());

                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        // The answer is still marked answered at this point, so
                                        // calling clickAnswerRow again takes the deselect path.
                                        // That sends a RecordAnswer removal, clears the response
                                        // text and posts a second EventViewClick.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            clickAnswerRow();
                                        }
                                    });

                    // show() does not wait for the user. The EventViewClick below is posted while
                    // the dialog is still open, before any text has been entered.
                    dialogBuilder.create().show();
                }
            }

            // Posted after both selecting and deselecting, so listeners must read the Answer
            // objects to learn the new state.
            EventViewClick click = new EventViewClick();
            click.setQ(q);
            bus.post(click);
        } else {
            // The alert uses the app name as its title and the admin_alert string as its message.
            app.showAlertMessage(getContext(), getResources().getString(R.string.app_name), getResources().getString(R.string.admin_alert));
        }
    }
}
