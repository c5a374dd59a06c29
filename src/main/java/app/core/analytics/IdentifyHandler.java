/*
 * Reads the stored custom user id and optional props JSON from Preferences and uploads them
 * through UploadApiHandler. It sets IDENTIFY_ALREADY_DONE only after the upload call returns, and
 * does nothing when there is no user id.
 */
package app.core.analytics;

import org.json.JSONObject;

import app.core.di.ServiceLocator;
import app.core.util.Preferences;
import app.core2.ErrorLogger;

/**
 * Sends the stored user id and properties once, then marks the identity as sent.
 */
public final class IdentifyHandler {

    public void sendIdentify() {
        String userId = Preferences.getCustomUserId();
        if (userId == null) {
            return;
        }
        try {
            JSONObject identify = new JSONObject().put("userId", userId);
            String props = Preferences.getCustomUserProperties();
            if (props != null) {
                // Stored props that fail to parse throw here: nothing is uploaded, the error is
                // logged and the done flag stays unset.
                identify.put("props", new JSONObject(props));
            }
            ServiceLocator.instance.getUploadApiHandler().uploadIdentify(identify);
            Preferences.putBoolean(true, "IDENTIFY_ALREADY_DONE");
        } catch (Exception e) {
            ErrorLogger.logException(-1, "Identify", e);
        }
    }
}
