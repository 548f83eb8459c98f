/*
 * Holds a status type, a level and a text wrapping a ChildOrgPayload, which in turn holds the
 * ChildOrg array and a volunteer id.
 */
package com.i360.calls.response;

public class GetChildOrgResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  ChildOrgPayload Payload;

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

  public ChildOrgPayload getPayload()
  {
    return Payload;
  }
}
