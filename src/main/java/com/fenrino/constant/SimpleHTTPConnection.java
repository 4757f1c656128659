package com.fenrino.constant;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.InterruptedIOException;
import java.util.List;

/**
 * Blocking HTTP POST to the backend. Returns the reply body, or Constants.ConnectionTimeOut when
 * the server does not answer in time, or Constants.Error_SMTP on any other failure; never null.
 */
public class SimpleHTTPConnection {

    static final int TIMEOUT = 30000;

    /** Posts the fields form-encoded (UTF-8). */
    public static String sendByPOST(String url, List<? extends NameValuePair> params) {
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return sendByPOST(httpPost);
        } catch (Exception e) {
            Utils.SOP("sendByPOST " + e);
            return Constants.Error_SMTP;
        }
    }

    /** Sends a prepared request, e.g. a multipart upload. */
    public static String sendByPOST(HttpPost httpPost) {
        DefaultHttpClient client = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            client = new DefaultHttpClient(httpParams);
            HttpResponse response = client.execute(httpPost);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            return response.getStatusLine().getStatusCode() < 400 ? body : Constants.Error_SMTP;
        } catch (InterruptedIOException e) {
            return Constants.ConnectionTimeOut;
        } catch (Exception e) {
            Utils.SOP("sendByPOST " + e);
            return Constants.Error_SMTP;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
