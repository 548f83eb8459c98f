/*
 * Button that sets the Roboto Bold font from the app's assets in each constructor. Instances built
 * from XML and instances built in code get the same typeface.
 */
package com.i360.calls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Custom Button
 */
public class RobotoBoldButtonView extends AppCompatButton {
    public RobotoBoldButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public RobotoBoldButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public RobotoBoldButtonView(Context context){
        super(context);
        setType(context);
    }

    /**
     * Typeface.createFromAsset throws if fonts/Roboto-Bold.ttf is missing from assets, so the
     * button cannot be built without it.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf"));
    }
}
