/*
 * Extends ActionRow to inflate its layout into itself once and bind the four text views. Each
 * constructor registers the row with its own notifier through init_. The build methods construct a
 * row and call onFinishInflate at once, because a view created in code is not finished by a layout
 * inflater. That call inflates the layout and fires the notifier, so onViewChanged assigns the
 * fields before bind can use them.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.i360.calls.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionRow_ extends ActionRow
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice when onFinishInflate is called both by build and by a layout
     * inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public ActionRow_(Context context) {
        super(context);
        init_();
    }

    public ActionRow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ActionRow_(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        init_();
    }

    public static ActionRow build(Context context) {
        ActionRow_ instance = new ActionRow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as the root adds the layout's children directly to this row.
            inflate(getContext(), R.layout.dashboard_action_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook runs on every call, even when inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this row's notifier only while registering, so the listener is added to it, and
        // then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a caller asking for the wrong view type fails with ClassCastException at
        // the assignment.
        return (T) findViewById(id);
    }

    public static ActionRow build(Context context, AttributeSet attrs) {
        ActionRow_ instance = new ActionRow_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ActionRow build(Context context, AttributeSet attrs, int defStyleRes) {
        ActionRow_ instance = new ActionRow_(context, attrs, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the four ids in the freshly inflated children; ids missing from the layout
        // leave their fields null.
        tvLeftDateMonth = hasViews.internalFindViewById(R.id.tvLeftDateMonth);
        tvLeftDateDay = hasViews.internalFindViewById(R.id.tvLeftDateDay);
        tvActionTitle = hasViews.internalFindViewById(R.id.tvActionTitle);
        tvActionSubTitle = hasViews.internalFindViewById(R.id.tvActionSubTitle);
    }
}
