/*
 * Read-only pair of greeting and farewell strings, both null until filled.
 */
package com.i360.calls.response;

public class DynamicScriptObject
{
  String Greeting;
  String Farewell;

  public String getGreeting()
  {
    return Greeting;
  }

  public String getFarewell()
  {
    return Farewell;
  }
}
