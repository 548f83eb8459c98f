/*
 * Mutable counterpart of the status type, level and text responses: each field has a getter and a
 * setter, and Payload holds an array of DynamicGreetingModel entries.
 */
package com.i360.calls.response;

public class DynamicGreetingFullModel
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  DynamicGreetingModel[] Payload;

  public int getResponseStatusType()
  {
    return ResponseStatusType;
  }

  public void setResponseStatusType(int responseStatusType)
  {
    ResponseStatusType = responseStatusType;
  }

  public int getResponseLevel()
  {
    return responseLevel;
  }

  public void setResponseLevel(int responseLevel)
  {
    this.responseLevel = responseLevel;
  }

  public String getResponseText()
  {
    return responseText;
  }

  public void setResponseText(String responseText)
  {
    this.responseText = responseText;
  }

  public DynamicGreetingModel[] getPayload()
  {
    return Payload;
  }

  /**
   * Stores the caller's array reference directly, so later changes to that array show through
   * getPayload.
   */
  public void setPayload(DynamicGreetingModel[] payload)
  {
    Payload = payload;
  }
}
