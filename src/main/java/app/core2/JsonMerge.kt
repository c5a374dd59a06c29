/*
 * Small org.json helpers that merge a list of objects into a new object, apply props to a copy of
 * an object, and log the key names of props. Neither merge nor update changes the objects passed
 * in.
 */
package app.core2

import org.json.JSONObject

/**
 * Merges the objects into one new object. A key found in several keeps the first object's value,
 * unless [overwrite] lets later objects replace it.
 */
fun List<JSONObject>.merge(overwrite: Boolean): JSONObject {
    val merged = JSONObject()
    for (json in this) {
        for (key in json.keys()) {
            // For example, merging {a:1} and then {a:2} gives a=1 without overwrite and a=2 with
            // it.
            if (overwrite || !merged.has(key)) {
                // Values are put as they are, so a nested object or array is shared with the input
                // object.
                merged.put(key, json.get(key))
            }
        }
    }
    return merged
}

/**
 * Logs the keys of a props object handed in by the app.
 */
fun monitorJSONModifications(json: JSONObject) {
    // Only the key names are logged, at DEBUG priority; values never reach the log.
    Logger.log(-1, "JSON", "props set: keys=[${json.keys().asSequence().joinToString()}]")
}

/**
 * A copy of this object (or a new one) updated with [props]. With [immutable], keys already
 * present keep their value.
 */
fun JSONObject?.update(props: JSONObject, immutable: Boolean): JSONObject {
    // Serializing and reparsing makes a deep copy, so nested values of the receiver are not shared
    // with the result.
    val result = if (this == null) JSONObject() else JSONObject(this.toString())
    for (key in props.keys()) {
        if (!immutable || !result.has(key)) {
            // Values from props are put as they are, so nested objects from props stay shared with
            // the result.
            result.put(key, props.get(key))
        }
    }
    return result
}
