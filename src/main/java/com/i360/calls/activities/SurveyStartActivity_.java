/*
 * Extends SurveyStartActivity to fill its dependency fields and views at startup, and adds
 * builders for intents that open it. onCreate installs this activity's own view-change notifier,
 * runs init_ to assign the fields and call onAfterInject, runs the parent onCreate, and then
 * restores the previous notifier. Only after that does it set the container layout. Each
 * setContentView overload fires the notifier, which calls onViewChanged to look up views by id,
 * attach click handlers to those found, and call afterViews. IntentBuilder_ starts the activity
 * from a Context or a support Fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.i360.calls.events.EventCallReady;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings({
    "unchecked",
    "deprecation"
})
public final class SurveyStartActivity_
    extends SurveyStartActivity
    implements HasViews, OnViewChangedListener
{

    // Receives this activity as a listener in init_. Calling notifyViewChanged on it from
    // setContentView is what runs onViewChanged, so the view fields stay unset until some content
    // view is set.
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets init_, so registerOnViewChangedListener(this) goes to this activity's
        // notifier rather than to whichever one was current. The prior notifier is put back once
        // the parent onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate, so view binding and afterViews come after
        // onAfterInject and the parent's onCreate body.
        setContentView(R.layout.activity_survey_start_container);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Implements HasViews so that onViewChanged looks views up through this activity's own
        // findViewById.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // All six fields are assigned before onAfterInject is called at the end. Because init_
        // runs before super.onCreate, the parent's onCreate can already use them.
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    // Each overload calls the platform method first and then notifies. Setting content by any
    // route therefore rebinds every view field and reattaches the listeners.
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

    // Entry points for building an intent to this activity. The Fragment form routes a result back
    // to that fragment.
    public static SurveyStartActivity_.IntentBuilder_ intent(Context context) {
        return new SurveyStartActivity_.IntentBuilder_(context);
    }

    public static SurveyStartActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SurveyStartActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id missing from the current layout, so any of these
        // fields can be null. Listeners below are attached only to views that were found.
        btnTakeCall = ((Button) hasViews.internalFindViewById(R.id.btnTakeCall));
        tvRecommend = ((TextView) hasViews.internalFindViewById(R.id.tvRecommend));
        tvTakeCall = ((TextView) hasViews.internalFindViewById(R.id.tvTakeCall));
        newMute = ((ImageButton) hasViews.internalFindViewById(R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // This button is held only in a local, used just to attach its click handler.
            View view = hasViews.internalFindViewById(R.id.btnPreviewQuestions);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        previewQuestions();
                    }

                }
                );
            }
        }
        if (newMute!= null) {
            newMute.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickMute();
                }

            }
            );
        }
        if (newSpeaker!= null) {
            newSpeaker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickSpeaker();
                }

            }
            );
        }
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickBreak();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickAddVolunteer();
                }

            }
            );
        }
        if (btnTakeCall!= null) {
            btnTakeCall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    takeCall();
                }

            }
            );
        }
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPrivacyPolicyOptionSelected();
                }

            }
            );
        }
        // Runs after every view field is bound and every listener is attached.
        afterViews();
    }

    // Carries the Otto @Subscribe annotation on this concrete class so the event bus finds the
    // handler here. It passes the event unchanged to the parent.
    @Override
    @Subscribe
    public void onCallReady(EventCallReady event) {
        super.onCallReady(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SurveyStartActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SurveyStartActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity supplies the context, and the fragment itself is kept
            // so that startForResult can start through it.
            super(fragment.getActivity(), SurveyStartActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path delivers the result to the fragment. Otherwise an Activity context
            // starts for a result with the stored options. A plain Context cannot receive a
            // result, so it starts the intent without the request code.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
