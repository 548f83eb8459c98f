/*
 * Wires up MultiAnswerView. The constructor injects the application and the event bus, then runs
 * onAfterInject, and build inflates multi_answer_row into the view. Inflating notifies
 * onViewChanged, which finds tvAnswer and rlAnswerRow and routes row clicks to clickAnswerRow.
 * Instances made with build are ready for bindMulti, while views from the bare constructor stay
 * uninflated until onFinishInflate runs.
 */
package com.i360.calls.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication_;
import com.i360.calls.events.PDEventBus_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MultiAnswerView_
    extends MultiAnswerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated only once, even if onFinishInflate is called again after
     * build has called it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MultiAnswerView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly, because a view created in code is never inflated from XML
     * and would otherwise have no child views.
     */
    public static MultiAnswerView build(Context context) {
        MultiAnswerView_ instance = new MultiAnswerView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.multi_answer_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while registering, so that its own inflation reaches
        // onViewChanged. The previous notifier is then restored so other views are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.app = PDApplication_.getInstance();
        this.bus = PDEventBus_.getInstance_(getContext());
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Rebinds the fields to the children just inflated. If the layout has no rlAnswerRow, no
        // click listener is set and the row ignores taps.
        this.tvAnswer = ((TextView) hasViews.internalFindViewById(R.id.tvAnswer));
        this.rlAnswerRow = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlAnswerRow));
        if (this.rlAnswerRow != null) {
            this.rlAnswerRow.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {

                    MultiAnswerView_.this.clickAnswerRow();

                }

            });
        }
    }

}
