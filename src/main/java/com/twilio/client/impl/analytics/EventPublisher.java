/*
 * Posts SDK events and metric samples as JSON to HTTP endpoints and reports failed responses to
 * registered listeners. The public publish and publishMetrics build an event, serialise it and
 * hand the string with its target URL to the private publish. That method picks a proxy when
 * Twilio.useHttpProxy is set, then starts an AsyncTask that POSTs the string with the current
 * token in an X-Twilio-Token header. Each listener is stored with a Handler on the adding thread's
 * looper or the main looper. A response other than 200 reaches every listener as an ErrorInfo
 * through that Handler.
 */
package com.twilio.client.impl.analytics;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.twilio.client.Twilio;
import com.twilio.client.impl.logging.Logger;
import com.twilio.client.impl.net.HttpHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A publisher that allows a user to push metrics and sdk events to an analytics end point
 */

@SuppressLint("NewApi")
public class EventPublisher {
    private static final Logger logger = Logger.getLogger(EventPublisher.class);

    private static final String TAG = EventPublisher.class.getSimpleName();

    /**
     * The capability token with the necessary grants/scopes
     */
    private String token;

    /**
     * Sent as the product name of every event and metric built here.
     */
    private String publisherName;

    /**
     * A map of listeners detailing the notifications they wish to receive; concurrent, since the
     * publish tasks read it off the thread that adds and removes listeners
     */
    private Map<EventPublisherListener, Handler> listenerMap = new ConcurrentHashMap<EventPublisherListener, Handler>();

    /**
     * Target of publish(level, ...); taken from Constants by the two-argument constructor or from
     * the "event-host" option.
     */
    private String twilioProdSdkiEventGatewayURL;

    /**
     * Target of publishMetrics; taken from Constants by the two-argument constructor or from the
     * "metrics-host" option.
     */
    private String twilioProdSdkiMetricsGatewayURL;

    /**
     * Holds only the most recently started task; each publish replaces it while earlier tasks keep
     * running.
     */
    private AsyncTask<Void, Void, Void> pushMetrics;

