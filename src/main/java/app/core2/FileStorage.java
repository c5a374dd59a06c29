/*
 * Reads and writes the session-analytics files under the app's private files folder. The folder
 * helpers build paths under rootPath and create the folders only when asked. readText and
 * writeText move whole files as UTF-8 text, and readText gives null instead of throwing.
 * writeEvents stores a list of Event as one JSON array file, and readEvents joins every matching
 * file of a folder back into one list in sorted name order. deleteFiles removes a tree, deepest
 * entries first.
 */
package app.core2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import analytics.events.model.Event;

/**
 * Files of the session-analytics code: root/&lt;session&gt;/&lt;record&gt;/ holds a session's record
 * folders; root/stored/... keeps the copies written while caching.
 */
public final class FileStorage {

    /**
     * Resolved once, when the class loads, so AppContext must already hold the application context
     * the first time FileStorage is used.
     */
    public static final String rootPath = new File(AppContext.INSTANCE.getAppContext().getFilesDir(), "session_analytics").getPath();

    public static final class FolderSize {
        public static final String[] JSON_KEYS = {"size", "timestamp"};
    }

    public static File getSessionFolder(boolean create, boolean analytics, String sessionName) {
        return folder(create, new File(rootPath, sessionName));
    }

    public static File getSessionFolder(boolean create, boolean analytics, String sessionName, String recordNumber) {
        return folder(create, new File(new File(rootPath, sessionName), recordNumber));
    }

    public static File getStoredSessionFolder(boolean create, boolean analytics, String sessionName, String recordNumber) {
        return folder(create, new File(new File(new File(rootPath, "stored"), sessionName), recordNumber));
    }

    /**
     * The result of mkdirs is ignored, so the folder is returned whether or not it exists; with
     * create false the caller gets a path that may not exist yet.
     */
    private static File folder(boolean create, File folder) {
        if (create) {
            folder.mkdirs();
        }
        return folder;
    }

    public static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at open time, so a file that grows during
            // the read is cut at that length.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read can return fewer bytes than asked for, so the loop keeps filling the
            // rest of the buffer until it is full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank during the read
            // leaves no trailing zero bytes in the text.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure and a missing file both give null, so callers can't tell them apart.
            return null;
        }
    }

    public static void writeText(File file, String text) {
        // The parent folders are created first because FileOutputStream fails when the folder is
        // missing.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so each call replaces the whole content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, so the caller gets no signal and the file may be left
            // empty or partly written.
            ErrorLogger.logException(-1, "FileStorage", e);
        }
    }

    /**
     * A null array, which is what listFiles gives for a plain file or an unreadable folder, is
     * skipped.
     */
    public static void deleteFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete only removes a folder once it is
                // empty.
                deleteFiles(file.listFiles());
            }
            // A failed delete is ignored, so some entries may remain after the call.
            file.delete();
        }
    }

    public static void writeEvents(File file, List<Event> events) {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            // Each event is written by its own toJson, and the array keeps the list order.
            array.put(event.toJson());
        }
        writeText(file, array.toString());
    }

    /**
     * Events of every "_analytics_data" file in the folder, in file name order.
     */
    public static List<Event> readEvents(File folder) {
        List<Event> events = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null) {
            return events;
        }
        // Sorting by path makes the order independent of listFiles, whose order is unspecified.
        Arrays.sort(files);
        for (File file : files) {
            // Only names ending with the suffix are read; every other file in the folder is
            // skipped.
            if (!file.getName().endsWith("_analytics_data")) continue;
            String text = readText(file);
            // A file that can't be read is skipped without logging.
            if (text == null) continue;
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    events.add(Event.fromJson(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                // A malformed file is logged and skipped, but events already added from it before
                // the bad entry stay in the list.
                ErrorLogger.logException(-1, "FileStorage", e);
            }
        }
        return events;
    }
}
