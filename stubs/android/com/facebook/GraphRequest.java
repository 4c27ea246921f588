/*
 * Builds the me query from parameters and token, fetches it on a new thread, posts the callback to
 * the main looper; unlike the Facebook SDK, executeAsync returns no GraphRequestAsyncTask and
 * failures give a null object without error details.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK: the Graph "me" request, sent with the token to graph.facebook.com
 * on a background thread; the callback runs on the main thread with the answer's JSON object, or
 * with null when the Graph answers an error.
 */
public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Thread(() -> {
            GraphResponse response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response.getJSONObject(), response));
        }).start();
    }

    private GraphResponse execute() {
        Uri.Builder uri = Uri.parse("https://graph.facebook.com/v10.0/me").buildUpon();
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, parameters.getString(key));
        }
        uri.appendQueryParameter("access_token", token.getToken());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new GraphResponse(null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new GraphResponse(new JSONObject(body.toString(StandardCharsets.UTF_8.name())));
        } catch (Exception e) {
            return new GraphResponse(null);
        }
    }
}
