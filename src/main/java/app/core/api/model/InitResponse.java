/*
 * Keys of the init response JSON, in the array form that containsKeys takes.
 */
package app.core.api.model;

public final class InitResponse {

    public static final String[] JSON_KEYS = {"ok", "recordingAllowed"};
}
