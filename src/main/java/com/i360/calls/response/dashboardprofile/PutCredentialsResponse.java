/*
 * Carries one flag telling whether a notification was queued.
 */
package com.i360.calls.response.dashboardprofile;

public class PutCredentialsResponse {
    boolean notificationQueued;

    public boolean isNotificationQueued() {
        return notificationQueued;
    }
}
