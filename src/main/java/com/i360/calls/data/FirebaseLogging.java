/*
 * Sends analytics events through one static FirebaseAnalytics handle, tagging each event with
 * survey, organization and volunteer ids held in static fields. The singleton instance exists only
 * to set that shared static state through setFirebaseAnalytics and setGlobals.
 * setFirebaseAnalytics must run before any Log method is called while logging is enabled, since
 * each one dereferences firebaseAnalytics. Every event bundle starts from InitWithGlobals. Request
 * events get url and form field names from getRequestBundle; HTTPLoggingInterceptor calls
 * LogApiRequest and LogApiResponse for each REST call.
 */
package com.i360.calls.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;

public class FirebaseLogging
{
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static FirebaseLogging mInstance = null;

    private FirebaseLogging() {
    }

    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Zero means unset: InitWithGlobals adds an id only when it is positive.
     */
    public static long surveyID = 0;
    public static long orgID = 0;
    public static long userID = 0;

    /**
     * Starts true, so events flow as soon as firebaseAnalytics is set; setGlobals and
     * SetLoggerEnabled both overwrite it.
     */
    public static boolean FIREBASE_ANALYTICS_ENABLED = true;

    public static FirebaseLogging getInstance() {
        if (mInstance == null)
            mInstance = new FirebaseLogging();

        return mInstance;
    }


    public void setFirebaseAnalytics(FirebaseAnalytics analytics){
        firebaseAnalytics = analytics;
    }

    /**
     * The ids stick to every later event until the next call replaces them.
     */
    public void setGlobals(long selectedSurveyID, long organizationID, long volunteerID, boolean loggingEnabled){
        surveyID = selectedSurveyID;
        orgID = organizationID;
        userID = volunteerID;
        FIREBASE_ANALYTICS_ENABLED = loggingEnabled;
    }

    /**
     * A click on "Save" is logged as event "btnClick_Save".
     */
    public static void LogClickEvent(String eventName){
        if (FIREBASE_ANALYTICS_ENABLED)
            firebaseAnalytics.logEvent("btnClick_" + eventName, InitWithGlobals());
    }

    public static void LogApiRequest(HttpRequest request, byte[] body){
        if(FIREBASE_ANALYTICS_ENABLED)
        {
            // The body bytes are decoded with the platform default charset.
            Bundle requestBundle = getRequestBundle(request, new String(body));

            // The event name comes from the last path segment: "/api/Mobile/GetAgent" gives
            // "request_GetAgent". "/Surveys/12" splits to "", "Surveys", "12", so the digit check
            // picks "Surveys".
            String[] path = request.getURI().getPath().split("/");
            String requestType = path[path.length-1];

            // A trailing numeric id is not a useful event name; use the segment before it
            if (TextUtils.isDigitsOnly(requestType)){
                requestType = path[path.length-2];
            }

            // With no positive ids and an empty body the bundle is empty, and no event is sent.
            if (requestBundle.size() > 0) {
                firebaseAnalytics.logEvent("request_" + requestType, requestBundle);
            }
        }
    }

    public static void LogSignalR(String connectionState){
        if(FIREBASE_ANALYTICS_ENABLED)
        {
            Bundle bundle = InitWithGlobals();
            bundle.putString("connectionState", connectionState);
            firebaseAnalytics.logEvent("signalR", bundle);
        }
    }

    /**
     * Unlike the other methods, the event name is used as given, with no prefix.
     */
    public static void LogTwilio(String eventName){
        if(FIREBASE_ANALYTICS_ENABLED){
            Bundle bundle = InitWithGlobals();
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public  static void LogTwilio(String eventName, String errorMessage){
        if(FIREBASE_ANALYTICS_ENABLED){
            Bundle bundle = InitWithGlobals();
            bundle.putString("errorMessage", errorMessage);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Event name is "response_" plus the caller's segment, with the status text as a parameter.
     */
    public static void LogApiResponse(String apiName, String status){
        if(FIREBASE_ANALYTICS_ENABLED){
            Bundle bundle = InitWithGlobals();
            bundle.putString("responseStatus", status);

            firebaseAnalytics.logEvent("response_" + apiName,bundle);
        }
    }



    public static Bundle getRequestBundle(HttpRequest request, String body)
    {
        Bundle bundle = InitWithGlobals();

        // An empty body gives only the id entries, without even the url.
        if ("".equals(body))
            return bundle;

        bundle.putString("url", request.getURI().toString());

        // Form-encoded body: each field name becomes a bundle entry without its value, since the
        // values may carry credentials or personal data; other bodies are not recorded
        if (!MediaType.APPLICATION_FORM_URLENCODED.includes(request.getHeaders().getContentType()))
            return bundle;
        // A body "user=a&&pin=1" yields keys "user" and "pin"; empty items are skipped. A repeated
        // field name overwrites its earlier entry, so it appears once.
        String[] bodyArray = body.split("&");
        for (String item : bodyArray) {

            if (!"".equals(item)) {
                String[] mapArray = item.split("=");
                if (mapArray != null && mapArray.length > 0) {
                    String key = mapArray[0];
                    bundle.putString(key, "");
                }
            }
        }
        return bundle;
    }

    /**
     * With surveyID 42, orgID 0 and userID 7 the bundle holds surveyID "42" and volunteerID "7" as
     * strings; orgID is left out.
     */
    public static Bundle InitWithGlobals()
    {
        Bundle bundle = new Bundle();
        if(surveyID > 0){
            bundle.putString("surveyID", Long.toString(surveyID));
        }
        if(orgID > 0){
            bundle.putString("orgID", Long.toString(orgID));
        }
        if(userID > 0){
            bundle.putString("volunteerID", Long.toString(userID));
        }
        return bundle;
    }

    public static void SetLoggerEnabled(boolean enabled)
    {
        FIREBASE_ANALYTICS_ENABLED = enabled;
    }
}
