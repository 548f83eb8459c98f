/*
 * List adapter that shows RankResponse entries as LeaderboardRow views. setRankList must be called
 * before the list asks for its count, because getCount reads rankList with no null check and the
 * field starts out null. A row is built with LeaderboardRow_.build when no view is given to
 * recycle, reused otherwise, and filled by bind each time.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.i360.calls.application.PDApplication;
import com.i360.calls.response.dashboardprofile.RankResponse;

import java.util.ArrayList;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LeaderboardAdapter extends BaseAdapter {
    String TAG = getClass().getSimpleName();

    @RootContext
    Context context;

    @App
    PDApplication app;

    ArrayList<RankResponse> rankList;

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public RankResponse getItem(int i) {
        return rankList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids move with the entries whenever the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LeaderboardRow row;
        if(convertView == null) {
            row = LeaderboardRow_.build(context);
        }
        else {
            // A recycled view is cast straight to LeaderboardRow, so this list must only hand back
            // rows that this adapter made.
            row = (LeaderboardRow) convertView;
        }
        row.bind(getItem(position));
        return row;
    }

    /**
     * Stores the list by reference without copying it, and does not notify observers itself.
     */
    public void setRankList(ArrayList<RankResponse> rankList){
        this.rankList = rankList;
    }
}
