/*
 * Holds a status type, a level and a text, with a boolean Payload that can be read and
 * overwritten.
 */
package com.i360.calls.response;

public class TermsResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  /**
   * Starts as true, so isPayload reports true until something stores false.
   */
  boolean Payload = true;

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

  public boolean isPayload()
  {
    return Payload;
  }

  public void setPayload(boolean payload)
  {
    Payload = payload;
  }
}
