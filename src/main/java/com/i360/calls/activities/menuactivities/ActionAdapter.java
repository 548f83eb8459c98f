/*
 * Backs a list view with ActionModel items, each shown as an ActionRow built through ActionRow_
 * and reused when the list hands back a recycled view.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.i360.calls.application.PDApplication;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ActionAdapter extends BaseAdapter {
    @RootContext
    Context context;
    @App
    PDApplication app;
    /**
     * Must be set with setActionList before the adapter is attached, because getCount and getItem
     * dereference it.
     */
    ArrayList<ActionModel> actionList;
    String TAG = getClass().getSimpleName();

    @Override
    public int getCount() {
        return actionList.size();
    }

    @Override
    public ActionModel getItem(int position) {
        return actionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActionRow row;
        // A null convertView gets a new, already inflated row; otherwise the recycled view is cast
        // to ActionRow and rebound, which assumes this list only recycles rows made here.
        if (convertView == null) {
            row = ActionRow_.build(context);
        } else {
            row = (ActionRow) convertView;
        }

        row.bind(getItem(position));

        return row;
    }

    public void setActionList(ArrayList<ActionModel> actionList) {
        // Keeps the caller's list itself, so later changes to it show on the next getView.
        this.actionList = actionList;
    }


}
