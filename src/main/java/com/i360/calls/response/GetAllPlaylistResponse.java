/*
 * Holds a status type, a level and a text, together with a Payload array of Playlist objects; all
 * four are read-only, and the getter returns the array without copying it.
 */
package com.i360.calls.response;

import com.i360.calls.models.Playlist;

public class GetAllPlaylistResponse
{
  int ResponseStatusType;
  int responseLevel;
  String responseText;
  Playlist[] Payload;

  public Playlist[] getPayload()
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
