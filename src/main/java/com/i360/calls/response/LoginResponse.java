/*
 * Holds a status type, a level and a text with a LoginPayload object; LoginResponseFailed shares
 * the first three fields but uses a different payload type.
 */
package com.i360.calls.response;

import com.i360.calls.models.LoginPayload;

public class LoginResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  LoginPayload Payload;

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

  public LoginPayload getPayload()
  {
    return Payload;
  }
}
