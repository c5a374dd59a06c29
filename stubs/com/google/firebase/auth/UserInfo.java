// Stands in for Firebase Auth's UserInfo (firebase-auth is not served): one provider's view of a user.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getEmail();

    String getProviderId();
}
