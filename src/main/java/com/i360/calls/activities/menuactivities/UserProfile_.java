/*
 * Extends the UserProfile screen with dependency setup, view binding, main-thread dispatch of
 * displayUserData and a builder for intents that open the screen. In onCreate, init_ fills
 * preferences, app, bus and restClient, registers the screen as a view listener and calls
 * afterInject, all before super.onCreate. The content layout is set last. Each setContentView
 * override then notifies the listener, and onViewChanged looks up every view field, attaches the
 * privacy-policy click handler and calls afterViews. IntentBuilder_ launches the screen from
 * either a Context or a support Fragment.
 */
package com.i360.calls.activities.menuactivities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.events.PDEventBus_;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserProfile_
    extends UserProfile
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this screen; the setContentView overrides notify it so onViewChanged runs
     * after every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen's notifier becomes the current one, so the registration inside init_ attaches
        // this listener to it and not to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is put back so that objects created later do not register with this
        // screen's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means afterInject has already run and afterViews
        // runs only once the base onCreate is done.
        setContentView(R.layout.userprofile_container);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        // Runs before views exist, so only the injected fields set just above are usable here.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding runs after each layout change, so the view fields always refer to the current
        // content.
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

    public static UserProfile_.IntentBuilder_ intent(Context context) {
        return new UserProfile_.IntentBuilder_(context);
    }

    public static UserProfile_.IntentBuilder_ intent(Fragment supportFragment) {
        return new UserProfile_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvNameCircle = hasViews.internalFindViewById(R.id.tvNameCircle);
        tvFullName = hasViews.internalFindViewById(R.id.tvFullName);
        tvAddress = hasViews.internalFindViewById(R.id.tvAddress);
        tvAddress2 = hasViews.internalFindViewById(R.id.tvAddress2);
        tvMobilePhone = hasViews.internalFindViewById(R.id.tvMobilePhone);
        tvLandlinePhone = hasViews.internalFindViewById(R.id.tvLandlinePhone);
        tvEmail = hasViews.internalFindViewById(R.id.tvEmail);
        tvUsername = hasViews.internalFindViewById(R.id.tvUsername);
        tvPassword = hasViews.internalFindViewById(R.id.tvPassword);
        svContactTag = hasViews.internalFindViewById(R.id.svContactTag);
        mDrawerView = hasViews.internalFindViewById(R.id.drawerView);
        mDrawer = hasViews.internalFindViewById(R.id.drawer_layout);
        textViewPrivacyPolicy = hasViews.internalFindViewById(R.id.tvPrivacyPolicy_Menu);
        mToolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The click handler is attached only when the current layout contains the privacy-policy
        // view.
        if (textViewPrivacyPolicy!= null) {
            textViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserProfile_.this.onPrivacyPolicyOptionSelected();
                }

            }
            );
        }
        // Called after every field above is assigned, and again on every later setContentView
        // call.
        afterViews();
    }

    @Override
    void displayUserData() {
        // Run directly when already on the main thread, otherwise post to it
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.displayUserData();
            return;
        }
        // The task is posted with zero delay, so from a background thread this method returns
        // before the user data is shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserProfile_.super.displayUserData();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserProfile_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when present, the fragment receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserProfile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserProfile_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment's onActivityResult
            // instead of its host activity's.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // With an Activity context the request code and lastOptions are passed on.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive results, so the request code and
                    // lastOptions are dropped.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
