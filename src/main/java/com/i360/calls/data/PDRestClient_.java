/*
 * Implements PDRestClient as a thin layer over one Spring RestTemplate. Each interface method
 * builds its own request with a JSON Accept header, an optional token header copied from the
 * shared availableHeaders map, optional path or query variables and an optional body. It then
 * calls exchange against rootUrl plus a fixed path and returns the decoded body. The constructor
 * fixes the converter chain and adds one interceptor, so every call shares that setup. rootUrl and
 * the header map are read at call time, so setRootUrl and setHeader must run before the calls that
 * depend on them. A NestedRuntimeException either goes to the registered RestErrorHandler, after
 * which the method returns null, or propagates to the caller.
 */
package com.i360.calls.data;

import android.content.Context;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The class-level Accept value is repeated in each method, which puts application/json as the only
 * acceptable media type on the headers it builds itself.
 */
@Accept("application/json")
public final class PDRestClient_ implements PDRestClient {
    /**
     * Single template shared by every request method. setRestTemplate replaces it wholesale, so
     * the converters and interceptor installed by the constructor are gone unless the new template
     * carries its own.
     */
    private RestTemplate restTemplate;

    /**
     * Prefix joined to each endpoint path by plain String.concat, with no separator added. Paths
     * starting with '/' need a root without a trailing slash, while the Org/..., volunteers/...
     * and api/userpermissions/... paths take their separator from the root.
     */
    private String rootUrl;

    private HttpAuthentication authentication;

    private HashMap<String, String> availableCookies;

    /**
     * Header values keyed by name. The request methods read only the Auth-Token or the
     * Authorization entry from here, so other keys stored in this map are not sent by them.
     */
    private HashMap<String, String> availableHeaders;

    /**
     * When null, every request method rethrows the caught exception. When set, the handler
     * receives it and the method returns null instead, so callers must treat null as a handled
     * failure.
     */
    private RestErrorHandler restErrorHandler;

    {
        // The instance initializer runs before the constructor body, so the template and both maps
        // already exist when the constructor reconfigures the converters.
        restTemplate = new RestTemplate();
        availableCookies = new HashMap<String, String>();
        availableHeaders = new HashMap<String, String>();
        rootUrl = "https://pdd.example";
    }

