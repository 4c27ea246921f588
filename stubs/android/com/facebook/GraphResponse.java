package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK: a Graph answer, its JSON object or its error text. */
public final class GraphResponse {
    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getError() {
        return error;
    }
}
