/*
 * Pairs an organisation name with its integer OrgId, and both are read-only.
 */
package com.i360.calls.response;

public class ChildOrg
{
  String ClientOrgName;
  int OrgId;

  public String getClientOrgName()
  {
    return ClientOrgName;
  }

  public int getOrgId()
  {
    return OrgId;
  }
}
