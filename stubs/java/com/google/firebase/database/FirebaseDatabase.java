// Stand-in for the Firebase Realtime Database (com.google.firebase.database), the app's server.
// One in-memory tree per FirebaseApp; see Repo for how values are stored and listeners are told.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final Repo repo = new Repo();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(repo, Repo.parse(""));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(repo, Repo.parse(path));
    }
}
