/*
 * Holds a response status type, a level, a text and a Payload object; the fields are
 * package-private and only have getters, so nothing in this class sets them.
 */
package com.i360.calls.response;

import com.i360.calls.models.Payload;

public class AddAllPlaylistsResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  Payload Payload;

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

  public Payload getPayload()
  {
    return Payload;
  }
}
