/*
 * Holds an error Message and its MessageDetail string, both read-only.
 */
package com.i360.calls.response;

public class JsonError
{
  String Message;
  String MessageDetail;

  public String getMessage()
  {
    return Message;
  }

  public String getMessageDetail()
  {
    return MessageDetail;
  }
}
