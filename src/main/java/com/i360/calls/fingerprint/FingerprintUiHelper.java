/*
 * Runs a fingerprint authentication session through FingerprintManager and mirrors its progress in
 * an icon and a text view, reporting the outcome to a Callback. startListening begins a session
 * with a fresh CancellationSignal, and stopListening cancels it. Help and failed-match messages
 * show a warning state that reverts to the hint after 1.6 s. Success shows a success state and
 * calls onAuthenticated after 0.5 s. Failed matches are counted in a field that startListening
 * does not reset, and the fifth one schedules onLockout.
 */
package com.i360.calls.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.i360.calls.R;

@TargetApi(23)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * ERROR_TIMEOUT_MILLIS is how long a warning stays before the hint returns;
     * SUCCESS_DELAY_MILLIS delays both onAuthenticated and onLockout.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 500;
    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private CancellationSignal mCancellationSignal;

    private boolean mSelfCancelled;
    Context context;

    /**
     * The constructor is package-private, so only code in this package can create a helper.
     */
    FingerprintUiHelper(FingerprintManager fingerprintManager,
                        ImageView icon, TextView errorTextView, Callback callback, Context context) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        this.context = context;
    }

    /**
     * Check if the device supports fingerprint authentication
     *
     * @return boolean indicating if fingerprint authentication currently supported
     */
    public boolean isFingerprintAuthAvailable() {
        // A null manager, missing hardware or no enrolled fingerprints each yield false;
        // startListening then returns without doing anything.
        return mFingerprintManager != null
                && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Start listening for a fingerprint and set up a {@link CancellationSignal}
     * for if we want to terminate the fingerprint event early before receiving an
     * authentication response
     *
     * @param cryptoObject built via {@link
     *                     android.security.keystore.KeyGenParameterSpec.Builder}
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Each session gets a new signal and mSelfCancelled is reset to false; stopListening later
        // cancels this signal.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    /**
     * Stops listening for a fingerprint event - canceling the cancellation signal.
     */
    public void stopListening() {
        // A call before startListening, or a repeated call, does nothing; nulling the field
        // afterwards keeps later calls as no-ops.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    /**
     * Counts unmatched fingerprints; only onAuthenticationFailed changes it, so the count carries
     * over between sessions.
     */
    int failed = 0;

    @Override
    public void onAuthenticationFailed() {
        showError(mIcon.getResources().getString(
                R.string.fingerprint_not_recognized));
        failed++;
        if (failed >= 3) {
            // count is the number of attempts left: failed 3 gives 2, 4 gives 1, and 5 gives 0,
            // which schedules onLockout; a sixth failure gives -1 and does not schedule it again.
            final int count = 5 - failed;
            // Lock out on the fifth failed attempt
            if (count == 0) {
                mIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onLockout();
                    }
                }, SUCCESS_DELAY_MILLIS);
            }

        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so the hint text cannot overwrite the success message during
        // the 500 ms delay.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Restores the hint color, the hint text and the default icon; showError posts it and
     * onAuthenticationSucceeded cancels it.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing before posting restarts the timer, so rapid errors keep the warning visible
        // until 1.6 s after the last one.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    public interface Callback {

        void onAuthenticated();

        void onLockout();
    }
}
