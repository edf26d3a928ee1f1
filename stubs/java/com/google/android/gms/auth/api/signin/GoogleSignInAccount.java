// Stand-in for a Google account (a sign-in service). Each account the sign-in screen makes gets a
// random ID token; Firebase Auth's stand-in looks the account up by it.
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleSignInAccount {

    private static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    private final String displayName;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
        this.idToken = UUID.randomUUID().toString();
        synchronized (ISSUED) {
            ISSUED.put(idToken, this);
        }
    }

    public static GoogleSignInAccount forIdToken(String idToken) {
        synchronized (ISSUED) {
            return ISSUED.get(idToken);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
