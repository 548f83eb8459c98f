/*
 * Holds a status type, a level and a text, plus a Payload array of DynamicScriptObject; getPayload
 * returns that array itself, or null when no array was stored.
 */
package com.i360.calls.response;

public class DynamicScriptResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  DynamicScriptObject[] Payload;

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

  public DynamicScriptObject[] getPayload()
  {
    return Payload;
  }
}
