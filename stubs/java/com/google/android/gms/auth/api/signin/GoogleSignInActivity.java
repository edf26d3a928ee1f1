// Stand-in for Google's account chooser (a sign-in service): asks for the account's name and
// e-mail and hands the new account's ID token back to the caller.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GoogleSignInActivity extends Activity {

    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setHint("E-mail");
        Button next = new Button(this);
        next.setText("Next");
        layout.addView(name);
        layout.addView(email);
        layout.addView(next);
        setContentView(layout);
        next.setOnClickListener(v -> {
            String n = name.getText().toString().trim();
            String e = email.getText().toString().trim();
            // Any non-empty name and e-mail are accepted and an account is made on the spot,
            // whereas Google's real chooser picks among Google accounts.
            if (n.isEmpty() || e.isEmpty()) {
                (n.isEmpty() ? name : email).setError("Required");
                return;
            }
            GoogleSignInAccount account = new GoogleSignInAccount(n, e);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, account.getIdToken()));
            finish();
        });
    }
}
