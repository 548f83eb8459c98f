/*
 * Creates Utils instances bound to a context: each getInstance_ call builds a new one, and
 * construction or rebind stores the context and refreshes the shared static app field.
 */
package com.i360.calls.application;

import android.content.Context;

public final class Utils_
        extends Utils {

    private Context context_;

    private Utils_(Context context) {
        context_ = context;
        init_();
    }

    public static Utils_ getInstance_(Context context) {
        return new Utils_(context);
    }

    private void init_() {
        app = PDApplication_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
