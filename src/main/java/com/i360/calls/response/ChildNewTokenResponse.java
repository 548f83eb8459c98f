/*
 * Holds a status type, a level and a text, plus a Payload that is a plain String rather than a
 * nested object; every getter is read-only.
 */
package com.i360.calls.response;

public class ChildNewTokenResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  String Payload;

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

  public String getPayload()
  {
    return Payload;
  }
}
