/*
 * Row view that inflates leaderboard_row into itself and binds its four TextViews. Each
 * constructor registers the row with its own notifier. onFinishInflate inflates the layout once
 * and fires that notifier, which calls onViewChanged to look up the views. The build methods call
 * onFinishInflate themselves because a row created in code is not inflated from XML. Without that
 * call the TextViews would stay null and bind would fail.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.i360.calls.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeaderboardRow_
    extends LeaderboardRow
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout from being inflated twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LeaderboardRow_(Context context) {
        super(context);
        init_();
    }

    public LeaderboardRow_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LeaderboardRow_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LeaderboardRow build(Context context) {
        LeaderboardRow_ instance = new LeaderboardRow_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout into this row, so the four TextViews become children that
            // findViewById can find.
            inflate(getContext(), R.layout.leaderboard_row, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs on every call, including calls where inflation was skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // The temporary swap makes registerOnViewChangedListener add this row to its own notifier.
        // Restoring the previous notifier keeps a notifier that an enclosing activity made current
        // unaffected by building rows.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    public static LeaderboardRow build(Context context, AttributeSet attrs) {
        LeaderboardRow_ instance = new LeaderboardRow_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LeaderboardRow build(Context context, AttributeSet attrs, int defStyle) {
        LeaderboardRow_ instance = new LeaderboardRow_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rankCircle = ((TextView) hasViews.internalFindViewById(R.id.rankCircle));
        tvName = ((TextView) hasViews.internalFindViewById(R.id.tvName));
        tvActions = ((TextView) hasViews.internalFindViewById(R.id.tvActions));
        // Called from onFinishInflate; each field is null if its id is missing from
        // leaderboard_row.
        tvAddress = ((TextView) hasViews.internalFindViewById(R.id.tvAddress));
    }

}
