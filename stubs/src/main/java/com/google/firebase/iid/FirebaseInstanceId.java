// Stand-in for com.google.firebase.iid.FirebaseInstanceId (legacy firebase-iid). No Firebase project
// here, so there is no token: getToken() answers null, as the real one does before registration.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
