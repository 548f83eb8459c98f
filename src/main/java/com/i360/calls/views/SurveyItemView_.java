/*
 * Subclass of SurveyItemView that inflates the survey_row layout into itself and fills tvName and
 * tvDesc. The constructor registers the instance with its own notifier. The first onFinishInflate
 * inflates the layout and fires that notifier, which calls onViewChanged to look up the two text
 * views. bind therefore works only after that point.
 */
package com.i360.calls.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.i360.calls.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SurveyItemView_ extends SurveyItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SurveyItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view created in code is never inflated from XML, so build calls onFinishInflate itself;
     * otherwise the fields would stay null.
     */
    public static SurveyItemView build(Context context) {
        SurveyItemView_ instance = new SurveyItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.survey_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is swapped in only for the registration, then the previous one
        // is restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
        tvDesc = ((TextView) hasViews.internalFindViewById(R.id.tvDesc));
    }

}
