/*
 * Holds an array of ChildOrg entries and one VolunteerId; getClientOrgs returns the stored array
 * itself, not a copy.
 */
package com.i360.calls.response;

public class ChildOrgPayload
{
  ChildOrg[] ClientOrgs;
  int VolunteerId;

  public ChildOrg[] getClientOrgs()
  {
    return ClientOrgs;
  }

  public int getVolunteerId()
  {
    return VolunteerId;
  }
}
