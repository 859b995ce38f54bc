package com.JalsaNo.SelfRegister;

import com.JalsaNo.Util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of the self-registration web service (an .asmx service). Each operation is sent to
 * "service URL/operation": the parameters as an HTML form, or, when a whole SOAP envelope is
 * given with {@link #AddStringParam(String)}, as a SOAP 1.2 body. The headers go as HTTP request
 * headers. The XML the service answers is kept until the next request or {@link #Cleanup()}.
 */
public class SRSoapClient {

    private static final String TAG = "PTT";

    /** Milliseconds allowed to open the connection. */
    static final int CONNECTION_TIMEOUT = 10 * 1000;
    /** Milliseconds allowed between two reads of the answer. */
    static final int SOCKET_TIMEOUT = 45 * 1000;

    public enum RequestMethod {
        GET, POST
    }

    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private final ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    private String stringParam = null;
    private String response = null;

    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Sets the whole body of the next POST, a SOAP 1.2 envelope; the form parameters are then
     * not sent.
     */
    public void AddStringParam(String body) {
        stringParam = body;
    }

    public void AddHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    public void AddHeaderIndex(String name, String value, int index) {
        headers.add(index, new BasicNameValuePair(name, value));
    }

    /**
     * Forgets the parameters, headers, body and answer of the previous request.
     */
    public void Cleanup() {
        params.clear();
        headers.clear();
        stringParam = null;
        response = null;
    }

    /**
     * Sends the request and keeps the answer's body. Throws when the service can't be reached or
     * answers with an HTTP error status.
     */
    public void Execute(String url, RequestMethod method) throws Exception {
        response = null;

        HttpUriRequest request;
        if (method == RequestMethod.GET) {
            request = getRequest(url);
        } else {
            HttpPost post = new HttpPost(url);
            addHeaders(post);
            if (stringParam != null) {
                StringEntity entity = new StringEntity(stringParam, "UTF-8");
                entity.setContentType("application/soap+xml; charset=utf-8");
                post.setEntity(entity);
            } else {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            request = post;
        }

        Log.v(TAG, getClass().getSimpleName() + " " + method + " " + url);

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
        try {
            HttpResponse httpResponse = client.execute(request);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            String body = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : "";

            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("HTTP " + responseCode + " "
                        + httpResponse.getStatusLine().getReasonPhrase() + " from " + url);
            }
            response = body;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * The answer's body of the last request, or null when it failed.
     */
    public String getResponse() {
        return response;
    }

    /**
     * A GET on url with the parameters in its query string and the headers added.
     */
    public HttpGet getRequest(String url) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair param : params) {
            query.append(query.length() == 0 ? "?" : "&")
                    .append(URLEncoder.encode(param.getName(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }

        HttpGet get = new HttpGet(url + query);
        addHeaders(get);
        return get;
    }

    private void addHeaders(HttpUriRequest request) {
        for (NameValuePair header : headers) {
            request.addHeader(header.getName(), header.getValue());
        }
    }
}
