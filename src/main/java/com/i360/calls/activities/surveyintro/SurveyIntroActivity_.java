/*
 * Concrete subclass that performs the annotation-driven wiring of SurveyIntroActivity: it fills
 * the injected fields, binds views and click listeners, and calls the parent's onAfterInject and
 * afterViews hooks. onCreate injects the fields before super.onCreate and sets the layout
 * afterwards. Setting the content view notifies onViewChanged, which looks up each view by id,
 * attaches the click handlers and finally calls afterViews. IntentBuilder_ starts this activity
 * from a Context or a Fragment.
 */
package com.i360.calls.activities.surveyintro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SurveyIntroActivity_
    extends SurveyIntroActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance; only listeners registered while it is the current notifier reach
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land on it.
        // Whatever notifier was current before is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so views are bound and afterViews runs
        // only after injection and onAfterInject.
        setContentView(R.layout.activity_survey_intro_container);
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills preferences, application, error handler, bus and REST client before calling
     * onAfterInject, which relies on app and bus already being set.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    /**
     * Each setContentView overload notifies the notifier, so views are rebound whichever overload
     * is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity; the fragment form routes startForResult through the
     * fragment.
     */
    public static SurveyIntroActivity_.IntentBuilder_ intent(Context context) {
        return new SurveyIntroActivity_.IntentBuilder_(context);
    }

    public static SurveyIntroActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SurveyIntroActivity_.IntentBuilder_(fragment);
    }

    /**
     * Assigns every view field by id and then attaches the click listeners. Each view is
     * null-checked, so a layout without one of these buttons just leaves that action unwired.
     * afterViews is called last, once all fields are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tvDescription = ((TextView) hasViews.internalFindViewById(R.id.tvDescription));
        tvDisclaimer = ((TextView) hasViews.internalFindViewById(R.id.tvDisclaimer));
        tvAutoDialHelper = ((TextView) hasViews.internalFindViewById(R.id.tvAutoDialHelper));
        tvUsePhoneHelper = ((TextView) hasViews.internalFindViewById(R.id.tvUsePhoneHelper));
        tvDirectDialHelper = ((TextView) hasViews.internalFindViewById(R.id.tvDirectDialHelper));
        btnDirectDial = ((Button) hasViews.internalFindViewById(R.id.btnDirectDial));
        btnUsePhone = ((Button) hasViews.internalFindViewById(R.id.btnUsePhone));
        // These three buttons have no field; they are looked up only to attach listeners.
        View view_btnPreviewQuestions = hasViews.internalFindViewById(R.id.btnPreviewQuestions);
        View view_btnAutoDial = hasViews.internalFindViewById(R.id.btnAutoDial);
        View view_btnMobileCalls = hasViews.internalFindViewById(R.id.btnMobileCalls);
        if (view_btnPreviewQuestions!= null) {
            view_btnPreviewQuestions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.previewQuestions();
                }

            }
            );
        }
        if (view_btnAutoDial!= null) {
            view_btnAutoDial.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.useThisApp();
                }

            }
            );
        }
        if (view_btnMobileCalls!= null) {
            view_btnMobileCalls.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.clickMobileCalls();
                }

            }
            );
        }
        if (btnUsePhone!= null) {
            btnUsePhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.usePhone();
                }

            }
            );
        }
        if (btnDirectDial!= null) {
            btnDirectDial.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.directDial();
                }

            }
            );
        }
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SurveyIntroActivity_.this.onPrivacyPolicyOptionSelected();
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Builder whose startForResult chooses its route by what it was built from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SurveyIntroActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; null means a Context was given.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, SurveyIntroActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context, so the fragment must be attached here,
            // since getActivity returns null otherwise.
            super(fragment.getActivity(), SurveyIntroActivity_.class);
            this.fragment = fragment;
        }

        /**
         * A fragment receives the result itself, and an Activity context starts for result with
         * any stored options. Any other Context can only start the activity plainly, so the
         * request code is lost.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
