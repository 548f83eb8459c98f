/*
 * Holds long TargetID and ContactID values, both 0 by default, along with a Token string and its
 * Value.
 */
package com.i360.calls.response;

public class PersonalizationPayload
{
  long TargetID;
  long ContactID;
  String Token;
  String Value;

  public long getTargetID()
  {
    return TargetID;
  }

  public long getContactID()
  {
    return ContactID;
  }

  public String getToken()
  {
    return Token;
  }

  public String getValue()
  {
    return Value;
  }
}
