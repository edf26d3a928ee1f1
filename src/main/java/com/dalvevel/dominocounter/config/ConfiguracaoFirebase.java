package com.dalvevel.dominocounter.config;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Entry points to the database root and to the authentication service.
 */
public final class ConfiguracaoFirebase {

    private ConfiguracaoFirebase() {
    }

    public static DatabaseReference getFirebase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public static FirebaseAuth getFirebaseAutenticacao() {
        return FirebaseAuth.getInstance();
    }
}
