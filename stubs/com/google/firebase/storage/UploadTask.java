// Stands in for Firebase Storage's UploadTask: writes the stream's bytes as the object's file.
// The file is written beside the object and renamed into place, so a reader never sees half of it.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final InputStream stream;

    UploadTask(StorageReference reference, InputStream stream) {
        this.reference = reference;
        this.stream = stream;
    }

    StorageReference getStorage() {
        return reference;
    }

    @Override
    TaskSnapshot run() throws Exception {
        File target = reference.checkedFile();
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File part = new File(parent, target.getName() + ".part" + System.nanoTime());
        try (InputStream in = stream; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCanceledFlag()) {
                    break;
                }
                out.write(buffer, 0, n);
            }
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

    public class TaskSnapshot {
    }
}
