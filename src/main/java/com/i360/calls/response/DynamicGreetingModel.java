/*
 * Mutable record of a greeting, a farewell and two long ids, one for a survey script and one for
 * its starting question; each field has a plain getter and setter with no checks.
 */
package com.i360.calls.response;

public class DynamicGreetingModel
{
  String Greeting;
  String Farewell;
  /**
   * Both ids are primitive longs, so they read 0 when never set, not null.
   */
  long SurveyScriptId;
  long StartingQuestionId;

  public String getGreeting()
  {
    return Greeting;
  }

  public void setGreeting(String greeting)
  {
    Greeting = greeting;
  }

  public String getFarewell()
  {
    return Farewell;
  }

  public void setFarewell(String farewell)
  {
    Farewell = farewell;
  }

  public long getSurveyScriptId()
  {
    return SurveyScriptId;
  }

  public void setSurveyScriptId(long surveyScriptId)
  {
    SurveyScriptId = surveyScriptId;
  }

  public long getStartingQuestionId()
  {
    return StartingQuestionId;
  }

  public void setStartingQuestionId(long startingQuestionId)
  {
    StartingQuestionId = startingQuestionId;
  }
}
