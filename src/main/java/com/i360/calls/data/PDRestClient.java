/*
 * REST contract for the calling app, built from the Android Annotations Spring annotations. Its
 * implementation backs each method with a RestTemplate using form, Gson and byte-array converters,
 * and HTTPLoggingInterceptor logs every call. Methods marked RequiresHeader send a header that
 * must first be set through RestClientHeaders. The Mobile API paths use "Auth-Token", the Org
 * paths use "Authorization", and a few endpoints send neither. The root URL can be replaced with
 * setRootUrl, so one instance may be pointed at different hosts between calls.
 */
package com.i360.calls.data;

import com.i360.calls.activities.menuactivities.ActionModel;
import com.i360.calls.activities.menuactivities.SummaryModel;
import com.i360.calls.models.AddAsVolunteerModel;
import com.i360.calls.models.ForgotPasswordModel;
import com.i360.calls.models.RecordResponse;
import com.i360.calls.response.AddAllPlaylistsResponse;
import com.i360.calls.response.AddAsVolunteerResponse;
import com.i360.calls.response.ChildNewTokenResponse;
import com.i360.calls.response.DynamicGreetingFullModel;
import com.i360.calls.response.ForgotPasswordResponse;
import com.i360.calls.response.GenericResponse;
import com.i360.calls.response.GetAgentResponse;
import com.i360.calls.response.GetAllPlaylistResponse;
import com.i360.calls.response.GetCallTokenResponse;
import com.i360.calls.response.GetChildOrgResponse;
import com.i360.calls.response.GetSurveyResponse;
import com.i360.calls.response.JoinSurveyResponse;
import com.i360.calls.response.LoggerConfigResponse;
import com.i360.calls.response.LoginResponseOld;
import com.i360.calls.response.RecordResponsesResponse;
import com.i360.calls.response.SurveyInfoResponse;
import com.i360.calls.response.TakeCallResponse;
import com.i360.calls.response.TermsResponse;
import com.i360.calls.response.dashboardprofile.AuthResponse;
import com.i360.calls.response.dashboardprofile.PutCredentialRequest;
import com.i360.calls.response.dashboardprofile.PutCredentialsResponse;
import com.i360.calls.response.dashboardprofile.RankResponse;
import com.i360.calls.response.dashboardprofile.VolunteerContactDetails;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Put;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestClientHeaders;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

@Accept("application/json")
@Rest(rootUrl = "https://service.example",converters = {FormHttpMessageConverter.class,
        GsonHttpMessageConverter.class, ByteArrayHttpMessageConverter.class},
        interceptors = {HTTPLoggingInterceptor.class})

