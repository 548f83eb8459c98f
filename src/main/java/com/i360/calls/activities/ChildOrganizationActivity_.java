/*
 * Concrete subclass that wires ChildOrganizationActivity at runtime. init_ fills the injected
 * fields and calls onAfterInject before super.onCreate. setContentView then fires onViewChanged,
 * which binds the two views and calls afterViews. Each UI-thread method is overridden to run
 * directly when already on the main thread and to be posted to it otherwise, while getNewToken is
 * overridden to run on BackgroundExecutor. IntentBuilder_ builds launch intents from a Context or
 * a Fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.adapters.OrganizationAdapter_;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.ChildOrg;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChildOrganizationActivity_
    extends ChildOrganizationActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and fires them each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registration in init_ targets it. The previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating last means the override below notifies listeners, so onViewChanged and
        // afterViews run at the end of onCreate, before onResume.
        setContentView(R.layout.activity_childorgs_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Every field must be assigned before onAfterInject, which uses bus.
        preferences = new PDPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        bus = PDEventBus_.getInstance_(this);
        adapter = OrganizationAdapter_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation ensures the views that onViewChanged looks up already exist.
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

    public static ChildOrganizationActivity_.IntentBuilder_ intent(Context context) {
        return new ChildOrganizationActivity_.IntentBuilder_(context);
    }

    public static ChildOrganizationActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ChildOrganizationActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either field is null if the layout lacks that id.
        mToolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        lvOrgs = (ListView) hasViews.internalFindViewById(R.id.lvOrgs);
        afterViews();
    }

    @Override
    void orgsError(final String message) {
        // With REUSE propagation, a call made on the main thread runs synchronously. Calls from
        // other threads are posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.orgsError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    // The qualified super call reaches the parent implementation from inside the
                    // anonymous Runnable; plain super would refer to Runnable's supertype.
                    ChildOrganizationActivity_.super.orgsError(message);
                }

            }
            , 0L);
        }
    }

    @Override
    void buildList(final ArrayList<String> names, final ArrayList<ChildOrg> orgs) {
        // Same dispatch as orgsError; both lists are captured as final for the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.buildList(names, orgs);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChildOrganizationActivity_.super.buildList(names, orgs);
                }

            }
            , 0L);
        }
    }

    @Override
    void newTokenSuccess(final String newToken) {
        // Called from getNewToken's background thread, so in practice this usually takes the
        // posting branch.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.newTokenSuccess(newToken);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChildOrganizationActivity_.super.newTokenSuccess(newToken);
                }

            }
            , 0L);
        }
    }

    @Override
    void onOrgSelected(final String orgID) {
        // buildList calls this while already on the main thread, so that path runs synchronously.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onOrgSelected(orgID);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChildOrganizationActivity_.super.onOrgSelected(orgID);
                }

            }
            , 0L);
        }
    }

    @Override
    void responseFail(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.responseFail(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    ChildOrganizationActivity_.super.responseFail(message);
                }

            }
            , 0L);
        }
    }

    @Override
    public void getNewToken(final String orgId) {
        // Each call queues a new task with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ChildOrganizationActivity_.super.getNewToken(orgId);
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught-exception handler so the
                    // executor does not silently drop them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChildOrganizationActivity_.IntentBuilder_>
    {

        /**
         * Null when the builder is created from a Context.
         */
        private Fragment fragment;

        public IntentBuilder_(Context context) {
            super(context, ChildOrganizationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context that the intent is built with.
            super(fragment.getActivity(), ChildOrganizationActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launching through the fragment routes the result to the fragment's onActivityResult.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // lastOptions forwards any activity options set on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-activity context cannot receive a result, so requestCode is ignored
                    // and the activity is started plainly.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
