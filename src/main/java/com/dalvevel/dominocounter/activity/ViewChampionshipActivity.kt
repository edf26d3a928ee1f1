/*
 * Shows the championship saved in shared preferences and lets the signed-in user leave it.
 * onCreate reads the stored name and key, puts the name in a text view and shows a snackbar. The
 * leave button deletes two Firebase paths in a chain, each step starting only after the previous
 * one succeeds. It then clears the stored championship and opens MainActivity. If either removal
 * fails, nothing later in the chain runs, so the preferences still hold the championship.
 */
package com.dalvevel.dominocounter.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.help.Base64Custom
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.FirebaseDatabase

class ViewChampionshipActivity : AppCompatActivity() {
    /**
     * Set in onCreate and reused in the last success callback, which runs much later.
     */
    var prefs: SharedPreferences? = null
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_championship)

        // Same file name as TutorialFragment uses.
        prefs = this.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
        // Returns the literal "DEFAULT" when nothing is stored, and that text is then shown.
        val championshipName = prefs!!.getString("nameChampionship", "DEFAULT")
        // Also falls back to "DEFAULT". The key becomes part of both database paths removed below.
        val championshipKey = prefs!!.getString("keyChampionship", "DEFAULT")
        val ed_championship_name = findViewById<TextView>(R.id.ed_championship_name)
        ed_championship_name.text = championshipName.toString()
        // The action has a null listener, so tapping it only dismisses the snackbar.
        Snackbar.make(ed_championship_name, "Check " + championshipName + " championship settings!", Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()

        findViewById<Button>(R.id.btn_left_championship).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val autenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao()
                val usuarioLogado = autenticacao.currentUser
                // Both paths below use this encoded email as the user's key.
                val idUsuario = Base64Custom.codificarBase64(usuarioLogado?.email)
                // Remove the user from the championship, then the championship from the user
                FirebaseDatabase.getInstance()
                    .getReference("championship/" + championshipKey + "/usuarios/" + idUsuario).removeValue()
                    .addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(v: Void?) {
                            // Reached only after the user's entry under the championship was
                            // removed.
                            FirebaseDatabase.getInstance()
                                .getReference("usuarios/" + idUsuario + "/championship//" + championshipKey).removeValue()
                                .addOnSuccessListener(object : OnSuccessListener<Void> {
                                    override fun onSuccess(v: Void?) {
                                        // Both keys are removed only after both database removals
                                        // succeeded.
                                        val editor = prefs!!.edit()
                                        editor.remove("nameChampionship")
                                        editor.remove("keyChampionship")
                                        // commit writes synchronously, so the keys are gone from
                                        // the file before MainActivity starts.
                                        editor.commit()
                                        Toast.makeText(
                                            this@ViewChampionshipActivity,
                                            ("You left '" + ed_championship_name.getText()
                                                .toString() + "' championship. Create another one or ask for someone to invite you to an existing one :D"
                                                    ),
                                            Toast.LENGTH_LONG)
                                            .show()
                                        val intent = Intent(
                                            this@ViewChampionshipActivity,
                                            MainActivity::class.java
                                        )
                                        // Runs last, after the database and preferences cleanup
                                        // has finished.
                                        startActivity(intent)
                                    }
                                })
                        }
                    })
            }

        })
    }
}
