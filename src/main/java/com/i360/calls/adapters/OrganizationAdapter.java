/*
 * Backs a list of child organizations, building an OrganizationItemView for each row and reusing
 * recycled ones. The list is held by reference, so changes to it show once the adapter is
 * notified.
 */
package com.i360.calls.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.i360.calls.application.PDApplication;
import com.i360.calls.response.ChildOrg;
import com.i360.calls.views.OrganizationItemView;
import com.i360.calls.views.OrganizationItemView_;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * List adapter showing one OrganizationItemView per child organization. setOrgs must be called
 * before the list asks for its count or items.
 */
@EBean
public class OrganizationAdapter extends BaseAdapter {
    @RootContext
    Context context;
    @App
    PDApplication app;
    /**
     * Stays null until setOrgs runs; getCount reads it directly.
     */
    ArrayList<ChildOrg> orgs;

    @Override
    public int getCount() {
        return orgs.size();
    }

    @Override
    public ChildOrg getItem(int position) {
        return orgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrganizationItemView row;
        // A recycled row always came from this adapter, so the cast holds, and bind replaces its
        // previous organization.
        if (convertView == null) {
            row = OrganizationItemView_.build(context);
        } else {
            row = (OrganizationItemView) convertView;
        }

        row.bind(getItem(position));

        return row;
    }

    public void setOrgs(ArrayList<ChildOrg> orgs) {
        this.orgs = orgs;
    }
}
