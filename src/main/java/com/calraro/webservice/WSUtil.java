/*
 * Sends POST requests through one OkHttpClient shared by all WSUtil instances and reads each whole
 * response body into a String.
 */
package com.calraro.webservice;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class WSUtil {

    /**
     * Static, so every instance reuses the same client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts body to url and returns the response body, whatever the HTTP status, or "" when the
     * call fails.
     */
    public String callServiceHttpPost(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            // execute blocks until the response arrives; string() reads the body fully and closes
            // it.
            return client.newCall(request).execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
