/*
 * Holds an integer level, the response text, a redirect URL and a SurveyFull object, all read-only
 * and without the status type used by the Payload-style responses.
 */
package com.i360.calls.response;

import com.i360.calls.models.SurveyFull;

public class SurveyInfoResponse
{
  int responseLevel;
  String responseText;
  String redirectURL;
  SurveyFull survey;

  public int getResponseLevel()
  {
    return responseLevel;
  }

  public String getResponseText()
  {
    return responseText;
  }

  public String getRedirectURL()
  {
    return redirectURL;
  }

  public SurveyFull getSurvey()
  {
    return survey;
  }
}
