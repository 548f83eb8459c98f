package com.i360.calls.response.dashboardprofile;

/**
 * An entry of a profile's or note's links; nothing reads its contents.
 */
public class Link {
}
