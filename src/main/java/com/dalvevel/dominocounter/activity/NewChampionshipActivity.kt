/*
 * Creates a championship in Firebase Realtime Database from the name typed into the form, then
 * opens the invite screen. When the button is tapped, the activity reads the signed-in user and
 * derives the user's id from their email through Base64Custom. It then writes three nodes in a
 * fixed order, and each write is started only from the previous write's success listener. Only
 * after the last write succeeds are the championship key and name stored in private shared
 * preferences. Any failed write shows a toast and leaves the preferences unchanged.
 */
package com.dalvevel.dominocounter.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.help.Base64Custom
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

class NewChampionshipActivity : AppCompatActivity() {
    val TAG = "NewChampionshipActivity"
    /**
     * Set in onCreate before the click listener exists, so the prefs!! in the last success
     * callback depends on that order.
     */
    var prefs: SharedPreferences? = null
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_championship)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        prefs = this.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)

        val et = findViewById<EditText>(R.id.et_championship_name)
        // The Editable is held live rather than copied, so the check and the writes use the text
        // present at click time, not at onCreate.
        val nameChampionship = et.text

        val fab: FloatingActionButton = findViewById(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An empty name shows the snackbar and writes nothing. A name of only spaces, such
                // as " ", has length 1 and passes this check.
                if (nameChampionship.length == 0) {
                    Snackbar.make(view, "Insert a title for your new championship", Snackbar.LENGTH_LONG).setAction("Action", null).show()
                    return
                }

                // currentUser!! throws if no user is signed in. The display name may be null,
                // while the email is forced non-null later when the member is written.
                val nome = FirebaseAuth.getInstance().currentUser!!.displayName
                val email = FirebaseAuth.getInstance().currentUser!!.email
                // The same encoded id is the child key under both championship members and the
                // user node, which ties the two sides together.
                val idUsuarioLogado = Base64Custom.codificarBase64(email)

                Log.d(TAG, "$nome $email $idUsuarioLogado");

                val championship = FirebaseDatabase.getInstance().getReference("championship")
                // push() generates a unique key on the client before any write, and all three
                // writes reuse this key.
                val keyChampionship = championship.push().key
                // The start time is stored in epoch milliseconds.
                val inicio = System.currentTimeMillis()

                val usuariosDB = FirebaseDatabase.getInstance().getReference("usuarios")
                // A refused or failed write stops the chain below, and the user is told.
                val falha = OnFailureListener {
                    Toast.makeText(this@NewChampionshipActivity, "Championship not created: ${it.message}", Toast.LENGTH_LONG).show()
                }

                // Chain: championship config -> championship member -> user's championship link -> local prefs
                championship.child("$keyChampionship")
                        .child("config")
                        .setValue(Championship(nameChampionship.toString(), inicio, idUsuarioLogado))
                        .addOnSuccessListener(object : OnSuccessListener<Void> {
                            override fun onSuccess(aVoid: Void?) {
                                // The creator is written as a member at
                                // championship/<key>/usuarios/<id>.
                                val usuario = championship.child("$keyChampionship")
                                        .child("usuarios")
                                        .child(idUsuarioLogado)
                                usuario.setValue(Usuario(nome, email!!))
                                        .addOnSuccessListener(object : OnSuccessListener<Void> {
                                            override fun onSuccess(aVoid: Void?) {
                                                // The link from the user's side is stored at
                                                // usuarios/<id>/championship/<key> with the value
                                                // true.
                                                val usuario = usuariosDB.child(idUsuarioLogado).child("championship").child("$keyChampionship")
                                                usuario.setValue(true).addOnSuccessListener(object : OnSuccessListener<Void> {
                                                    override fun onSuccess(aVoid: Void?) {
                                                        val ed = prefs!!.edit()
                                                        ed.putString("keyChampionship", keyChampionship)
                                                        ed.putString("nameChampionship", "$nameChampionship")
                                                        // commit() writes synchronously on the main thread,
                                                        // so the preferences are saved before InviteActivity
                                                        // is started.
                                                        ed.commit()

                                                        Toast.makeText(this@NewChampionshipActivity, "Championship '$nameChampionship' created :D", Toast.LENGTH_LONG).show();
                                                        // finish() is never called, so this activity stays
                                                        // on the back stack beneath the invite screen.
                                                        val intent = Intent(this@NewChampionshipActivity, InviteActivity::class.java)
                                                        startActivity(intent);
                                                    }
                                                }).addOnFailureListener(falha)
                                            }
                                        }).addOnFailureListener(falha)
                            }
                        }).addOnFailureListener(falha)
            }
        })
    }

    /**
     * Firebase maps these properties to the child fields nome, inicio and owner under config,
     * where owner holds the encoded email id.
     */
    data class Championship (val nome: String, val inicio: Long, val owner: String)
    data class Usuario(val nome: String?, val email: String)
}
