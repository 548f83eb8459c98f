/*
 * Subclass of ToggleButtonsView that inflates the call_toggle_buttons_new layout into itself on
 * the first onFinishInflate. Each of the three constructors calls init_. The three build factories
 * mirror those constructors for views created in code. No listener is registered on the notifier,
 * so the notification after inflating looks up no views.
 */
package com.i360.calls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.i360.calls.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToggleButtonsView_ extends ToggleButtonsView implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToggleButtonsView_(Context context) {
        super(context);
        init_();
    }

    public ToggleButtonsView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToggleButtonsView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * A view created in code is never inflated from XML, so build triggers onFinishInflate itself
     * to load the layout.
     */
    public static ToggleButtonsView build(Context context) {
        ToggleButtonsView_ instance = new ToggleButtonsView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ToggleButtonsView build(Context context, AttributeSet attrs) {
        ToggleButtonsView_ instance = new ToggleButtonsView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ToggleButtonsView build(Context context, AttributeSet attrs, int defStyle) {
        ToggleButtonsView_ instance = new ToggleButtonsView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being added a second time if onFinishInflate is called
        // again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.call_toggle_buttons_new, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the notifier in and straight back out leaves the current notifier as it was,
        // since nothing is registered in between.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

}
