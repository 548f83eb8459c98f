/*
 * Builds the fingerprint prompt view, wires its cancel button and creates a FingerprintUiHelper
 * bound to the icon and the status text. Listening follows the resume and pause cycle, so the
 * sensor is released whenever the dialog leaves the foreground. Each result first dismisses the
 * dialog and then is forwarded to the target fragment.
 */
package com.i360.calls.fingerprint;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i360.calls.R;

/**
 * Small dialog that listens for a fingerprint through FingerprintUiHelper while it is showing and
 * hands the result to its target fragment, which implements FingerprintUiHelper.Callback.
 */
public class FingerprintDialog extends DialogFragment implements FingerprintUiHelper.Callback {

    private FingerprintUiHelper fingerprintUiHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Fingerprint Login");
        View view = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        TextView tvStatus = view.findViewById(R.id.tvFingerprintStatus);
        tvStatus.setText(R.string.fingerprint_hint);
        view.findViewById(R.id.btnFingerprintCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, so the target fragment hears nothing and the login form
                // stays up for a typed password.
                dismiss();
            }
        });
        // The helper needs the inflated icon and status views, so it is built here, and onResume
        // relies on this having already run.
        fingerprintUiHelper = new FingerprintUiHelper(getActivity().getSystemService(FingerprintManager.class),
                view.findViewById(R.id.ivFingerprintIcon), tvStatus, this, getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        fingerprintUiHelper.startListening(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // The caller must set the target fragment before showing the dialog, and that fragment
        // must implement Callback; otherwise the cast throws ClassCastException, or the call on a
        // null target throws NullPointerException.
        dismiss();
        ((FingerprintUiHelper.Callback) getTargetFragment()).onAuthenticated();
    }

    @Override
    public void onLockout() {
        dismiss();
        ((FingerprintUiHelper.Callback) getTargetFragment()).onLockout();
    }
}
