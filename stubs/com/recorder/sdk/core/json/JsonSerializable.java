// Stands in for the recording library's JSON serialisation interface.
package com.recorder.sdk.core.json;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}
