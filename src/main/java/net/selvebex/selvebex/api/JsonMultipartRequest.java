/*
 * Posts a multipart body to a URL in the background and hands the JSON reply to a JsonCallback.
 * sendRequest runs off the main thread, reports the parsed body through onPartialResponse there
 * and returns the raw text. deliverResult then runs on the main thread through onPostExecute,
 * parses that text again and calls onResponse. The statusCode field carries the HTTP status from
 * the first step to the second.
 */
package net.selvebex.selvebex.api;

import android.os.AsyncTask;

import net.selvebex.selvebex.auxiliary.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JsonMultipartRequest extends AsyncTask<String, Integer, String> {
    private JsonCallback callback;
    private CookieStore cookieStore;
    /**
     * Stays 0 when the request fails before any response arrives, so onResponse then gets 0.
     */
    private int statusCode;
    private MultipartEntityBuilder entityBuilder;

    private final String TAG = "JSONMultipartRequest";


    public JsonMultipartRequest(MultipartEntityBuilder builder, CookieStore store, JsonCallback c) {
        cookieStore = store;
        callback = c;
        entityBuilder = builder;

    }

    @Override
    protected String doInBackground(String... uris) {
        return sendRequest(uris);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Only the first URI is used; any others are ignored.
     */
    protected String sendRequest(String... uris) {
        HttpClient httpclient = new DefaultHttpClient();
        @SuppressWarnings("deprecation")
        HttpPost httppost = new HttpPost(uris[0]);
        HttpResponse response;
        HttpEntity responseEntity;

        try {
            httppost.setEntity(entityBuilder.build());

            // Store Cookies
            if (cookieStore != null) {
                ((DefaultHttpClient) httpclient).setCookieStore(cookieStore);
            }
            // Cancelled tasks return null, and AsyncTask then calls onCancelled instead of
            // onPostExecute, so no callback fires.
            if (isCancelled()) return null;
            response = httpclient.execute(httppost);
            responseEntity = response.getEntity();

            if (isCancelled()) return null;

            DebugLog.logInfo(TAG, response.getStatusLine().getStatusCode() + "");
            DebugLog.logInfo(TAG, response.getStatusLine().getReasonPhrase());
            statusCode = response.getStatusLine().getStatusCode();

            if (responseEntity != null) {
                String jsonResult = NetworkUtils.readEntity(responseEntity);
                JSONObject jsonObj;
                if (jsonResult != null) {
                    jsonObj = NetworkUtils.parseJson(jsonResult);
                    // This runs on the background thread, so overrides of onPartialResponse must
                    // not touch views.
                    callback.onPartialResponse(jsonObj, statusCode);
                } else {
                    jsonObj = null;
                    callback.onPartialResponse(jsonObj, statusCode);
                }

                // The raw text is returned rather than the parsed object, so deliverResult parses
                // it a second time.
                return jsonResult;
            }
        } catch (Exception e) {
            DebugLog.logInfo(TAG, e.toString());
        } finally {
            // Runs on every path, including early returns and exceptions, releasing the client's
            // connections.
            httpclient.getConnectionManager().shutdown();
        }
        // Reached when an exception was caught or the response had no body.
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (result != null) {
            DebugLog.logInfo(TAG, result);
            JSONObject jsonObj;
            jsonObj = NetworkUtils.parseJson(result);
            callback.onResponse(jsonObj, statusCode);

        } else {
            // A null body still reaches onResponse with json null, so callers must handle null.
            callback.onResponse(null, statusCode);
        }
    }
}
