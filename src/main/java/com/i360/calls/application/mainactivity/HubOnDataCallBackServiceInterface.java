/*
 * Contract for handling one call-status update, given the context, the call and the event bus.
 */
package com.i360.calls.application.mainactivity;

import android.content.Context;

import com.i360.calls.events.PDEventBus;
import com.i360.calls.models.ConnectedCall;

public interface HubOnDataCallBackServiceInterface {

    void regularCallBackService(Context context, ConnectedCall call, PDEventBus bus);

}
