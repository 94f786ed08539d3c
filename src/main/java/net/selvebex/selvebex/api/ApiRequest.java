package net.selvebex.selvebex.api;

import android.os.AsyncTask;

import net.selvebex.selvebex.auxiliary.DebugLog;
import net.selvebex.selvebex.auxiliary.KillswitchUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Sends a JSON request to uris[0]; any further URIs are ignored.
 * Method codes: 0 = POST, 1 = DELETE, 2 = GET, 3 = PUT. The body is sent on POST and PUT only.
 */
public class ApiRequest extends AsyncTask<String, Integer, String> {
    private JsonCallback callback;
    private CookieStore cookieStore;
    private int statusCode;
    private int method;
    private JSONObject json;

    private final String TAG = "ApiRequest";


    public ApiRequest(int method, JSONObject json, CookieStore store, JsonCallback c) {
        this.method = method;
        this.json = json;
        cookieStore = store;
        callback = c;
    }

    @Override
    protected String doInBackground(String... uris) {
        return sendRequest(uris);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    private HttpRequestBase createRequest(String uri) {
        switch (method) {
            case 0:
                return new HttpPost(uri);
            case 1:
                return new HttpDelete(uri);
            case 3:
                return new HttpPut(uri);
            default:
                return new HttpGet(uri);
        }
    }

    /**
     * Returns the raw body, or null on any exception, on cancellation or when there is no entity.
     */
    protected String sendRequest(String... uris) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpRequestBase request = createRequest(uris[0]);
        HttpResponse response;
        HttpEntity responseEntity;

        try {
            if (json != null && request instanceof HttpEntityEnclosingRequestBase) {
                ((HttpEntityEnclosingRequestBase) request).setEntity(
                        new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
            }

            // Store Cookies
            if (cookieStore != null) {
                ((DefaultHttpClient) httpclient).setCookieStore(cookieStore);
            }
            // A cancelled task never reaches onPostExecute, so the callback gets no onResponse.
            if (isCancelled()) return null;
            response = httpclient.execute(request);
            responseEntity = response.getEntity();

            if (isCancelled()) return null;

            DebugLog.logInfo(TAG, response.getStatusLine().getStatusCode() + " " + uris[0]);
            // The status is kept in a field so deliverResult can read it on the UI thread. It
            // stays 0 if execute throws.
            statusCode = response.getStatusLine().getStatusCode();

            if (responseEntity != null) {
                String jsonResult = NetworkUtils.readEntity(responseEntity);
                JSONObject jsonObj = NetworkUtils.parseJson(jsonResult);
                callback.onPartialResponse(jsonObj, statusCode);
                return jsonResult;
            }
        } catch (Exception e) {
            DebugLog.logInfo(TAG, e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * The body is parsed again here, separately from the background parse. A null result still
     * delivers the stored status with null json. A 503 goes to the killswitch instead.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        JSONObject jsonObj = NetworkUtils.parseJson(result);
        if (KillswitchUtils.handleKillswitch(statusCode, jsonObj)) return;
        callback.onResponse(jsonObj, statusCode);
    }
}
