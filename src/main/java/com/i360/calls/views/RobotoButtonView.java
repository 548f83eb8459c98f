/*
 * Button using the regular Roboto weight. Each constructor sets the typeface from the app's
 * assets, so every way of creating the button looks the same.
 */
package com.i360.calls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Custom Button
 */
public class RobotoButtonView extends AppCompatButton {
    public RobotoButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public RobotoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public RobotoButtonView(Context context){
        super(context);
        setType(context);
    }

    /**
     * Uses the regular weight, not the bold one. createFromAsset throws if
     * fonts/Roboto-Regular.ttf is not packaged.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf"));
    }
}
