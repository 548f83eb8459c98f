/*
 * Describes a script by its long id, title, greeting, farewell and the long id of its starting
 * question; both ids read 0 when unset.
 */
package com.i360.calls.response;

public class SurveyInfoScript
{
  long id;
  String scriptTitle;
  String greeting;
  String farewell;
  long startingQuestionId;

  public long getId()
  {
    return id;
  }

  public String getScriptTitle()
  {
    return scriptTitle;
  }

  public String getGreeting()
  {
    return greeting;
  }

  public String getFarewell()
  {
    return farewell;
  }

  public long getStartingQuestionId()
  {
    return startingQuestionId;
  }
}
