// Stands in for Firebase Storage's StorageException: the failure handed to a task's listeners.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Keeps only five of Firebase's error codes and no HTTP result code, unlike the real exception.
 */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_NOT_AUTHORIZED = -13021;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;

    StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
