/*
 * Creates ActionAdapter instances with app taken from PDApplication_ and context set to the given
 * Context; rebind points an existing instance at another context.
 */
package com.i360.calls.activities.menuactivities;

import android.content.Context;

import com.i360.calls.application.PDApplication_;

public final class ActionAdapter_ extends ActionAdapter {

    private Context savedContext;

    private ActionAdapter_(Context context) {
        savedContext = context;
        init_();
    }

    public static ActionAdapter_ getInstance_(Context context) {
        return new ActionAdapter_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
        context = savedContext;
    }

    /**
     * Replaces the stored context and re-runs init_, which also reassigns app.
     */
    public void rebind(Context context) {
        savedContext = context;
        init_();
    }

}
