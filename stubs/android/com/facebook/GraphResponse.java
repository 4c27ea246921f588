package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK: a Graph answer, its JSON object or null after an error. */
public final class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