    public PDRestClient_(Context context) {
        // Clearing first removes the template's default converters, leaving exactly form, Gson and
        // byte-array converters in this order. RestTemplate writes a body with the first converter
        // that accepts its type, so LinkedMultiValueMap bodies go out form-encoded. Model objects
        // such as RecordResponse fall through to Gson and are sent as JSON. Swapping the first two
        // would send the maps as JSON.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        // A fresh mutable list is installed before adding, so the add below does not depend on the
        // list the template held before. Every exchange through this template then passes through
        // the interceptor obtained from HTTPLoggingInterceptor_.getInstance_ with this Context.
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(HTTPLoggingInterceptor_.getInstance_(context));
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Replaces any earlier authentication object, including one made by setBearerAuth, so the last
     * of the three setters called wins.
     */
    public void setHttpBasicAuth(String username, String password) {
        this.authentication = new HttpBasicAuthentication(username, password);
    }

    /**
     * The token is captured by the anonymous class when this runs, so a new token needs another
     * call. For the token abc, getHeaderValue returns "Bearer abc".
     */
    public void setBearerAuth(final String token) {
        authentication = new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + token;
            }
        };
    }

    public void setAuthentication(HttpAuthentication authentication) {
        this.authentication = authentication;
    }

    public String getCookie(String cookieName) {
        return availableCookies.get(cookieName);
    }

    public String getHeader(String headerName) {
        return availableHeaders.get(headerName);
    }

    public void setCookie(String cookieName, String value) {
        availableCookies.put(cookieName, value);
    }

    /**
     * Storing a value under Auth-Token or Authorization supplies the token header that the request
     * methods copy in. Putting the same name again overwrites the earlier value.
     */
    public void setHeader(String headerName, String value) {
        availableHeaders.put(headerName, value);
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public GetSurveyResponse getSurveyList() {
        // GET /api/Mobile/Surveys with the Auth-Token header and no body. Gson decodes the JSON
        // reply into GetSurveyResponse.
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // The token is read from the map on each call, not at construction, so a value stored
            // by setHeader after login is used by every later call.
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HttpEntity<GetSurveyResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/Surveys"), HttpMethod.GET, requestEntity_, GetSurveyResponse.class);
            GetSurveyResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }

            // Returning null inside the catch acts the same as the trailing return null in the
            // other methods. It is reached only when a handler is set, because otherwise the throw
            // above ends the method.
            return null;
        }
    }

    @Override
    public SurveyInfoResponse getSurveyInfo(String surveyId) {
        // Unlike getSurveyList, this request carries no token header at all.
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);

            // The key must match the {surveyid} placeholder exactly, including case. RestTemplate
            // expands it into the query string, so the surveyId A1 yields
            // .../GetSurveyInformation?surveyId=A1.
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("surveyid", surveyId);

            HttpEntity<SurveyInfoResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/GetSurveyInformation?surveyId={surveyid}"), HttpMethod.GET, requestEntity_, SurveyInfoResponse.class, urlVariables_);
            SurveyInfoResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public DynamicGreetingFullModel getDynamicScriptData(String surveyId) {
        // GET with the Auth-Token header to a path outside /api/Mobile.
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);

            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();

            // The key surveyId fills the {surveyId} segment, so the surveyId 42 gives
            // /Surveys/42/Scripts after rootUrl.
            urlVariables_.put("surveyId", surveyId);

            HttpEntity<DynamicGreetingFullModel> responseEntity_ = restTemplate.exchange(rootUrl.concat("/Surveys/{surveyId}/Scripts"), HttpMethod.GET, requestEntity_, DynamicGreetingFullModel.class, urlVariables_);
            DynamicGreetingFullModel result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GetChildOrgResponse getChildOrganizations() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            // The path has no leading slash and is appended to rootUrl as is, so rootUrl must end
            // with '/' to keep the host and path apart.
            HttpEntity<GetChildOrgResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("volunteers/currentlyloggedin/volunteer/clientorgs"), HttpMethod.GET, requestEntity_, GetChildOrgResponse.class);
            GetChildOrgResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public ChildNewTokenResponse getChildOrgNewToken(String orgId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // The key orgID matches the {orgID} placeholder with that capitalisation. The orgId x7
            // yields .../clientorgs/x7/newtoken, again with no leading slash before volunteers.
            urlVariables_.put("orgID", orgId);
            HttpEntity<ChildNewTokenResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("volunteers/currentlyloggedin/volunteer/clientorgs/{orgID}/newtoken"), HttpMethod.GET, requestEntity_, ChildNewTokenResponse.class, urlVariables_);
            ChildNewTokenResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public VolunteerContactDetails getVolunteerContactDetails(long orgId, long volunteerId) {
        // This method and the other Org/... methods send the Authorization header from
        // availableHeaders instead of Auth-Token, so the map must hold that entry for them.
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // Both long ids are expanded into the path by placeholder name, not by the order of
            // the puts. For orgId 5 and volunteerId 9 the path becomes Org/5/Volunteers/9.
            urlVariables_.put("volunteerId", volunteerId);
            urlVariables_.put("orgId", orgId);
            HttpEntity<VolunteerContactDetails> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/Volunteers/{volunteerId}"), HttpMethod.GET, requestEntity_, VolunteerContactDetails.class, urlVariables_);
            VolunteerContactDetails result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }

        }
        return null;
    }

    @Override
    public SummaryModel[] getVolunteerSummary(long orgId, long volunteerId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("volunteerId", volunteerId);
            urlVariables_.put("orgId", orgId);
            // Asking for SummaryModel[].class lets Gson map a top-level JSON array. An empty JSON
            // array yields a zero-length array, not null.
            HttpEntity<SummaryModel[]> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/Volunteers/{volunteerId}/actionSummaries"), HttpMethod.GET, requestEntity_, SummaryModel[].class, urlVariables_);
            SummaryModel[] result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }

        }
        return null;
    }

    @Override
    public ActionModel[] getVolunteerActions(long orgId, long volunteerId) {
        // Same headers and path variables as getVolunteerSummary. Only the last path segment
        // differs.
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("volunteerId", volunteerId);
            urlVariables_.put("orgId", orgId);
            // Decodes a top-level JSON array into ActionModel[]; for orgId 5 and volunteerId 9 the
            // path is Org/5/Volunteers/9/actions.
            HttpEntity<ActionModel[]> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/Volunteers/{volunteerId}/actions"), HttpMethod.GET, requestEntity_, ActionModel[].class, urlVariables_);
            ActionModel[] result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public RankResponse[] getRankPerVolunteer(long orgId, long volunteerId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("volunteerId", volunteerId);
            urlVariables_.put("orgId", orgId);
            // Same Org/{orgId}/Volunteers/{volunteerId} prefix as the other per-volunteer calls,
            // ending in /orgRank. The array is decoded and returned as the server ordered it.
            HttpEntity<RankResponse[]> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/Volunteers/{volunteerId}/orgRank"), HttpMethod.GET, requestEntity_, RankResponse[].class, urlVariables_);
            RankResponse[] result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public RankResponse[] getRankPerOrganization(long orgId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // Only orgId is needed here, so the orgId 5 gives Org/5/orgRank. Both rank methods
            // share the RankResponse element type.
            urlVariables_.put("orgId", orgId);
            HttpEntity<RankResponse[]> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/orgRank"), HttpMethod.GET, requestEntity_, RankResponse[].class, urlVariables_);
            RankResponse[] result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public LoggerConfigResponse getLoggerConfig() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // Uses the Authorization header like the Org/... calls rather than Auth-Token.
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<Object> requestEntity_ = new HttpEntity<Object>(headers_);

            // Unlike the other Authorization-header calls, this path begins with '/', so it fits a
            // root without a trailing slash.
            HttpEntity<LoggerConfigResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/applications/i360Call/loggerConfigDetails"), HttpMethod.GET, requestEntity_, LoggerConfigResponse.class);
            LoggerConfigResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public LoginResponseOld doLogin(LinkedMultiValueMap<String, String> body) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // No token header is added. The login fields travel in body, which
            // FormHttpMessageConverter writes as form fields; a LinkedMultiValueMap key may carry
            // several values and each is sent.
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<LoginResponseOld> responseEntity_ = restTemplate.exchange(rootUrl.concat("/Login/Handler/login"), HttpMethod.POST, requestEntity_, LoginResponseOld.class);
            LoginResponseOld result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public JoinSurveyResponse doJoinSurvey(LinkedMultiValueMap<String, String> body) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            // Caller-built form fields are posted together with the Auth-Token header, combining
            // both ways this class passes data.
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<JoinSurveyResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/JoinSurvey"), HttpMethod.POST, requestEntity_, JoinSurveyResponse.class);
            JoinSurveyResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GetCallTokenResponse getCallToken() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            // An empty form map is still sent as the POST body, so the request goes through the
            // form converter with no fields. The Auth-Token header is the only caller-specific
            // data in the request.
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GetCallTokenResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/v2/GetCallToken"), HttpMethod.POST, requestEntity_, GetCallTokenResponse.class);
            GetCallTokenResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public TakeCallResponse takeCall() {
        try {
            // Same empty-form POST pattern as getCallToken, aimed at /api/Mobile/TakeCall.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<TakeCallResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/TakeCall"), HttpMethod.POST, requestEntity_, TakeCallResponse.class);
            TakeCallResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GetAgentResponse getAgent() {
        try {
            // Another empty-form POST with the Auth-Token header. The reply is decoded into
            // GetAgentResponse.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GetAgentResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/GetAgent"), HttpMethod.POST, requestEntity_, GetAgentResponse.class);
            GetAgentResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public RecordResponsesResponse recordResponse(RecordResponse body) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            // RecordResponse is not a multi-value map, so the form converter passes on it and Gson
            // writes it as a JSON request body.
            HttpEntity<RecordResponse> requestEntity_ = new HttpEntity<RecordResponse>(body, headers_);
            HttpEntity<RecordResponsesResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/RecordResponse"), HttpMethod.POST, requestEntity_, RecordResponsesResponse.class);
            RecordResponsesResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse hangUp() {
        try {
            // Empty-form POST to /api/Mobile/HangUp. The reply is read as GenericResponse, the
            // type shared with the other dial-control calls.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/HangUp"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse setSelfDial() {
        try {
            // Empty-form POST to /api/Mobile/SetSelfDial with the Auth-Token header.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/SetSelfDial"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse numberDialed() {
        try {
            // Empty-form POST to /api/Mobile/NumberDialed with the Auth-Token header.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/NumberDialed"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public ForgotPasswordResponse forgotPassword(ForgotPasswordModel req) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // The ForgotPasswordModel goes out as JSON through Gson, and no token header is set.
            // The call therefore does not depend on any value stored in availableHeaders.
            HttpEntity<ForgotPasswordModel> requestEntity_ = new HttpEntity<ForgotPasswordModel>(req, headers_);
            HttpEntity<ForgotPasswordResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/Volunteers/AccountRecovery"), HttpMethod.POST, requestEntity_, ForgotPasswordResponse.class);
            ForgotPasswordResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse doDequeue() {
        try {
            // Empty-form POST to /api/Mobile/Dequeue with the Auth-Token header.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/Dequeue"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GetAllPlaylistResponse getAllPlaylists() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // Posts an empty form without any token header, the only playlist call that sends
            // none.
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GetAllPlaylistResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/playlistresource/allplaylists"), HttpMethod.POST, requestEntity_, GetAllPlaylistResponse.class);
            GetAllPlaylistResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AddAllPlaylistsResponse removePlaylistFromSession(String playlistId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();

            // The key playlistid fills the last path segment, so the playlistId p3 gives
            // .../removePlaylistFromSession/p3.
            urlVariables_.put("playlistid", playlistId);
            HttpEntity<AddAllPlaylistsResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/playlist/removePlaylistFromSession/{playlistid}"), HttpMethod.POST, requestEntity_, AddAllPlaylistsResponse.class, urlVariables_);
            AddAllPlaylistsResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AddAllPlaylistsResponse addPlaylistToSession(String playlistId) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();

            // This method posts to setPlaylistForSession; the playlistId p3 gives
            // .../setPlaylistForSession/p3 with the same empty-form body.
            urlVariables_.put("playlistid", playlistId);
            HttpEntity<AddAllPlaylistsResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/playlist/setPlaylistForSession/{playlistid}"), HttpMethod.POST, requestEntity_, AddAllPlaylistsResponse.class, urlVariables_);
            AddAllPlaylistsResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public TermsResponse haveTermsBeenAccepted() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            // The path has no leading slash, so the separator must come from rootUrl, as with the
            // Org/... calls.
            HttpEntity<TermsResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("api/userpermissions/HaveTermsBeenAccepted"), HttpMethod.POST, requestEntity_, TermsResponse.class);
            TermsResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public TermsResponse acceptTerms() {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            // Same headers, empty body and path form as haveTermsBeenAccepted, ending in
            // AcceptTerms instead.
            HttpEntity<TermsResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("api/userpermissions/AcceptTerms"), HttpMethod.POST, requestEntity_, TermsResponse.class);
            TermsResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AddAsVolunteerResponse addContactAsVolunteer(long surveyId, AddAsVolunteerModel req) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));

            // The AddAsVolunteerModel goes out as a JSON body, alongside the Auth-Token header.
            HttpEntity<AddAsVolunteerModel> requestEntity_ = new HttpEntity<AddAsVolunteerModel>(req, headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            // The key SurveyId with a capital S matches {SurveyId}, so the surveyId 42 gives
            // /Surveys/42/Volunteers.
            urlVariables_.put("SurveyId", surveyId);
            HttpEntity<AddAsVolunteerResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/Surveys/{SurveyId}/Volunteers"), HttpMethod.POST, requestEntity_, AddAsVolunteerResponse.class, urlVariables_);
            AddAsVolunteerResponse result_ = responseEntity_.getBody();
            return result_;

        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public AuthResponse newAuth(LinkedMultiValueMap<String, String> body) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            // Sends the Authorization value from availableHeaders, which must be stored before the
            // call.
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            // Concatenating an empty string leaves rootUrl unchanged, so the form is posted to
            // rootUrl itself. rootUrl must point at the endpoint that issues AuthResponse before
            // this runs.
            HttpEntity<AuthResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat(""), HttpMethod.POST, requestEntity_, AuthResponse.class);
            AuthResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse setDedicatedWebDial() {
        try {
            // Empty-form POST to /api/Mobile/SetDedicatedWebDial with the Auth-Token header.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/SetDedicatedWebDial"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public GenericResponse dialDedicatedNumber() {
        try {
            // Empty-form POST to /api/Mobile/DialDedicatedNumber with the Auth-Token header.
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Auth-Token", availableHeaders.get("Auth-Token"));
            LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<String, String>();
            HttpEntity<LinkedMultiValueMap<String, String>> requestEntity_ = new HttpEntity<LinkedMultiValueMap<String, String>>(body, headers_);
            HttpEntity<GenericResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("/api/Mobile/DialDedicatedNumber"), HttpMethod.POST, requestEntity_, GenericResponse.class);
            GenericResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return null;
    }

    @Override
    public PutCredentialsResponse putVolunteerCredentials(long orgId, long volunteerId, PutCredentialRequest request) {
        try {
            HttpHeaders headers_ = new HttpHeaders();
            List<MediaType> acceptableMediaTypes_ = new ArrayList<MediaType>();
            acceptableMediaTypes_.add(MediaType.valueOf("application/json"));
            headers_.setAccept(acceptableMediaTypes_);
            headers_.set("Authorization", availableHeaders.get("Authorization"));
            // The PutCredentialRequest is written as JSON by Gson and sent with the Authorization
            // header.
            HttpEntity<PutCredentialRequest> requestEntity_ = new HttpEntity<PutCredentialRequest>(request, headers_);
            HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
            urlVariables_.put("volunteerId", volunteerId);
            urlVariables_.put("orgId", orgId);
            // The only PUT in the class. For orgId 5 and volunteerId 9 it targets
            // Org/5/Volunteers/9/Credentials after rootUrl.
            HttpEntity<PutCredentialsResponse> responseEntity_ = restTemplate.exchange(rootUrl.concat("Org/{orgId}/Volunteers/{volunteerId}/Credentials"), HttpMethod.PUT, requestEntity_, PutCredentialsResponse.class, urlVariables_);
            PutCredentialsResponse result_ = responseEntity_.getBody();
            return result_;
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }

        }
        return null;
    }
}
