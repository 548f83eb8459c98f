/*
 * Completes OrganizationItemView. build constructs the view and calls onFinishInflate, which
 * inflates org_row_item into it once. Inflating triggers onViewChanged, which fills tvOrgName.
 * This view has no injected beans or click handlers, so init_ only registers for that
 * notification.
 */
package com.i360.calls.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.i360.calls.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrganizationItemView_
    extends OrganizationItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice when onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OrganizationItemView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly, because a view created in code is never inflated from XML
     * and tvOrgName would stay null.
     */
    public static OrganizationItemView build(Context context) {
        OrganizationItemView_ instance = new OrganizationItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.org_row_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swaps in this view's notifier just while registering, then puts back the one that was active
     * before.
     */
    private void init_() {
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
        // The field stays null if the layout has no view with this id, and bind would then fail.
        this.tvOrgName = ((TextView) hasViews.internalFindViewById(R.id.tvOrgName));
    }

}
