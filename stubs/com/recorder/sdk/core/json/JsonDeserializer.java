// Stands in for the recording library's JSON deserialiser interface.
package com.recorder.sdk.core.json;

import org.json.JSONObject;

public interface JsonDeserializer<T> {
    T fromJson(JSONObject json);
}
