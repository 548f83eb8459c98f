/*
 * Subclass of MainActivity that supplies its dependencies, hooks up view callbacks and moves work
 * onto the right thread. onCreate fills the injected fields and registers this activity for
 * view-change notices before MainActivity.onCreate runs, then sets the layout, which leads to
 * onAfterViews. Methods that touch the UI run on the main thread, either at once or posted there.
 * Network-style methods run through BackgroundExecutor. Event-bus handlers forward to
 * MainActivity, and IntentBuilder_ builds the intent that starts this activity.
 */
package com.i360.calls.application.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.EventConnectCall;
import com.i360.calls.events.EventDirectDialSignalR;
import com.i360.calls.events.EventHangup;
import com.i360.calls.events.EventLoginReceived;
import com.i360.calls.events.EventMobileCall;
import com.i360.calls.events.EventStopHub;
import com.i360.calls.events.EventSurveyPreview;
import com.i360.calls.events.EventSurveySelected;
import com.i360.calls.events.EventTakeCall;
import com.i360.calls.events.EventUseApp;
import com.i360.calls.events.EventUsePhone;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.response.GetChildOrgResponse;
import com.i360.calls.response.JoinSurveyResponse;
import com.i360.calls.response.SurveyInfoResponse;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
  extends MainActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Per-instance notifier that collects the listeners registered while it is the current notifier;
   * setContentView later fires it.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this the current notifier means registerOnViewChangedListener inside init_ lands in
    // onViewChangedNotifier_; the previous notifier is put back after super.onCreate so later
    // registrations go where they went before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so preferences, app, bus and restClient are already set
    // when MainActivity.onCreate uses them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called after super.onCreate; the overridden setContentView fires the notifier, so
    // onAfterViews runs only once the layout is inflated.
    setContentView(R.layout.activity_main);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives the notifier framework a typed view lookup; the generic return type lets callers skip
    // a cast.
    return findViewById(id);
  }

  /**
   * Assigns every injected field, registers for view changes, then calls onAfterInject last so
   * that hook sees all fields set.
   */
  private void init_(Bundle savedInstanceState) {
    preferences = new PDPreferences_(this);
    app = PDApplication_.getInstance();
    restClientErrorHandler = PDRestErrorHandler_.getInstance_(this);
    bus = PDEventBus_.getInstance_(this);
    // Registers with whichever notifier is current, which during onCreate is
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    restClient = new PDRestClient_(this);
    onAfterInject();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies after inflating, so calling setContentView a second
    // time runs onAfterViews again.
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

  public static MainActivity_.IntentBuilder_ intent(Context context) {
    // Entry point for starting this activity from a Context; chain extras and call start or
    // startForResult on the returned builder.
    return new MainActivity_.IntentBuilder_(context);
  }

  public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new MainActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Sole listener reaction: every content change triggers MainActivity's onAfterViews.
    onAfterViews();
  }

  @Override
  void showToast(final String msg) {
    // On the main thread the superclass runs synchronously; from any other thread it is posted
    // with zero delay, so the caller returns before the toast is shown.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showToast(msg);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          // MainActivity_.super reaches MainActivity's version from inside the anonymous Runnable;
          // calling showToast here would post again instead of showing.
          MainActivity_.super.showToast(msg);
        }

      }

      , 0);
    }
  }

  @Override
  void responseFail(final String msg) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // Same main-thread rule as showToast; msg is final so the posted Runnable can capture it.
      super.responseFail(msg);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.responseFail(msg);
        }

      }

      , 0);
    }
  }

  @Override
  void orgSuccess(final GetChildOrgResponse response) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // An org response arriving on a worker thread is handed to the main thread before
      // MainActivity handles it.
      super.orgSuccess(response);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.orgSuccess(response);
        }

      }

      , 0);
    }
  }

  @Override
  void newTokenSuccess(final String newToken) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // newToken is captured by the Runnable, so the value passed here is the one delivered even
      // if handling is posted.
      super.newTokenSuccess(newToken);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.newTokenSuccess(newToken);
        }

      }

      , 0);
    }
  }

  @Override
  void orgsError(final String msg) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.orgsError(msg);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.orgsError(msg);
        }

      }

      , 0);
    }
  }

  @Override
  void onJoinSurveySuccess(final JoinSurveyResponse response) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // Same thread switch for the join-survey result; when posted, any code after this call runs
      // before the superclass handler.
      super.onJoinSurveySuccess(response);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.onJoinSurveySuccess(response);
        }

      }

      , 0);
    }
  }

  @Override
  void onGetSurveyInfoSuccess(final SurveyInfoResponse response) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onGetSurveyInfoSuccess(response);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.onGetSurveyInfoSuccess(response);
        }

      }

      , 0);
    }
  }

  @Override
  void onHangUpSuccess() {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // Takes no argument, but the same thread check applies.
      super.onHangUpSuccess();
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.onHangUpSuccess();
        }

      }

      , 0);
    }
  }

  @Override
  void onHangUpFailed(final GenericResponse response) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.onHangUpFailed(response);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.onHangUpFailed(response);
        }

      }

      , 0);
    }
  }

  @Override
  void startMyIntent(final Intent intent) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // Starting an activity is kept on the main thread; from a background caller the start
      // happens asynchronously.
      super.startMyIntent(intent);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.startMyIntent(intent);
        }

      }

      , 0);
    }
  }

  @Override
  void goToSurveys(final String newToken) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      // newToken is passed through unchanged to MainActivity's goToSurveys on the main thread.
      super.goToSurveys(newToken);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {


        @Override
        public void run() {
          MainActivity_.super.goToSurveys(newToken);
        }

      }

      , 0);
    }
  }

  @Override
  void getChildOrganizations() {
    // Every call is queued to BackgroundExecutor with no delay, so this method returns before the
    // request runs; UI updates from it should go through the main-thread methods above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          // Runs MainActivity's implementation on a worker thread.
          MainActivity_.super.getChildOrganizations();
        } catch (Throwable e) {
          // Any Throwable is handed to the process's default uncaught-exception handler with the
          // worker thread, so failures are reported as uncaught rather than lost inside the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void getNewToken(final String orgID) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          // orgID is final so the background task sees the value given at call time.
          MainActivity_.super.getNewToken(orgID);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void joinSurvey() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          // Same background pattern; two quick calls queue two separate joins.
          MainActivity_.super.joinSurvey();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void getSurveyInfo() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.getSurveyInfo();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void hangUp() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          // Hang-up request runs off the main thread; its outcome comes back through
          // onHangUpSuccess or onHangUpFailed above.
          MainActivity_.super.hangUp();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void getCallToken() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.getCallToken();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void takeCall() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.takeCall();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  public void getNewTokenForSurvey() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.getNewTokenForSurvey();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  @Override
  void getNewTokenSurveyList() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          MainActivity_.super.getNewTokenSurveyList();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }

    );
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventLoginReceived, @see onLoginSuccess(EventLoginReceived event)
   * 
   * @param event
   *     , of type EventLoginReceived.class.
   */
  @Subscribe
  @Override
  public void onLoginSuccess(EventLoginReceived event) {
    // Carries @Subscribe so the event bus delivers EventLoginReceived here; the body only forwards
    // to MainActivity.
    super.onLoginSuccess(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventSurveySelected, @see onSurveySelected(EventSurveySelected event)
   * 
   * @param event
   *     , of type EventSurveySelected.class.
   */
  @Subscribe
  @Override
  public void onSurveySelected(EventSurveySelected event) {
    super.onSurveySelected(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventSurveyPreview, @see onSurveyPreview(EventSurveyPreview event)
   * 
   * @param event
   *     , of type EventSurveyPreview.class.
   */
  @Subscribe
  @Override
  public void onSurveyPreview(EventSurveyPreview event) {
    super.onSurveyPreview(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventHangup, @see onHangUp(EventHangup event)
   * 
   * @param event
   *     , of type EventHangup.class.
   */
  @Subscribe
  @Override
  public void onHangUp(EventHangup event) {
    // Handles EventHangup posted on the bus, for example by PredictiveService.hangUpResponse.
    super.onHangUp(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventUseApp, @see onUseApp(EventUseApp event)
   * 
   * @param event
   *     , of type EventUseApp.class.
   */
  @Subscribe
  @Override
  public void onUseApp(EventUseApp event) {
    super.onUseApp(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventMobileCall, @see onMobileCall(EventMobileCall event)
   * 
   * @param event
   *     , of type EventMobileCall.class.
   */
  @Subscribe
  @Override
  public void onMobileCall(EventMobileCall event) {
    // Bus delivery of EventMobileCall, forwarded unchanged.
    super.onMobileCall(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventUsePhone, @see onUsePhone(EventUsePhone event)
   * 
   * @param event
   *     , of type EventUsePhone.class.
   */
  @SuppressLint("WrongConstant")
  @Subscribe
  @Override
  public void onUsePhone(EventUsePhone event) {
    // The SuppressLint annotation only silences a lint check and has no runtime effect.
    super.onUsePhone(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventConnectCall, @see onConnectCall(EventConnectCall event)
   * 
   * @param event
   *     , of type EventConnectCall.class.
   */
  @Subscribe
  @Override
  public void onConnectCall(EventConnectCall event) {
    super.onConnectCall(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventDirectDialSignalR, @see getAgentSignalKickoff(EventDirectDialSignalR event)
   * 
   * @param event
   *     , of type EventDirectDialSignalR.class.
   */
  @Subscribe
  @Override
  public void getAgentSignalKickoff(EventDirectDialSignalR event) {
    // Subscriber for EventDirectDialSignalR, despite the getter-style name.
    super.getAgentSignalKickoff(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventTakeCall, @see onTakeCall(EventTakeCall event)
   * 
   * @param event
   *     , of type EventTakeCall.class.
   */
  @Subscribe
  @Override
  public void onTakeCall(EventTakeCall event) {
    super.onTakeCall(event);
  }

  /**
   * Overrides injection in subclasses, mapped to Otto Event EventStopHub, @see onHubStop(EventStopHub event)
   * 
   * @param event
   *     , of type EventStopHub.class.
   */
  @Subscribe
  @Override
  public void onHubStop(EventStopHub event) {
    // Handles EventStopHub by forwarding to MainActivity.
    super.onHubStop(event);
  }

  /**
   * Builds an Intent targeting MainActivity_ and starts it from either a Context or a support
   * Fragment.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

    /**
     * Set only by the Fragment constructor; when present, results go to the fragment.
     */
    private Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MainActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's host activity as the context, so the fragment must be attached when
      // the builder is made.
      super(fragment.getActivity(), MainActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Choice of starter: a fragment receives the result in its own onActivityResult; an Activity
      // context uses ActivityCompat with lastOptions; any other Context falls back to
      // startActivity, which drops requestCode so no result comes back.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent);
        }
      }
      // Returned in every branch so callers can chain follow-up steps such as transitions.
      return new PostActivityStarter(context);
    }

  }

}
