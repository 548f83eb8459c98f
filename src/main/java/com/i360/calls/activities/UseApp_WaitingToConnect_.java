/*
 * Extends UseApp_WaitingToConnect to inject its dependencies, bind its views and click handlers,
 * and move selected methods onto the right thread. In onCreate, init_ fills the injected fields
 * and calls onAfterInject before the parent's onCreate runs. Each setContentView call then fires
 * the notifier, which runs onViewChanged to look up views, attach listeners and finally call
 * onAfterViews. The dequeue and playlist result methods always run their parent body on the main
 * thread, while deQueue and the playlist fetch and edit methods run theirs on BackgroundExecutor.
 * IntentBuilder_ builds and starts intents for this activity from a Context or a Fragment.
 */
package com.i360.calls.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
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

public final class UseApp_WaitingToConnect_
    extends UseApp_WaitingToConnect
    implements HasViews, OnViewChangedListener
{


    /**
     * Collects the listeners registered while init_ runs (this activity itself); each
     * setContentView override fires it so view fields are rebound after every content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the static current one so the register call in init_
        // lands here, then restores the previous one after the parent's onCreate so later
        // registrations by other components do not end up on this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so preferences, app, restClient and the other injected
        // fields are already set when the parent's code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called only after the notifier is restored; the override below still fires onViewChanged
        // because it notifies this activity's own notifier directly.
        setContentView(com.i360.calls.R.layout.activity_useapp_waitingtoconnect_container);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id missing from the current layout, which is why onViewChanged
        // checks each button before attaching a listener.
        return findViewById(id);
    }

    /**
     * Assigns every injected field first and calls onAfterInject last, so that hook can rely on
     * all of them being non-null.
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

    @Override
    public void setContentView(int layoutResID) {
        // Notifies only after the parent has inflated the layout, otherwise the lookups in
        // onViewChanged would find nothing.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this activity from any Context; the builder's startForResult
     * decides how the launch happens.
     */
    public static UseApp_WaitingToConnect_.IntentBuilder_ intent(Context context) {
        return new UseApp_WaitingToConnect_.IntentBuilder_(context);
    }

    /**
     * Variant for fragments, so a result is delivered back to the fragment instead of its host
     * activity.
     */
    public static UseApp_WaitingToConnect_.IntentBuilder_ intent(Fragment fragment) {
        return new UseApp_WaitingToConnect_.IntentBuilder_(fragment);
    }

    /**
     * Rebinds each view field from the current layout; a view absent from the layout leaves its
     * field null, and onAfterViews runs last so it sees the final bindings.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        svTopContainer_useAppWaiting = ((ScrollView) hasViews.internalFindViewById(com.i360.calls.R.id.svTopContainer_useAppWaiting));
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
        // Cancel and standby are looked up only to attach listeners and are not kept as fields.
        View viewById_btnCancel = hasViews.internalFindViewById(com.i360.calls.R.id.btnCancel);
        View viewById_btnStandby = hasViews.internalFindViewById(com.i360.calls.R.id.btnStandby);
        // Skips the listener when the layout has no such view, so a layout without this button
        // does not throw.
        if (viewById_btnCancel!= null) {
            viewById_btnCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickCancelCall();
                }

            }
            );
        }
        if (viewById_btnStandby!= null) {
            viewById_btnStandby.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickStandby();
                }

            }
            );
        }
        // These four buttons reuse the fields just bound, and each click forwards to the matching
        // click method of the parent.
        if (newMute!= null) {
            newMute.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickMute();
                }

            }
            );
        }
        if (newSpeaker!= null) {
            newSpeaker.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickSpeaker();
                }

            }
            );
        }
        if (newBreak!= null) {
            newBreak.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickBreak();
                }

            }
            );
        }
        if (newAddVolunteer!= null) {
            newAddVolunteer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UseApp_WaitingToConnect_.this.clickAddVolunteer();
                }

            }
            );
        }
        // Called after all listeners are attached, so code in onAfterViews may trigger clicks or
        // read any bound field.
        onAfterViews();
    }

    /**
     * Callable from any thread; on the main thread the parent body runs at once, otherwise it is
     * posted and the caller returns before it runs.
     */
    @Override
    void dequeueSuccess() {
        // Compares the current thread with the main looper's thread to decide whether posting is
        // needed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dequeueSuccess();
        } else {
            // Posts to the main looper with no delay, so view updates in the parent body happen on
            // the UI thread.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UseApp_WaitingToConnect_.super.dequeueSuccess();
                }
            }
            , 0L);
        }
    }

    @Override
    void dequeueFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dequeueFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UseApp_WaitingToConnect_.super.dequeueFailure();
                }
            }
            , 0L);
        }
    }

    /**
     * The reason is final so the posted Runnable can capture it when the call arrives from a
     * background thread.
     */
    @Override
    void playlistError(final String failureReason) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.playlistError(failureReason);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UseApp_WaitingToConnect_.super.playlistError(failureReason);
                }
            }
            , 0L);
        }
    }

    /**
     * Same main-thread routing, so the parent can fill the playlist views from a response
     * delivered on a worker thread.
     */
    @Override
    void populatePlaylists(final GetAllPlaylistResponse allPlaylistsReceived) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.populatePlaylists(allPlaylistsReceived);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    UseApp_WaitingToConnect_.super.populatePlaylists(allPlaylistsReceived);
                }
            }
            , 0L);
        }
    }

    /**
     * Returns at once; the parent's deQueue body runs later on a BackgroundExecutor thread, so it
     * must not touch views directly.
     */
    @Override
    void deQueue() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UseApp_WaitingToConnect_ .super.deQueue();
                } catch (Throwable throwable) {
                    // Hands any Throwable to the thread's default uncaught handler, so an error
                    // from the parent body goes to that handler rather than being dropped inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable) ;
                }
            }
        }
        );
    }

    /**
     * Fetches playlists off the main thread; any UI work that follows has to go through the
     * main-thread methods above.
     */
    @Override
    void getPlaylists() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UseApp_WaitingToConnect_ .super.getPlaylists();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable) ;
                }
            }
        }
        );
    }

    /**
     * Runs the parent body in the background; the response object is captured as a final parameter
     * and used after this method returns.
     */
    @Override
    void addPlaylistsToSession(final GetAllPlaylistResponse allPlaylistsReceived) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UseApp_WaitingToConnect_ .super.addPlaylistsToSession(allPlaylistsReceived);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable) ;
                }
            }
        }
        );
    }

    /**
     * Background removal of one playlist by id, with the same error forwarding as deQueue.
     */
    @Override
    void removePlaylist(final String playlistId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UseApp_WaitingToConnect_ .super.removePlaylist(playlistId);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable) ;
                }
            }
        }
        );
    }

    /**
     * Background addition of one playlist by id; calls return at once and the work runs later in
     * the background.
     */
    @Override
    void addPlaylist(final String playlistId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UseApp_WaitingToConnect_ .super.addPlaylist(playlistId);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable) ;
                }
            }
        }
        );
    }

    /**
     * Fluent builder for intents that target this activity; the Fragment constructor records the
     * fragment so results go back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UseApp_WaitingToConnect_.IntentBuilder_>
    {

        /**
         * Null when the builder was created from a Context; startForResult uses it to choose how
         * to launch.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UseApp_WaitingToConnect_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Takes the fragment's host activity as the context, so the fragment should be
            // attached to an activity when the builder is created.
            super(fragment.getActivity(), UseApp_WaitingToConnect_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment takes priority, so its own onActivityResult receives the result for
            // requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    // An Activity context launches for a result and passes along any options set
                    // on the builder.
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A Context that is not an Activity cannot receive results, so requestCode and
                    // the options are not used and the activity is simply started.
                    context.startActivity(intent);
                }
            }
            // Hands back a starter bound to the same context, for any steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
