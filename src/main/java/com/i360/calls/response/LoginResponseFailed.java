/*
 * Has the same status type, level and text fields as LoginResponse, but its Payload is a
 * LoginResponseFailedPayload carrying an event id and message details.
 */
package com.i360.calls.response;

public class LoginResponseFailed
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  LoginResponseFailedPayload Payload;

  public LoginResponseFailedPayload getPayload()
  {
    return Payload;
  }

  public int getResponseStatusType()
  {
    return ResponseStatusType;
  }

  public int getResponseLevel()
  {
    return responseLevel;
  }

  public String getResponseText()
  {
    return responseText;
  }
}
