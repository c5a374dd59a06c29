// Stands in for the recording library's upload handler (a server API client). It keeps every
// payload on this machine: each upload becomes a JSON file in the folder given at construction.
package sdk.api.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.upload.payload.EventPayload;

public class UploadApiHandler {

    public final File outbox;

    public UploadApiHandler(File outbox) {
        this.outbox = outbox;
    }

    /**
     * Keeps the events with the record id, the folder (when the session is finished) and the
     * files they were read from.
     */
    public void upload(File folder, File[] files, EventPayload payload, boolean isRecording, String recordId) {
        try {
            JSONObject json = payload.toJson();
            json.put("recordId", recordId);
            json.put("recording", isRecording);
            if (folder != null) {
                json.put("folder", folder.getPath());
            }
            JSONArray fileNames = new JSONArray();
            if (files != null) {
                for (File file : files) {
                    fileNames.put(file.getPath());
                }
            }
            json.put("files", fileNames);
            save("events_" + recordId, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void uploadIdentify(JSONObject identify) {
        save("identify", identify);
    }

    private void save(String prefix, JSONObject json) {
        outbox.mkdirs();
        File file = new File(outbox, prefix + "_" + System.nanoTime() + ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
