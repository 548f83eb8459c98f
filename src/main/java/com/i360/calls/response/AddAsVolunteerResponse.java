/*
 * Has the same status type, level and text fields as the other responses here, plus an
 * AddAsVolunteerPayload whose getter returns null until a value is stored.
 */
package com.i360.calls.response;

public class AddAsVolunteerResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  AddAsVolunteerPayload Payload;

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

  public AddAsVolunteerPayload getPayload()
  {
    return Payload;
  }
}
