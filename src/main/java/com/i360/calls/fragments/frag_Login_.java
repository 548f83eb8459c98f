/*
 * Subclass of frag_Login that injects its dependencies, binds its views and moves selected methods
 * onto the UI thread or a background thread. onCreate injects preferences, application, error
 * handler, event bus and REST client before the parent's onCreate, and registers this object with
 * its own view-change notifier. onCreateView inflates the login layout when the parent returns no
 * view. onViewCreated then fires the notifier, which looks up the views, attaches the two click
 * listeners and calls afterViews. The UI methods run directly on the main thread or are queued to
 * it, while doLogin, checkTerms and forgotPassword are handed to a background executor.
 */
package com.i360.calls.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.application.PDPreferences_;
import com.i360.calls.data.PDRestClient_;
import com.i360.calls.data.PDRestErrorHandler_;
import com.i360.calls.events.PDEventBus_;
import com.i360.calls.models.ForgotPasswordModel;
import com.i360.calls.response.ForgotPasswordResponse;
import com.i360.calls.response.LoginResponseOld;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class frag_Login_
        extends frag_Login
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier stays installed through init_ and super.onCreate, so
        // registerOnViewChangedListener inside init_ attaches to it; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so bus, restClient and the other injected fields are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because every lookup goes
        // through the stored root view.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // A view returned by the parent is kept; only a null result falls back to
        // R.layout.fragment_login, inflated without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent's teardown, the root and every bound view are cleared so no references
        // to the destroyed hierarchy remain; the next onViewCreated binds them again.
        super.onDestroyView();
        contentView_ = null;
        etUser = null;
        etPassword = null;
        btnLogin = null;
        cbRemember = null;
        cbFingerprintAuth = null;
        btnForgotPassword = null;
        rlParent = null;
        tvVersionName = null;
        ivLoginLogo = null;
        llCheckboxes = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is non-null here because init_ runs from onCreate; onAfterInject is called
        // only after every injected field is set.
        this.preferences = new PDPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PDApplication_.getInstance();
        restClientErrorHandler = PDRestErrorHandler_.getInstance_(getActivity());
        bus = PDEventBus_.getInstance_(getActivity());
        restClient = new PDRestClient_(getActivity());
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, so the view fields are bound
        // before afterViews runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; only the two buttons are
        // null-checked before listeners are attached.
        etUser = (EditText) hasViews.internalFindViewById(R.id.etUser);
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        btnLogin = (Button) hasViews.internalFindViewById(R.id.btnLogin);
        cbRemember = (CheckBox) hasViews.internalFindViewById(R.id.cbRemember);
        cbFingerprintAuth = (CheckBox) hasViews.internalFindViewById(R.id.cbFingerprintAuth);
        btnForgotPassword = (Button) hasViews.internalFindViewById(R.id.btnForgotPassword);
        rlParent = (RelativeLayout) hasViews.internalFindViewById(R.id.rlParent);
        tvVersionName = (TextView) hasViews.internalFindViewById(R.id.tvVersionName);
        ivLoginLogo = (ImageView) hasViews.internalFindViewById(R.id.ivLoginLogo);
        llCheckboxes = (RelativeLayout) hasViews.internalFindViewById(R.id.llCheckboxes);
        if (btnLogin != null) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag_Login_.this.clickLogin();
                }
            });
        }
        if (btnForgotPassword != null) {
            btnForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag_Login_.this.clickForgotPassword();
                }
            });
        }
        // afterViews runs last, after all lookups and listeners, so it can rely on the bound
        // fields.
        afterViews();
    }

    @Override
    void onDoLoginFailed(final String errorMessage) {
        // On the main thread the parent method runs at once; from any other thread it is queued to
        // the main thread with zero delay and the caller returns without waiting. goToSurveys,
        // forgotPasswordSuccess, forgotPasswordFailure, showSignalRError and onDoLoginSuccessOld
        // follow the same pattern.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onDoLoginFailed(errorMessage);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.onDoLoginFailed(errorMessage);
                }
            }, 0L);
        }
    }

    @Override
    public void doLogin(final String user, final String password) {
        // Queues the parent's doLogin on a background thread with zero delay and returns at once,
        // so the login work never runs on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    frag_Login_.super.doLogin(user, password);
                } catch (Throwable e) {
                    // Any Throwable from the parent method is passed to the default
                    // uncaught-exception handler instead of ending only the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void goToSurveys() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.goToSurveys();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.goToSurveys();
                }
            }, 0L);
        }
    }

    @Override
    void forgotPasswordSuccess(final ForgotPasswordResponse response) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.forgotPasswordSuccess(response);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.forgotPasswordSuccess(response);
                }
            }, 0L);
        }
    }

    @Override
    void forgotPasswordFailure() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.forgotPasswordFailure();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.forgotPasswordFailure();
                }
            }, 0L);
        }
    }

    @Override
    public void showSignalRError(final String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSignalRError(message);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.showSignalRError(message);
                }
            }, 0L);
        }
    }

    /**
     * The response and both credentials are final parameters, so a queued task sees the values
     * passed at call time.
     */
    @Override
    void onDoLoginSuccessOld(final LoginResponseOld response, final String passedUser, final String passedPassword) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onDoLoginSuccessOld(response, passedUser, passedPassword);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    frag_Login_.super.onDoLoginSuccessOld(response, passedUser, passedPassword);
                }
            }, 0L);
        }
    }

    @Override
    void checkTerms(final String authToken) {
        // Like doLogin, checkTerms returns immediately and the parent's work runs on a background
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    frag_Login_.super.checkTerms(authToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void forgotPassword(final ForgotPasswordModel model) {
        // forgotPassword likewise returns immediately and runs the parent's request on a
        // background thread with the given model.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    frag_Login_.super.forgotPassword(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * FragmentBuilder collects the arguments Bundle, and build creates the concrete frag_Login_
     * with it; builder() is the entry point.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, frag_Login> {

        @Override
        public frag_Login build() {
            frag_Login_ fragment_ = new frag_Login_();
            // Arguments are set on the new instance before it is returned, so the fragment has
            // them before it can be added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
