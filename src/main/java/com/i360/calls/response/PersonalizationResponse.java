/*
 * Holds a status type, a level and a text, plus a Payload array of PersonalizationPayload entries,
 * each pairing a Token with a Value for a target and a contact.
 */
package com.i360.calls.response;

public class PersonalizationResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  PersonalizationPayload[] Payload;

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

  public PersonalizationPayload[] getPayload()
  {
    return Payload;
  }
}
