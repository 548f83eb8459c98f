/*
 * Handles exceptions raised by the REST client by only logging their message at verbose level
 * under RESTCLIENT_ERROR; it does not rethrow them itself.
 */
package com.i360.calls.data;

import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;

@EBean
public class PDRestErrorHandler implements RestErrorHandler {

    private final static String TAG = "RESTCLIENT_ERROR";

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        Log.v(TAG, "Rest Error => " + e.getMessage());
    }
}
