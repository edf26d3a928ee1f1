/*
 * Lets the user rename the current championship or leave it, using the key and name kept in the
 * same preferences file that AllMatchesFragment reads. Both values are read once in onCreate and
 * captured by the two button handlers. Renaming writes the new name to the database and, on
 * success, to preferences, then returns to MainActivity. Leaving deletes the membership from two
 * database nodes in turn and then clears both preference entries.
 */
package com.dalvevel.dominocounter.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.help.Base64Custom
import com.google.firebase.database.FirebaseDatabase

class EditChampionshipActivity : AppCompatActivity() {

    var prefs: SharedPreferences? = null
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_championship)

        prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)

        // With nothing stored, both values read as "DEFAULT", and that literal then goes into the
        // database paths below.
        val nameChampionship = prefs!!.getString("nameChampionship", "DEFAULT")
        val keyChampionship = prefs!!.getString("keyChampionship", "DEFAULT")

        val textChampionshipName = findViewById<EditText>(R.id.ed_championship_name).also {
            it.setText("${nameChampionship}") }

        Snackbar.make(textChampionshipName, "Manage '${textChampionshipName.text}' championship", Snackbar.LENGTH_LONG)
            .setAction("Action",null).show()

        findViewById<Button>(R.id.btn_update_championship).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {

                // Only the config/nome child is overwritten, so other data under the championship
                // stays.
                val myRef = FirebaseDatabase.getInstance().getReference("championship").child("${keyChampionship}").child("config").child("nome")
                myRef.setValue("${textChampionshipName.text}")
                    .addOnSuccessListener {
                        val editor = prefs!!.edit()
                        // The key is rewritten unchanged, and the name stored in preferences
                        // changes only after the database write has succeeded.
                        editor.putString("keyChampionship", "${keyChampionship}")
                        editor.putString("nameChampionship", "${textChampionshipName.text}")
                        editor.apply()
                    }
                    .addOnSuccessListener {
                        Toast.makeText(this@EditChampionshipActivity, "Championship '${textChampionshipName.text}' updated :D", Toast.LENGTH_LONG).show()
                        val intent = Intent(this@EditChampionshipActivity, MainActivity::class.java)
                        startActivity(intent)
                    }
            }
        })

        findViewById<Button>(R.id.btn_left_championship).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val firebaseAutenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao()
                val usuarioAtual = firebaseAutenticacao.currentUser
                // The user id is Base64Custom's encoding of the signed-in user's email; with no
                // signed-in user the email passed is null.
                val usuarioId = Base64Custom.codificarBase64(usuarioAtual?.email)

                FirebaseDatabase.getInstance().getReference("championship/${keyChampionship}/usuarios/${usuarioId}").removeValue()
                    .addOnSuccessListener {
                        // The second removal starts only after the first succeeds, and preferences
                        // are cleared only after both succeed, so if either fails the stored
                        // championship stays.
                        FirebaseDatabase.getInstance().getReference("usuarios/${usuarioId}/championship//${keyChampionship}").removeValue()
                            .addOnSuccessListener {

                                val editor = prefs!!.edit()
                                editor.remove("nameChampionship")
                                editor.remove("keyChampionship")
                                // With both entries removed, readers such as AllMatchesFragment
                                // fall back to "DEFAULT" and query nothing.
                                editor.commit()

                                Toast.makeText(this@EditChampionshipActivity, "You left '${textChampionshipName.text}' championship. Create another one or ask for someone to invite you to an existing one :D", Toast.LENGTH_LONG).show()
                                val intent = Intent(this@EditChampionshipActivity, MainActivity::class.java)
                                startActivity(intent)
                            }
                    }
            }
        })
    }
}