public interface PDRestClient extends RestClientHeaders, RestClientErrorHandling,
        RestClientRootUrl {
    //region Mobile API

    //region account

    @Post("/api/Mobile/HangUp")
    @RequiresHeader("Auth-Token")
    GenericResponse hangUp();

    //endregion

    //region dashboard

    @Get("/api/Mobile/Surveys")
    @RequiresHeader("Auth-Token")
    GetSurveyResponse getSurveyList();

    // No auth header; the id is substituted into the query string, so the survey id is sent as
    // plain text in the URL.
    @Get("/api/Mobile/GetSurveyInformation?surveyId={surveyid}")
    SurveyInfoResponse getSurveyInfo(@Path String surveyid);

    // A LinkedMultiValueMap body is written by FormHttpMessageConverter as a form-encoded body,
    // which is also why FirebaseLogging records its field names.
    @Post("/api/Mobile/JoinSurvey")
    @RequiresHeader("Auth-Token")
    JoinSurveyResponse doJoinSurvey(@Body LinkedMultiValueMap<String, String> request);

    // Unlike the /api/Mobile paths, this one has no leading slash, so how it joins the root URL
    // depends on that URL's trailing separator.
    @Post("api/userpermissions/AcceptTerms")
    @RequiresHeader("Auth-Token")
    TermsResponse acceptTerms();

    @Post("api/userpermissions/HaveTermsBeenAccepted")
    @RequiresHeader("Auth-Token")
    TermsResponse haveTermsBeenAccepted();

    //endregion

    //region call

    @Post("/api/Mobile/SetSelfDial")
    @RequiresHeader("Auth-Token")
    GenericResponse setSelfDial();

    // The dialing endpoints take no body; the Auth-Token header is their only input.
    @Post("/api/Mobile/DialDedicatedNumber")
    @RequiresHeader("Auth-Token")
    GenericResponse dialDedicatedNumber();

    @Post("/api/Mobile/SetDedicatedWebDial")
    @RequiresHeader("Auth-Token")
    GenericResponse setDedicatedWebDial();

    @Post("/api/Mobile/GetAgent")
    @RequiresHeader("Auth-Token")
    GetAgentResponse getAgent();


    @Post("/api/Mobile/TakeCall")
    @RequiresHeader("Auth-Token")
    TakeCallResponse takeCall();

    @Post("/api/Mobile/NumberDialed")
    @RequiresHeader("Auth-Token")
    GenericResponse numberDialed();

    @Post("/api/Mobile/Dequeue")
    @RequiresHeader("Auth-Token")
    GenericResponse doDequeue();

    //endregion

    //region contact

    @Post("/api/Mobile/RecordResponse")
    @RequiresHeader("Auth-Token")
    RecordResponsesResponse recordResponse(@Body RecordResponse request);

    //endregion

    @Post("/api/Mobile/v2/GetCallToken")
    @RequiresHeader("Auth-Token")
    GetCallTokenResponse getCallToken();

    //endregion



    @Get("/Surveys/{surveyId}/Scripts")
    @RequiresHeader("Auth-Token")
    DynamicGreetingFullModel getDynamicScriptData(@Path String surveyId);

    // Both client-org calls use the relative, slash-less path form and the Auth-Token scheme.
    @Get("volunteers/currentlyloggedin/volunteer/clientorgs")
    @RequiresHeader("Auth-Token")
    GetChildOrgResponse getChildOrganizations();

    // orgID is passed as a string and substituted as the path segment.
    @Get("volunteers/currentlyloggedin/volunteer/clientorgs/{orgID}/newtoken")
    @RequiresHeader("Auth-Token")
    ChildNewTokenResponse getChildOrgNewToken(@Path String orgID);

    // The model is serialized to JSON by the Gson converter, and SurveyId fills the path segment.
    @Post("/Surveys/{SurveyId}/Volunteers")
    @RequiresHeader("Auth-Token")
    AddAsVolunteerResponse addContactAsVolunteer(@Path long SurveyId, @Body AddAsVolunteerModel request);

    // The Org endpoints need the "Authorization" header instead of "Auth-Token", so a caller must
    // set that header separately.
    @Get("Org/{orgId}/Volunteers/{volunteerId}")
    @RequiresHeader("Authorization")
    VolunteerContactDetails getVolunteerContactDetails(@Path long orgId, @Path long volunteerId);

    // Returned as arrays, so the response must be a JSON array that Gson maps element by element.
    @Get("Org/{orgId}/Volunteers/{volunteerId}/actions")
    @RequiresHeader("Authorization")
    ActionModel[] getVolunteerActions(@Path long orgId, @Path long volunteerId);

    @Get("Org/{orgId}/Volunteers/{volunteerId}/actionSummaries")
    @RequiresHeader("Authorization")
    SummaryModel[] getVolunteerSummary(@Path long orgId, @Path long volunteerId);



    // Ranks for the whole organization; getRankPerVolunteer below narrows them to one volunteer.
    @Get("Org/{orgId}/orgRank")
    @RequiresHeader("Authorization")
    RankResponse[] getRankPerOrganization(@Path long orgId);

    @Get("Org/{orgId}/Volunteers/{volunteerId}/orgRank")
    @RequiresHeader("Authorization")
    RankResponse[]  getRankPerVolunteer(@Path long orgId, @Path long volunteerId);

    // PUT with a JSON body built from the credential request; both ids are substituted into the
    // path.
    @Put("Org/{orgId}/Volunteers/{volunteerId}/Credentials")
    @RequiresHeader("Authorization")
    PutCredentialsResponse putVolunteerCredentials(@Path long orgId,
                                       @Path long volunteerId,
                                       @Body PutCredentialRequest putCredentialRequest);

    // An empty path posts to the root URL itself, so the root URL must point at the auth endpoint
    // before this call. The form body means only its field names reach analytics.
    @Post("")
    @RequiresHeader("Authorization")
    AuthResponse newAuth(@Body LinkedMultiValueMap<String, String> loginRequest);

    // Reads logger settings under the Authorization scheme.
    @Get("/applications/i360Call/loggerConfigDetails")
    @RequiresHeader("Authorization")
    LoggerConfigResponse getLoggerConfig();

    // Sent without any auth header, as are getAllPlaylists and doLogin.
    @Post("/Volunteers/AccountRecovery")
    ForgotPasswordResponse forgotPassword(@Body ForgotPasswordModel model);

    @Post("/api/playlistresource/allplaylists")
    GetAllPlaylistResponse getAllPlaylists();

    // The playlist id is substituted into the path; the add and remove calls share one response
    // type.
    @Post("/api/playlist/setPlaylistForSession/{playlistid}")
    @RequiresHeader("Auth-Token")
    AddAllPlaylistsResponse addPlaylistToSession(@Path String playlistid);

    @Post("/api/playlist/removePlaylistFromSession/{playlistid}")
    @RequiresHeader("Auth-Token")
    AddAllPlaylistsResponse removePlaylistFromSession(@Path String playlistid);

    // Form-encoded login with no auth header; its field names, not their values, go to analytics.
    @Post("/Login/Handler/login")
    LoginResponseOld doLogin(@Body LinkedMultiValueMap<String, String> loginRequest);

    // Replaces the root URL for every later call on this instance.
    @Override
    void setRootUrl(String rootUrl);
    // Lets callers swap or adjust the underlying template, such as its request factory or
    // interceptors.
    void setRestTemplate(RestTemplate restTemplate);
    RestTemplate getRestTemplate();

}
