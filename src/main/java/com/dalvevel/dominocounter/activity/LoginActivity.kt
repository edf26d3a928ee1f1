package com.dalvevel.dominocounter.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Signs the user in with a Google account through FirebaseAuth and opens MainActivity. A user
 * who is already signed in goes straight on.
 */
class LoginActivity : AppCompatActivity() {

    private val RC_SIGN_IN = 9001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first screen that uses Firebase starts it; no start-up provider of Firebase's is
        // merged into this app's manifest.
        FirebaseApp.initializeApp(this)

        if (ConfiguracaoFirebase.getFirebaseAutenticacao().currentUser != null) {
            abrirTelaPrincipal()
            return
        }

        setContentView(R.layout.activity_login)

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        val googleSignInClient = GoogleSignIn.getClient(this, gso)
        findViewById<Button>(R.id.btn_google_sign_in).setOnClickListener {
            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled sign-in fails the task, and the user stays on this screen.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener { account ->
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                ConfiguracaoFirebase.getFirebaseAutenticacao().signInWithCredential(credential)
                        .addOnSuccessListener { abrirTelaPrincipal() }
            }
        }
    }

    private fun abrirTelaPrincipal() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
