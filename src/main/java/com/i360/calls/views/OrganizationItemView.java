/*
 * Shows a child organization's name in one row. tvOrgName is filled in by OrganizationItemView_,
 * so bind works only after the layout has been inflated, for example on an instance from build.
 */
package com.i360.calls.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i360.calls.R;
import com.i360.calls.response.ChildOrg;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.org_row_item)
public class OrganizationItemView extends LinearLayout {

    @ViewById
    TextView tvOrgName;

    public OrganizationItemView(Context context) {
        super(context);

    }

    public void bind(ChildOrg org) {
        // Sets whatever getClientOrgName returns, with no fallback for a missing name.
        tvOrgName.setText(org.getClientOrgName());

    }
}
