/*
 * Carries no fields, so an instance conveys only its type.
 */
package com.i360.calls.events;

public class EventConnectCall {

}
