/*
 * Intercepts every call of the REST client that registers it. It sends a Firebase request event
 * before executing and a response event afterwards. It then writes a logcat summary of method,
 * URI, header names, body sizes, status and response headers. The response body is read fully into
 * a string, and an anonymous ClientHttpResponse wraps the original so the converters downstream
 * can still read the body.
 */
package com.i360.calls.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.androidannotations.annotations.EBean;
import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean
class HTTPLoggingInterceptor implements ClientHttpRequestInterceptor {

    public static String TAG = "HTTP_LOG";

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {



        // Logged before execution, so a request whose execution throws still has its request
        // event, but no response event.
        FirebaseLogging.LogApiRequest(request, body);

        final ClientHttpResponse response = execution.execute(request, body);

        String[] path = request.getURI().getPath().split("/");
        // Same last-segment naming as LogApiRequest but without the numeric-id fallback:
        // "/Surveys/12" is logged as "response_12".
        String responseType = path[path.length-1];

        FirebaseLogging.LogApiResponse(responseType, response.getStatusText());

        Log.d(TAG, ">>> REQUEST <<<");
        Log.d(TAG, request.getMethod() + "\t " + request.getURI());
        // Only header names and body sizes are logged, since they may carry tokens or credentials
        Log.d(TAG, "" + request.getHeaders().keySet());
        Log.d(TAG,  body.length + " bytes");

        // The body stream can only be read once, so it is buffered and replayed below
        final String bodyText = IOUtils.toString(response.getBody());

        Log.d(TAG, ">>> RESPONSE <<<");
        Log.d(TAG, response.getStatusCode() + " " + response.getStatusText());
        Log.d(TAG, "" + response.getHeaders());
        Log.d(TAG, bodyText.length() + " chars");
        Log.d(TAG, "====================");

        // Status, headers and close all delegate to the original response; closing the wrapper
        // closes it.
        return new ClientHttpResponse() {

            @Override
            public HttpStatus getStatusCode() throws IOException {
                return response.getStatusCode();
            }

            @Override
            public int getRawStatusCode() throws IOException {
                return response.getRawStatusCode();
            }

            @Override
            public String getStatusText() throws IOException {
                return response.getStatusText();
            }

            @Override
            public void close() {
                response.close();
            }

            @Override
            public InputStream getBody() throws IOException {
                // A new stream is built on each call, so the body can be read more than once.
                return IOUtils.toInputStream(bodyText);
            }

            @Override
            public HttpHeaders getHeaders() {
                return response.getHeaders();
            }
        };
    }
}
