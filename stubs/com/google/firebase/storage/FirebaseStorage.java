// Stands in for Firebase Storage (com.google.firebase:firebase-storage), which no registry serves
// here. Objects are plain files under one folder on this machine: the system property
// "firebase.storage.dir" names it, otherwise it is "firebase-storage" in the app's files dir.
// Installs pointed at the same folder see each other's objects.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    // Transfers run off the caller's thread; one that waits to retry holds up no other.
    final ExecutorService executor = Executors.newCachedThreadPool();
    final List<UploadTask> activeUploads = new ArrayList<>();

    /**
     * Needs no initialised FirebaseApp here, unlike Firebase, whose getInstance uses the default
     * app and throws IllegalStateException when there is none.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The folder that holds the bucket, read on every call so a test may point it elsewhere. */
    File root() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return new File(appContext().getFilesDir(), "firebase-storage");
    }

    static Context appContext() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            // No FirebaseApp was initialised: fall back to the running application.
            try {
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception ex) {
                throw new IllegalStateException("No application context for Firebase Storage", ex);
            }
        }
    }
}
