/*
 * Subclass that assigns app from PDApplication_ on construction and on rebind. getInstance_ builds
 * a new object on each call. rebind sets a context field that shadows the parent's final one, so
 * MyPhone keeps its original context.
 */
package com.i360.calls.models;

import android.annotation.SuppressLint;
import android.content.Context;

import com.i360.calls.application.PDApplication_;

@SuppressLint("WrongConstant")
public final class MyPhone_ extends MyPhone {
    private Context context;

    private MyPhone_(Context context) {
        super(context);
        this.context = context;
        init_();
    }

    public static MyPhone_ getInstance_(Context context) {
        return new MyPhone_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }
}
