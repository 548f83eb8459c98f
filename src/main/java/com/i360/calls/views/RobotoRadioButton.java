/*
 * Radio button that sets the Roboto Bold typeface from assets in each constructor, matching the
 * other bold widgets.
 */
package com.i360.calls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RobotoRadioButton extends AppCompatRadioButton {
    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public RobotoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public RobotoRadioButton(Context context){
        super(context);
        setType(context);
    }

    /**
     * Shares the bold asset with the other bold views. A missing file makes createFromAsset throw
     * during construction.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf"));
    }

}
