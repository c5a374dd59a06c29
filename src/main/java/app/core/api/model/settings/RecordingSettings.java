/*
 * Only the duration key names of recording settings JSON, kept for key checks.
 */
package app.core.api.model.settings;

public final class RecordingSettings {

    public static final String[] JSON_KEYS = {"maxRecordDuration", "maxSessionDuration"};
}
