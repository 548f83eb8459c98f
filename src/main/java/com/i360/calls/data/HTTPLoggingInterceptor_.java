/*
 * Subclass that hands each caller a new interceptor bound to a Context; init_ is empty, so rebind
 * only replaces the stored context.
 */
package com.i360.calls.data;

import android.content.Context;

public final class HTTPLoggingInterceptor_
    extends HTTPLoggingInterceptor
{

    private Context context_;

    private HTTPLoggingInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static HTTPLoggingInterceptor_ getInstance_(Context context) {
        return new HTTPLoggingInterceptor_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
