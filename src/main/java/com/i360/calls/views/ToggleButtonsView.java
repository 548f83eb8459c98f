/*
 * Container whose content comes entirely from the call_toggle_buttons_new layout named in the
 * annotation; it adds no fields or behaviour beyond the three standard view constructors.
 */
package com.i360.calls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.i360.calls.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.call_toggle_buttons_new)
public class ToggleButtonsView extends LinearLayout {

	public ToggleButtonsView(Context context) {
		super(context);

	}

	public ToggleButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
