/*
 * Shows a read-only preview of the active survey: its title, intro and outro texts, and an
 * expandable list with one group per question and that question's answer texts as children. The
 * list's height is set by hand, so each group click recomputes it from every group row plus the
 * children of the groups that will be open once the click is handled. A delayed pair of clicks
 * sizes the list once at start. Volume keys change the voice-call stream, and both back and the
 * toolbar's left icon finish the screen.
 */
package com.i360.calls.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.i360.calls.R;
import com.i360.calls.adapters.ExpandableListDataPump;
import com.i360.calls.adapters.ExpandableSurveyPreviewAdapter;
import com.i360.calls.application.PDApplication;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.application.Utils;
import com.i360.calls.application.mainactivity.MainActivity;
import com.i360.calls.data.PDRestClient;
import com.i360.calls.data.PDRestErrorHandler;
import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.Answer;
import com.i360.calls.models.Question;
import com.i360.calls.models.SurveyFull;
import com.mindorks.placeholderview.PlaceHolderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_survey_questionpreview_container)
public class SurveyQuestionPreviewActivity extends AppCompatActivity {

    @Pref
    PDPreferences_ preferences;
    @RestService
    PDRestClient restClient;
    @Bean
    PDRestErrorHandler restClientErrorHandler;
    @Bean
    PDEventBus bus;
    @App
    PDApplication app;
    private String TAG = getClass().getSimpleName();

    private Context context;
    private AudioManager audioManager;
    /**
     * Captured in afterInject, before any view exists, and read when the views are filled.
     */
    SurveyFull thisSurvey;

    MainActivity ma;

    @ViewById(R.id.tvPrivacyPolicy_Menu)
    TextView textViewPrivacyPolicy;
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @ViewById(R.id.drawerView)
    PlaceHolderView mDrawerView;

    @ViewById
    TextView tvSurveyTitle;
    @ViewById
    TextView tvSurveyIntro;
    @ViewById
    TextView tvSurveyOutro;

    @ViewById
    ConstraintLayout clBody;
    @ViewById
    TextView line1;

    @ViewById
    ExpandableListView elvQuestions;
    /**
     * Kept in a field so setListViewHeight can count the groups for the divider total.
     */
    ExpandableListAdapter expandableListAdapter;

    @AfterInject
    void afterInject(){
        context = this;
        thisSurvey = app.getActiveSurvey();
    }
    @AfterViews
    void afterViews(){

        tvSurveyTitle.setText(thisSurvey.getName());
        tvSurveyIntro.setText(thisSurvey.getPrologueText());
        tvSurveyOutro.setText(thisSurvey.getEpilogueText());

        Question[] questions = thisSurvey.getQuestions();
        ArrayList<Question> questionList = new ArrayList<>();
        Collections.addAll(questionList, questions);
        // Only the first question whose text equals "household response", ignoring case, is
        // removed; the break leaves the for-each right after the removal, before it could step on
        // through the list it just changed.
        for (Question singlequestion : questionList){
            if (singlequestion.getText().equalsIgnoreCase("household response")) {
                questionList.remove(singlequestion);
                break;
            }
        }


        // The data pump is cleared and then refilled from the full questions array, including any
        // question removed above; only the adapter gets the filtered list.
        ExpandableListDataPump.wipeQuestionsAndAnswers();

        for (Question q : questions) {
            List<String> answersListStrings = new ArrayList<>();
            for (Answer a : q.getAvailableAnswers()) {
                answersListStrings.add(a.getText());
            }
            ExpandableListDataPump.addQuestionAndAnswers(q.getText(), answersListStrings);
            ExpandableListDataPump.addQuestionModel(q, answersListStrings);
        }
        expandableListAdapter = new ExpandableSurveyPreviewAdapter(this, questionList);
        elvQuestions.setAdapter(expandableListAdapter);

        elvQuestions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Runs before the list toggles the group, which is why setListViewHeight is told
                // the clicked group; returning false lets the default expand or collapse go ahead.
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });

        elvQuestions.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        elvQuestions.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        // Returning false leaves child clicks to the default handling.
        elvQuestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        // After 100 ms the list has a width to measure against. The two clicks expand and then
        // collapse group 0, leaving every group closed with the height computed. With no group there
        // is nothing to click.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (elvQuestions.getAdapter().getCount() == 0) return;
                elvQuestions.performItemClick(elvQuestions.getAdapter().getView(0, null, null), 0, 0);
                elvQuestions.performItemClick(elvQuestions.getAdapter().getView(0, null, null), 0, 0);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ma = (MainActivity) app.getMainContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The toolbar and its title are set again on every resume, and its left icon is wired to
        // onBackPressed.
        Utils.setToolbar(context, mToolbar, true, true, false, -1, "Preview Survey", -1);
        mToolbar.findViewById(R.id.ivLeftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Because it runs before the toggle, it counts children for the groups that will be open
     * afterwards: those open now other than the clicked one, and the clicked one if closed now.
     * Example: three 50 px groups, all closed, clicking group 1 with two 40 px children gives 150
     * + 80 = 230, and with 2 px dividers 230 + 2 × 2 = 234.
     */
    private void setListViewHeight(ExpandableListView listView,
                                    int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            // Exact width with unspecified height makes each row report its natural height at the
            // list's current width.
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = elvQuestions.getLayoutParams();
        // Divider space is added only between groups (count minus one), not around children; a
        // total under 10 px is replaced with 200 px.
        int height = totalHeight
                + (elvQuestions.getDividerHeight() * (expandableListAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        elvQuestions.setLayoutParams(params);
        elvQuestions.requestLayout();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int vol_level = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + vol_level);
            vol_level--;
            Log.d(TAG, "New volume -> " + vol_level);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol_level, 0);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int vol_level = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.d(TAG, "Current volume -> " + vol_level);
            vol_level++;
            Log.d(TAG, "New volume -> " + vol_level);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol_level, 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
