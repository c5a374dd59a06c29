// Stands in for Firebase Storage's StorageReference: a path in the bucket folder. As the bucket's
// rules would, only a signed-in user may reach objects, and only under the folder named after
// their uid.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    FirebaseStorage getStorageInstance() {
        return storage;
    }

    public StorageReference child(String pathString) {
        String childPath = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putStream(InputStream stream) {
        UploadTask task = new UploadTask(this, stream);
        synchronized (storage.activeUploads) {
            storage.activeUploads.add(task);
        }
        task.start(storage);
        return task;
    }

    /**
     * Opens the URI's path as a local file, so a content URI fails here, unlike Firebase, which
     * reads the URI through the ContentResolver.
     */
    public UploadTask putFile(Uri uri) {
        try {
            return putStream(new FileInputStream(uri.getPath()));
        } catch (FileNotFoundException e) {
            UploadTask task = new UploadTask(this, null);
            task.source.setException(e);
            return task;
        }
    }

    public FileDownloadTask getFile(Uri destinationUri) {
        FileDownloadTask task = new FileDownloadTask(this, new File(destinationUri.getPath()));
        task.start(storage);
        return task;
    }

    /**
     * Subfolders are skipped and never reported, unlike Firebase, which returns them as prefixes
     * of the ListResult.
     */
    public Task<ListResult> listAll() {
        TaskCompletionSource<ListResult> source = new TaskCompletionSource<>();
        storage.executor.execute(() -> {
            try {
                File folder = checkedFile();
                List<StorageReference> items = new ArrayList<>();
                File[] files = folder.listFiles();
                if (files != null) {
                    Arrays.sort(files);
                    for (File file : files) {
                        // Half-written uploads are not objects yet.
                        if (file.isFile() && !file.getName().contains(".part")) {
                            items.add(child(file.getName()));
                        }
                    }
                }
                source.setResult(new ListResult(items));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public List<UploadTask> getActiveUploadTasks() {
        List<UploadTask> tasks = new ArrayList<>();
        synchronized (storage.activeUploads) {
            for (UploadTask task : storage.activeUploads) {
                String taskPath = task.getStorage().path;
                if (path.isEmpty() || taskPath.equals(path) || taskPath.startsWith(path + "/")) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    /** The file behind this path, once the signed-in user may reach it. */
    File checkedFile() throws StorageException {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            throw new StorageException(StorageException.ERROR_NOT_AUTHENTICATED,
                    "User is not authenticated, please authenticate using Firebase Authentication and try again.");
        }
        String owner = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        if (!owner.equals(user.getUid())) {
            throw new StorageException(StorageException.ERROR_NOT_AUTHORIZED,
                    "User does not have permission to access this object.");
        }
        return new File(storage.root(), path);
    }
}
