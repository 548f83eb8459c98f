/*
 * Extends UsePhone_WaitingToConnect to fill its injected fields, bind its views and click
 * handlers, and move chosen methods onto the main thread or a background thread. onCreate installs
 * this activity's own notifier, runs init_ to assign collaborators and register for view
 * callbacks, runs the superclass onCreate, restores the previous notifier and then sets the
 * layout. Every setContentView variant fires the notifier, so onViewChanged looks up the views,
 * attaches click listeners and finally calls afterViews. UI callbacks run at once on the main
 * thread or are posted to it. Playlist and queue work is handed to BackgroundExecutor, and its
 * failures go to the default uncaught exception handler. IntentBuilder_ starts this activity from
 * a Context or a support Fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.GetAllPlaylistResponse;
import com.mindorks.placeholderview.PlaceHolderView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UsePhone_WaitingToConnect_ extends UsePhone_WaitingToConnect implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while it is the installed notifier; notifyViewChanged on
     * it calls their onViewChanged with this activity as the view source.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so that registerOnViewChangedListener inside init_
        // adds the activity here and not to whatever notifier was current; the previous one is put
        // back two steps later so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that preferences, app, bus and the REST collaborators are
        // already assigned when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the setContentView override fires
        // onViewChangedNotifier_, so views are bound and afterViews runs before onCreate returns.
        setContentView(com.i360.calls.R.layout.activity_usephone_waitingtoconnect_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged resolve ids against this activity through the HasViews interface.
        return findViewById(id);
    }

    /**
     * Assigns every injected collaborator first and calls onAfterInject last, so that hook sees
     * all fields set but no views yet.
     */
    private void init_(Bundle savedInstanceState) {
        preferences = new PDPreferences_(this);
        // Registers with the notifier installed at that moment, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
        bus = PDEventBus_.getInstance_(this);
        restClient = new PDRestClient_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change rebinds all view fields to the new hierarchy; ids
        // missing from it leave those fields null.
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
     * Entry point for launching this activity; chain extras on the builder and then start it.
     */
    public static UsePhone_WaitingToConnect_ .IntentBuilder_ intent(Context context) {
        return new UsePhone_WaitingToConnect_ .IntentBuilder_(context);
    }

    /**
     * Variant for a support Fragment, so results from startForResult are delivered to that
     * fragment.
     */
    public static UsePhone_WaitingToConnect_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new UsePhone_WaitingToConnect_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        svTopContainer_usePhoneWaiting = ((ScrollView) hasViews.internalFindViewById(com.i360.calls.R.id.svTopContainer_usePhoneWaiting));
        llPlaylistsWait = ((LinearLayout) hasViews.internalFindViewById(com.i360.calls.R.id.llPlaylistsWait));
        ivAnimation = ((ImageView) hasViews.internalFindViewById(com.i360.calls.R.id.ivAnimation));
        tvScriptIntro = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvScriptIntro));
        tvStatus = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvStatus));
        newMute = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newMute));
        newBreak = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newBreak));
        newSpeaker = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newSpeaker));
        newAddVolunteer = ((ImageButton) hasViews.internalFindViewById(com.i360.calls.R.id.newAddVolunteer));
        mDrawerView = ((PlaceHolderView) hasViews.internalFindViewById(com.i360.calls.R.id.drawerView));
        mDrawer = ((DrawerLayout) hasViews.internalFindViewById(com.i360.calls.R.id.drawer_layout));
        textViewPrivacyPolicy = ((TextView) hasViews.internalFindViewById(com.i360.calls.R.id.tvPrivacyPolicy_Menu));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(com.i360.calls.R.id.toolbar));
        // The cancel and standby buttons are kept only as locals, because they are needed just to
        // attach listeners.
        View view_btnCancel = hasViews.internalFindViewById(com.i360.calls.R.id.btnCancel);
        View view_btnStandby = hasViews.internalFindViewById(com.i360.calls.R.id.btnStandby);

        // Each listener is attached only when its view exists in the layout, so a layout without
        // that button does not throw here.
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UsePhone_WaitingToConnect_.this.clickBreak();
                }
            });
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UsePhone_WaitingToConnect_.this.clickAddVolunteer();
                }
            });
        }
        if (view_btnCancel!= null) {
            view_btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UsePhone_WaitingToConnect_ .this.clickExit();
                }
            });
        }
        if (view_btnStandby!= null) {
            view_btnStandby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UsePhone_WaitingToConnect_ .this.clickStandby();
                }
            });
        }
        // Runs after every view field and listener is set, so afterViews can use them all.
        afterViews();
    }

    /**
     * Runs the superclass body immediately when already on the main thread; otherwise posts it to
     * the UI thread with no delay, so a background caller returns before the body runs.
     */
    @Override
    void playlistError(final String response) {
        // Compares the current thread with the main looper's thread to pick between a direct call
        // and a posted one.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.playlistError(response);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_WaitingToConnect_ .super.playlistError(response);
                }
            }, 0L);
        }
    }

    /**
     * Same dispatch as playlistError: a direct call on the main thread, a posted call from any
     * other thread, and the response is captured for the posted task.
     */
    @Override
    void populatePlaylists(final GetAllPlaylistResponse response) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populatePlaylists(response);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_WaitingToConnect_ .super.populatePlaylists(response);
                }
            }, 0L);
        }
    }

    /**
     * Dispatched to the main thread the same way, so UI updates after a successful dequeue are
     * made on the UI thread.
     */
    @Override
    void dequeueSuccess() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dequeueSuccess();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_WaitingToConnect_ .super.dequeueSuccess();
                }
            }, 0L);
        }
    }

    /**
     * Dispatched to the main thread the same way as dequeueSuccess.
     */
    @Override
    void dequeueFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dequeueFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UsePhone_WaitingToConnect_ .super.dequeueFailure();
                }
            }, 0L);
        }
    }

    /**
     * Returns at once; the superclass body runs on a BackgroundExecutor thread, with an empty id,
     * no delay and an empty serial key.
     */
    @Override
    void getPlaylists() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_WaitingToConnect_ .super.getPlaylists();
                } catch (Throwable e) {
                    // Any Throwable from the task is passed to the default uncaught exception
                    // handler, so it is reported as an uncaught exception and not dropped inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Runs on a background thread like getPlaylists; the response is captured for the task, so the
     * caller must not expect the work to be done when this returns.
     */
    @Override
    void addPlaylistsToSession(final GetAllPlaylistResponse response) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_WaitingToConnect_ .super.addPlaylistsToSession(response);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch as above, with the playlist id captured for the task.
     */
    @Override
    void removePlaylist(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_WaitingToConnect_ .super.removePlaylist(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch as above, with the playlist id captured for the task.
     */
    @Override
    void addPlaylist(final String id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_WaitingToConnect_ .super.addPlaylist(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Background dispatch as above; the superclass result callbacks reach the UI through the
     * main-thread overrides of dequeueSuccess and dequeueFailure.
     */
    @Override
    void deQueue() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UsePhone_WaitingToConnect_ .super.deQueue();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this activity and picks how to start it from the source it was
     * built with.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<UsePhone_WaitingToConnect_ .IntentBuilder_> {

        /**
         * Null when the builder was created from a Context; when set, it routes startForResult
         * through the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UsePhone_WaitingToConnect_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), UsePhone_WaitingToConnect_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * From a fragment, the result returns to the fragment; from an Activity context,
         * ActivityCompat starts it with any stored options; from any other Context a plain
         * startActivity is used and requestCode is ignored, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Returned for follow-up calls made on the same context after the start.
            return new PostActivityStarter(context);
        }

    }
}
