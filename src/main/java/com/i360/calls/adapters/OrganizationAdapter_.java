/*
 * getInstance_ builds an adapter whose constructor keeps the context and then copies it into the
 * inherited context field, with app taken from the application singleton; rebind runs that same
 * copy with a new context.
 */
package com.i360.calls.adapters;

import android.content.Context;

import com.i360.calls.application.PDApplication_;

/**
 * Fills app and context for OrganizationAdapter. Each getInstance_ call returns a new adapter.
 */
public final class OrganizationAdapter_ extends OrganizationAdapter {

    private Context savedContext;

    private OrganizationAdapter_(Context context) {
        savedContext = context;
        init_();
    }

    public static OrganizationAdapter_ getInstance_(Context context) {
        return new OrganizationAdapter_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
        context = savedContext;
    }

    /**
     * Reruns init_, so app is fetched again along with the new context.
     */
    public void rebind(Context context) {
        savedContext = context;
        init_();
    }

}
