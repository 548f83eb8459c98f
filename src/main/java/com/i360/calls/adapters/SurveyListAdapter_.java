/*
 * The private constructor stores the context and calls init_, which sets the inherited app from
 * the application singleton and context from that stored value. rebind reruns the same step for
 * another context.
 */
package com.i360.calls.adapters;

import android.content.Context;

import com.i360.calls.application.PDApplication_;

/**
 * Fills app and context for SurveyListAdapter. Each getInstance_ call returns a new adapter.
 */
public final class SurveyListAdapter_ extends SurveyListAdapter {

    private Context savedContext;

    private SurveyListAdapter_(Context context) {
        savedContext = context;
        init_();
    }

    public static SurveyListAdapter_ getInstance_(Context context) {
        return new SurveyListAdapter_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
        context = savedContext;
    }

    public void rebind(Context context) {
        savedContext = context;
        init_();
    }

}
