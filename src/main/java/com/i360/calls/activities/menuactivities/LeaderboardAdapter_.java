/*
 * Creates a LeaderboardAdapter and fills its context and app fields. Each getInstance_ call makes
 * a new adapter, and rebind swaps in a new context by running the same injection again.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;

import com.i360.calls.application.PDApplication_;

public final class LeaderboardAdapter_
    extends LeaderboardAdapter
{
    private Context context_;

    private LeaderboardAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static LeaderboardAdapter_ getInstance_(Context context) {
        return new LeaderboardAdapter_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
