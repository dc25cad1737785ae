/*
 * Runs one blocking HTTP GET or POST with Apache HttpClient and returns the body as a string, also
 * keeping it in lastResponseBody. A fresh client is built per call and its connection manager is
 * shut down in finally, so no connection is shared between calls.
 */
package com.dranevia.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequester {

    /**
     * Every call overwrites this, and an IOException sets it to null, so it never keeps a body
     * from an earlier request after a failure.
     */
    public String lastResponseBody = null;

    public HttpRequester() {
    }

    public String request(String url, String method) {
        return executeRequest(url, method, null);
    }

    /**
     * params must be a list of name/value pairs. POST sends them as a form-encoded body; GET
     * appends them as a query, so a=1 and b=x y give ?a=1&b=x+y.
     */
    public String executeRequest(String url, String method, List params) {
        AbstractHttpClient client = new DefaultHttpClient();
        try {
            //--Execute the request
            HttpResponse response = null;
            if (method.equalsIgnoreCase("POST")) {
                HttpPost post = new HttpPost(url);
                if (params != null) {
                    post.setEntity(new UrlEncodedFormEntity(params));
                }
                response = client.execute(post);
            } else if (method.equalsIgnoreCase("GET")) {
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);
                response = client.execute(httpGet);
            }

            //--Get response
            HttpEntity responseEntity = response.getEntity();
            lastResponseBody = EntityUtils.toString(responseEntity);
        } catch (IOException e) {
            e.printStackTrace();
            lastResponseBody = null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return lastResponseBody;
    }
}
