/*
 * Holds an integer EventId, a Message, a MessageKey and an array of org.json JSONObject
 * parameters; the array getter hands back the stored array itself.
 */
package com.i360.calls.response;

import org.json.JSONObject;

public class LoginResponseFailedPayload
{
  int EventId;
  String Message;
  String MessageKey;
  JSONObject[] ParametersCollection;

  public int getEventId()
  {
    return EventId;
  }

  public String getMessage()
  {
    return Message;
  }

  public String getMessageKey()
  {
    return MessageKey;
  }

  public JSONObject[] getParametersCollection()
  {
    return ParametersCollection;
  }

}
