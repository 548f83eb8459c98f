/*
 * Shows one action as a row: the start month upper-cased, the start day, the title and the action
 * type as subtitle.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.i360.calls.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dashboard_action_row)
public class ActionRow extends ConstraintLayout {

    /**
     * These fields are filled by ActionRow_ after it inflates the layout, so they are null before
     * that.
     */
    @ViewById
    TextView tvLeftDateMonth;

    @ViewById
    TextView tvLeftDateDay;

    @ViewById
    TextView tvActionTitle;

    @ViewById
    TextView tvActionSubTitle;

    public ActionRow(Context context) {
        super(context);
    }

    public ActionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(ActionModel actionModel) {
        // getStartDate reparses the timestamp on each call, so it runs twice per bind; a null
        // month stays null instead of being upper-cased, and toUpperCase uses the default locale.
        String month = actionModel.getStartDate()[0];
        tvLeftDateMonth.setText(month != null ? month.toUpperCase() : null);
        tvLeftDateDay.setText(actionModel.getStartDate()[1]);
        tvActionTitle.setText(actionModel.getTitle());
        // The action type string is shown as the subtitle without any mapping.
        tvActionSubTitle.setText(actionModel.getActionType());
    }
}
