/*
 * Wraps a single userMessage string, which is read through the only getter.
 */
package com.i360.calls.response;

public class ForgotPasswordResponse
{
  String userMessage;

  public String getUserMessage()
  {
    return userMessage;
  }
}
