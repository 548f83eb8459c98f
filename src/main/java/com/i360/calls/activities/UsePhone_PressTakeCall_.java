/*
 * Fills the injected fields, binds the views and routes clicks for UsePhone_PressTakeCall, and
 * offers a builder for intents that start it. In onCreate, init_ creates preferences, bus, REST
 * client and error handler and calls onAfterInject before super.onCreate. setContentView then
 * fires the view-changed notifier, whose callback onViewChanged looks up the bound views, attaches
 * click listeners and finally calls afterViews. The order is therefore injection, then views, then
 * afterViews, all finished before onResume reads the views.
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
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsePhone_PressTakeCall_
    extends UsePhone_PressTakeCall
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; onViewChanged is registered on it in init_ and it is notified by
     * every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes registerOnViewChangedListener inside init_
        // attach to it; the previous notifier is restored after super.onCreate so other components
        // are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the restore, so notifyViewChanged runs on this instance's notifier and
        // triggers the view binding.
        setContentView(R.layout.activity_usephone_presstakecall_container);
    }

    /**
     * Lookup used by onViewChanged through HasViews; returns null for an id absent from the
     * layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Every field onAfterInject uses (app, bus, restClient, restClientErrorHandler) is assigned
     * before it is called, so the order of these lines matters.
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
     * Each setContentView overload notifies, so replacing the content rebinds every view field and
     * re-attaches the click listeners.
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
     * Returns a builder whose intent targets this subclass, which is the class that gets injected.
     */
    public static UsePhone_PressTakeCall_.IntentBuilder_ intent(Context context) {
        return new UsePhone_PressTakeCall_.IntentBuilder_(context);
    }

    public static UsePhone_PressTakeCall_.IntentBuilder_ intent(Fragment fragment) {
        return new UsePhone_PressTakeCall_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnTakeCall = ((Button) hasViews.internalFindViewById(R.id.btnTakeCall));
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
            View view = hasViews.internalFindViewById(R.id.btnPreviewQuestions);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        UsePhone_PressTakeCall_.this.previewQuestions();
                    }

                }
                );
            }
        }
        if (btnTakeCall!= null) {
            btnTakeCall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePhone_PressTakeCall_.this.takeCall();
                }

            }
            );
        }
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePhone_PressTakeCall_.this.clickBreak();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePhone_PressTakeCall_.this.clickAddVolunteer();
                }

            }
            );
        }
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePhone_PressTakeCall_.this.onPrivacyPolicyOptionSelected();
                }

            }
            );
        }
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UsePhone_PressTakeCall_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsePhone_PressTakeCall_.class);
        }

        /**
         * Uses the fragment's activity as context, so the fragment must be attached to an activity
         * when this is called.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UsePhone_PressTakeCall_.class);
            this.fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment starts the activity for its own result; an Activity context goes through
            // ActivityCompat with the last options; any other context can receive no result, so it
            // falls back to a plain startActivity and the request code is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
