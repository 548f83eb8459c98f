/*
 * Configures process-wide HTTPS and probes the service root before Spring builds requests through
 * the inherited SimpleClientHttpRequestFactory behaviour. The constructor parses the root URL and
 * builds an SSL context with a fresh SecureRandom. It installs that context's socket factory as
 * the default for every HttpsURLConnection. It then opens a connection to the root, wrapped by
 * Firebase Performance, and sets keep-alive and timeouts on it.
 */
package com.i360.calls.data;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

public class CustomHttpRequestFactory extends SimpleClientHttpRequestFactory {

    public CustomHttpRequestFactory(String rootUrlStr) {

        URL rootUrl = null;

        // On a parse failure the error is only printed and rootUrl stays null, so openConnection
        // below throws NullPointerException, which the IOException catch does not handle.
        try {
            rootUrl = new URL(rootUrlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Null trust managers fall back to the platform defaults, so server certificates are validated
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // This default applies to every HttpsURLConnection created afterwards in the process, not
        // only to those from this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

        HttpsURLConnection connection = null;
        try {
            // The cast requires an https root URL; an http URL yields ClassCastException.
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(rootUrl.openConnection());

            connection.setRequestProperty("Connection", "Keep-Alive");
            // 150 * 1000 = 150000 ms, so both the read and connect limits are 150 seconds.
            connection.setReadTimeout(150 * 1000);
            connection.setConnectTimeout(150 * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
