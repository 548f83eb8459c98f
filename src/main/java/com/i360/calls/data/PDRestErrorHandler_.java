/*
 * Subclass whose factory method returns a new error handler bound to a Context on every call;
 * init_ is empty, so rebind only swaps the stored context.
 */
package com.i360.calls.data;

import android.content.Context;

public final class PDRestErrorHandler_
    extends PDRestErrorHandler
{

    private Context context_;

    private PDRestErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static PDRestErrorHandler_ getInstance_(Context context) {
        return new PDRestErrorHandler_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
