/*
 * Contract for handling a non-predictive call response in one step.
 */
package com.i360.calls.application.mainactivity;

public interface NonPredictiveServiceInterface {
    void nonPredictiveResponse();
}
