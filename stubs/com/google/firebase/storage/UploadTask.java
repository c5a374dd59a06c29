// Stands in for Firebase Storage's UploadTask: writes the stream's bytes as the object's file.
// The file is written beside the object and renamed into place, so a reader never sees half of it.
package com.google.firebase.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final InputStream stream;
    // The stream is read once, so a retried attempt writes the same bytes.
    private byte[] data;

    UploadTask(StorageReference reference, InputStream stream) {
        this.reference = reference;
        this.stream = stream;
    }

    StorageReference getStorage() {
        return reference;
    }

    /**
     * Reads the whole stream into memory before writing, unlike Firebase, which sends it to the
     * service in chunks.
     */
    @Override
    TaskSnapshot run() throws Exception {
        if (data == null) {
            try (InputStream in = stream) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                data = bytes.toByteArray();
            } catch (IOException e) {
                // The caller's stream failed: no retry can mend that.
                throw new StorageException(StorageException.ERROR_UNKNOWN, String.valueOf(e.getMessage()));
            }
        }
        File target = reference.checkedFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File part = new File(parent, target.getName() + ".part" + System.nanoTime());
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(data);
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (isCanceledFlag()) {
            part.delete();
            return null;
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot write " + target);
        }
        return new TaskSnapshot();
    }

    @Override
    void finished() {
        FirebaseStorage storage = reference.getStorageInstance();
        synchronized (storage.activeUploads) {
            storage.activeUploads.remove(this);
        }
    }

    /**
     * The snapshot carries no metadata, byte counts or session URI, unlike Firebase's, which
     * reports all of them.
     */
    public class TaskSnapshot {
    }
}
