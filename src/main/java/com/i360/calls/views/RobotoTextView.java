/*
 * Text view that applies the regular-weight Roboto font from assets in each constructor, for XML
 * and code alike.
 */
package com.i360.calls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RobotoTextView extends AppCompatTextView {
    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public RobotoTextView(Context context){
        super(context);
        setType(context);
    }

    /**
     * Loads fonts/Roboto-Regular.ttf. If that asset is absent, createFromAsset throws while the
     * view is built.
     */
    private void setType(Context context) {
        setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf"));
    }




}
