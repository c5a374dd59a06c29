// Stands in for Firebase Auth's FirebaseAuthUserCollisionException (firebase-auth is not served).
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
