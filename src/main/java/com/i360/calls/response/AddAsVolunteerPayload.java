/*
 * Carries a single integer ImportId, which is exposed read-only through its getter.
 */
package com.i360.calls.response;

public class AddAsVolunteerPayload
{
  int ImportId;

  public int getImportId()
  {
    return ImportId;
  }
}
