// Stand-in for Google sign-in (a sign-in service): its intent opens GoogleSignInActivity, a screen
// that asks for the account's name and e-mail.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN);
        GoogleSignInAccount account = token == null ? null : GoogleSignInAccount.forIdToken(token);
        if (account == null) {
            return Tasks.forException(new IllegalStateException("Sign-in was cancelled"));
        }
        return Tasks.forResult(account);
    }
}
