/*
 * Shows the terms-and-conditions layout as a dialog that cannot be cancelled and whose only action
 * closes it. onAttach keeps the application context used to get the inflater. onCreateDialog hides
 * the agree text, relabels the agree button as a white Close button and sets the title. onResume
 * then sizes the window to the screen width less 100 pixels on a transparent background.
 */
package com.i360.calls.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.i360.calls.R;

public class TermsAndConditionsDialog extends DialogFragment {

    private Context appContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateDialog runs after attachment and needs a context to obtain
        // the LayoutInflater.
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_terms_and_conditions, null);

        final Button btnAgree = view.findViewById(R.id.btnAgree);

        final TextView tvAgree = view.findViewById(R.id.tvAgree);
        tvAgree.setVisibility(View.GONE);
        btnAgree.setText("Close");
        btnAgree.setTextColor(getResources().getColor(R.color.white));
        
        String title=getResources().getString(R.string.termsMenuItem);
        final TextView dialogTitle = view.findViewById(R.id.tvDialogTitle);
        dialogTitle.setText(title);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // setCancelable(false) stops back presses and outside taps from closing it, so the Close
        // button's dismiss is the only way out.
        return new AlertDialog.Builder(getActivity()).setView(view)
                .setCancelable(false).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // remove space by set left and right margin
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        // For example, a 1080-pixel-wide display gives a 980-pixel-wide dialog, with the height
        // following the content.
        getDialog().getWindow().setLayout(screenWidth - 100, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
