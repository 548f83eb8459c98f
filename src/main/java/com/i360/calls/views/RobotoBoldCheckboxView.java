/*
 * Checkbox with the same setup as the bold button: each of its constructors applies the Roboto
 * Bold typeface from the assets folder.
 */
package com.i360.calls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Custom CheckBox
 */
public class RobotoBoldCheckboxView extends AppCompatCheckBox {
    public RobotoBoldCheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public RobotoBoldCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public RobotoBoldCheckboxView(Context context){
        super(context);
        setType(context);
    }

    /**
     * The font path is relative to the assets folder. If the file is absent, createFromAsset
     * throws during construction.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf"));
    }
}