    /**
     * Constructor
     * @param token the capability token
     */
    public EventPublisher(String publisherName, String token)
    {
        // The token is checked first, so when both arguments are null the exception names the
        // token.
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }

        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }

        this.token = token;
        this.publisherName = publisherName;
        this.twilioProdSdkiMetricsGatewayURL = com.twilio.client.impl.Constants.getKeyKibanaMetricsHostUrl();
        this.twilioProdSdkiEventGatewayURL   = com.twilio.client.impl.Constants.getKeyKibanaEventGatewayHostUrl();
    }

    /**
     * Constructor
     * @param publisherName the product name
     * @param token the capability token
     * @param options options holding the event-host and metrics-host URLs
     */
    public EventPublisher(String publisherName, String token, HashMap<String, String> options)
    {
        if (token == null) {
            throw new NullPointerException("token must not be null.");
        }

        if (publisherName == null) {
            throw new NullPointerException("publisherName must not be null.");
        }
        
        if (options == null) {
            throw new NullPointerException("options must not be null.");
        }

        // Here the URLs come only from the map; no default from Constants is applied, so an absent
        // key leaves that URL null.
        this.token = token;
        this.publisherName = publisherName;

        //Check for event-host string in the map
        if (options.containsKey("event-host")) {
            this.twilioProdSdkiEventGatewayURL   = options.get("event-host");
        }

        //Check for metrics-host string in the map
        if (options.containsKey("metrics-host")) {
            this.twilioProdSdkiMetricsGatewayURL = options.get("metrics-host");
        }
    }

    /**
     * Add a listener to receive notifications about the request
     * @param listener the listener
     */
    public void addListener(EventPublisherListener listener)
    {
        // The Handler is created on the calling thread, so errors reach this listener on that
        // thread's looper; adding the same listener again replaces its Handler.
        Handler handler = setupListenerHandler();
        listenerMap.put(listener, handler);
    }

    /**
     * Remove a listener
     * @param listener the listener to remove
     */
    public void removeListener(EventPublisherListener listener)
    {
        if(listenerMap != null)
        {
            listenerMap.remove(listener);
        }
    }

    /**
     * Update the capability token
     * @param token the new token
     */
    public void updateCapabilityToken(String token)
    {
        // Background tasks read this field when they set the header, so a task that has not
        // reached that point yet sends the new token.
        this.token = token;
    }

    /**
     * Publish mertrics to the Analytics Metrics API
     * @param group the metric group (sdk)
     * @param name the metric name (i.e. sdk_edge / cloud)
     * @param samples the array of metric samples
     */
    public void publishMetrics(String group, String name, JSONArray samples) throws Exception
    {
        // The samples become the payload of an INFO-level metric event whose payload type is
        // application/json.
        MetricEvent metricEvent = new MetricEvent.Builder()
                .productName(publisherName)
                .eventName(name)
                .groupName(group)
                .level(Constants.SeverityLevel.INFO)
                .payLoadType("application/json")
                .payLoad(samples)
                .build();
        if (metricEvent != null) {
            publish(metricEvent.toJSONObject().toString(), twilioProdSdkiMetricsGatewayURL);
        }
    }

    /**
     * Publish an event to the Analytics Events API
     * @param level severity (info, debug, fatal)
     * @param group the event group (sdk / pstn / ...)
     * @param name the event name (i.e. call.connected)
     * @param payload the additional data (i.e. from account / to account)
     */
    public void publish(Constants.SeverityLevel level, String group, String name,
                        JSONObject payload
    ) throws Exception
    {
        // The payload type is fixed to application/json whatever the JSONObject holds, and the
        // result goes to the event URL.
        String eventPayLoad = new Event.Builder()
                .productName(publisherName)
                .eventName(name)
                .groupName(group)
                .level(level)
                .payLoadType("application/json")
                .payLoad(payload)
                .build()
                .toJSONObject()
                .toString();
        publish(eventPayLoad, twilioProdSdkiEventGatewayURL);
    }

    /**
     * Asynchronously publish to the Analytics Platform
     */
    private void publish(String eventData, String hostURL) {
        logger.d( "Start publishing events to : " + hostURL + "\n" + eventData );

        Proxy finalProxy = null;
        // Only the first proxy the default ProxySelector returns for the URL is used; an empty
        // list leaves the connection direct.
        if (Twilio.useHttpProxy) {
            List<Proxy> proxyList = ProxySelector.getDefault().select(URI.create(hostURL));
            if (proxyList.size() >= 1) {
                finalProxy = proxyList.get(0);
            }
        }

        // finalProxy is reassigned above, so it is copied into a final local that the anonymous
        // task can capture.
        final Proxy finalProxyCopy = finalProxy;
        // The whole request runs off the calling thread and the task returns null; outcomes
        // surface only through logging and listeners.
        pushMetrics = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Use HttpURLConnection if sdk version >= gingerbread
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    try {
                        URL url = new URL(hostURL);
                        HttpURLConnection httpUrlConnection;
                        if (finalProxyCopy != null) {
                            // FirebasePerfUrlConnection.instrument wraps the connection so
                            // Firebase Performance Monitoring records the request.
                            httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(finalProxyCopy));
                        } else {
                            httpUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                        }
                        httpUrlConnection.setDoOutput(true);
                        httpUrlConnection.setDoInput(true);
                        httpUrlConnection.setRequestProperty ("Content-Type", "application/json");
                        httpUrlConnection.setRequestProperty ("Accept", "application/json");
                        httpUrlConnection.setRequestProperty ("X-Twilio-Token", token);
                        httpUrlConnection.setRequestMethod( "POST" );

                        // Writing the body and then reading the response code sends the request;
                        // the writer uses the platform default charset.
                        OutputStreamWriter out = new OutputStreamWriter(httpUrlConnection.getOutputStream());
                        out.write(eventData);
                        out.flush();
                        out.close();

                        int responseCode = httpUrlConnection.getResponseCode();
                        String msg = httpUrlConnection.getResponseMessage();
                        // Only 200 counts as success; any other code, including other 2xx codes,
                        // is logged with the error body and passed to listeners.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // successful
                            logger.d("Response: " + responseCode + " - " + msg );
                        } else {
                            // error
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpUrlConnection.getErrorStream()));
                            String strCurrentLine;
                            StringBuilder error = new StringBuilder();
                            // readLine strips line endings, so each line gets a newline back
                            // before it is appended.
                            while ((strCurrentLine = br.readLine()) != null) {
                                error.append(strCurrentLine + "\n");
                            }
                            br.close();
                            logger.d("Response: " + responseCode + " - " + msg + "-" + error.toString());

                            // Notify listeners errors
                            notifyListeners(responseCode, msg);
                        }
                        httpUrlConnection.disconnect();
                    }
                    catch (Exception exception) {
                        // Any failure here, such as a malformed URL or an I/O error, is only
                        // logged; listeners are not told.
                        Log.e(TAG, " "+exception.toString());
                        logger.e(exception.toString());
                    }
                }
                else {
                    // Path for releases before Gingerbread; the proxy is set as the Apache
                    // client's default route.
                    HttpClient client = HttpHelper.getDefaultHttpClient();
                    if (finalProxyCopy != null) {
                       client.getParams().setParameter("http.route.default-proxy", finalProxyCopy);
                    }

                    HttpPost post = new HttpPost(hostURL);
                    post.addHeader("Content-Type", "application/json");
                    post.addHeader("X-Twilio-Token", token);
                    try {
                        StringEntity postData = new StringEntity(eventData);
                        post.setEntity(postData);
                        HttpResponse response = FirebasePerfHttpClient.execute(client, post);

                        BasicResponseHandler h = new BasicResponseHandler();
                        String body = h.handleResponse(response);

                        // handleResponse has already returned the body for codes below 300, so
                        // only 200 is a success; a code from 201 to 299 reaches listeners with the
                        // body as the message.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            logger.d("Response: " + response.getStatusLine()
                                            .getStatusCode() + " - " + body);
                        } else {
                            logger.d("Response: " + response.getStatusLine()
                                            .getStatusCode() + " - " + body);
                            notifyListeners(response.getStatusLine().getStatusCode(), body);
                        }
                    } catch (HttpResponseException ex) {
                        // The handler throws for a status of 300 or above, with the reason phrase
                        notifyListeners(ex.getStatusCode(), ex.getMessage());
                    } catch (Exception ex) {
                        // Failures other than an HTTP status, such as I/O errors, are only logged.
                        Log.e(TAG, ex.toString());
                    }
                }
                return null;
            }
        };

        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool executor
        // lets several publishes run at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            pushMetrics.execute();
        }
    }

    /**
     * Ensures the handler is ready and usable
     * @return the handler
     */
    private Handler setupListenerHandler()
    {
        Handler handler;
        Looper looper;
        // Prefers the calling thread's looper and falls back to the main looper; for example, a
        // listener added from a plain worker thread gets a main-thread Handler.
        if ((looper = Looper.myLooper()) != null) {
            handler = new Handler(looper);
        }
        else if ((looper = Looper.getMainLooper()) != null) {
            handler = new Handler(looper);
        }
        else {
            // Reached only when the calling thread has no looper and the main looper is absent.
            throw new IllegalArgumentException("EventPublisherListener must have a Looper.");
        }
        return handler;
    }

    /**
     * Dispatch errors to listeners
     */
    private void notifyListeners(final int errorCode, final String errorMessage){

        // Runs on the background task's thread; listeners added or removed during the loop do not
        // cause an exception but may or may not be included.
        for (Map.Entry<EventPublisherListener, Handler> entry : listenerMap.entrySet()) {

            final EventPublisherListener listener = entry.getKey();
            Handler handler = entry.getValue();

            if (handler != null) {
                // Posting means onError runs on the thread chosen when the listener was added, not
                // on the background thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(new ErrorInfo(errorCode, errorMessage));
                        }
                    }
                });
            }
        }

    }

    /**
     * The listener for the publisher
     */
    public interface EventPublisherListener
    {
        /**
         * Receives the HTTP status and the response message or body of a failed publish.
         */
        void onError(ErrorInfo errorInfo);
    }
}
