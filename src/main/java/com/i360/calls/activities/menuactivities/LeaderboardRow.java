/*
 * Row view showing one RankResponse entry: rank, name, action count and location. Each constructor
 * reads the volunteer ID from the application once, so bind can label the row for that volunteer
 * "YOU - " instead of showing a name. The four TextViews are assigned from outside after
 * inflation, so bind may only be called once they are set.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.i360.calls.R;
import com.i360.calls.application.PDApplication;
import com.i360.calls.response.dashboardprofile.RankResponse;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.leaderboard_row)
public class LeaderboardRow extends ConstraintLayout {

    @ViewById
    TextView rankCircle, tvName, tvActions, tvAddress;

    long volID;

    PDApplication app;

    public LeaderboardRow(Context context) {
        super(context);
        // This cast requires the context's application to be a PDApplication.
        app = (PDApplication) context.getApplicationContext();
        volID = app.getVolunteerID();
    }

    public LeaderboardRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (PDApplication) context.getApplicationContext();
        volID = app.getVolunteerID();
    }

    public LeaderboardRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        app = (PDApplication) context.getApplicationContext();
        volID = app.getVolunteerID();
    }

    public void bind(RankResponse rank) {
        // An org rank of 3, for example, shows as "#3".
        rankCircle.setText("#" + rank.getOrgRank());
        // Example: if the application reports volunteer 42 and this rank's volunteer ID is 42, the
        // name reads "YOU - "; any other ID shows the first and last name followed by " - ".
        if(rank.getVolunteerId() == volID) {
            tvName.setText("YOU - ");
        }
        else {
            tvName.setText(rank.getFirstAndLast() + " - ");
        }
        tvActions.setText(rank.getTotalActions()+"");
        tvAddress.setText(rank.getCityState());
    }
}
