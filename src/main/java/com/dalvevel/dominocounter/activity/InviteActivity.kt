/*
 * Lets a player search for other users by email and checks whether the current championship has
 * enough players to start a match. The options menu holds a SearchView, and each change to its
 * text triggers a one-time read of every user under "usuarios". A user whose email matches the
 * text, ignoring case, becomes foundPlayer and is shown as the only InviteRow in the list. The
 * floating button reads the championship key saved in shared preferences and counts that
 * championship's users once. It then opens ChamaPartida or asks for the missing players, and it
 * depends on prefs having been set in onCreate.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.Menu

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.model.Usuario
import com.dalvevel.dominocounter.view.InviteRow
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : AppCompatActivity() {

    private val TAG = "InviteActivity"
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    var prefs: SharedPreferences? = null

    val adapter = GroupAdapter<ViewHolder>()
    // Gathers every user matched across all searches, keyed by the database child key; a later
    // match of the same key overwrites the earlier entry.
    var myPlayersMap = HashMap<String, Usuario>()
    // The most recently matched user; refreshPlayerRow shows only this one.
    var foundPlayer = Usuario()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)

        // Must be set before the button is tapped, because the click handler dereferences prefs
        // with !!.
        prefs = this.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        recyclerview_invite.adapter = adapter
        recyclerview_invite.layoutManager = LinearLayoutManager(this)

        fab.setOnClickListener { view ->

            val keyPrefs = prefs!!.getString("keyChampionship", "DEFAULT")

            // When no championship key has been saved, "DEFAULT" is used as the key in this path.
            var referenceCampeonato = FirebaseDatabase.getInstance()
                    .getReference("championship/"+keyPrefs+"/usuarios")

            // A single-value read counts the championship's users once per tap; later changes are
            // not followed.
            referenceCampeonato.addListenerForSingleValueEvent(object: ValueEventListener{
                override fun onCancelled(databaseError: DatabaseError?) {
                }

                override fun onDataChange(dataSnapshot: DataSnapshot?) {

                    val usuarios = dataSnapshot!!.childrenCount.toInt()
                    // With 2 users registered, usuariosFaltantes is 4 - 2 = 2 and the message asks
                    // for 2 more players.
                    val usuariosFaltantes = 4-usuarios

                    Log.d(TAG, ""+usuarios)

                    // Four or more users open the match screen; fewer fall to the Snackbar.
                    if(usuarios > 3 ) {
                        val myIntent = Intent(this@InviteActivity, ChamaPartida::class.java)
                        this@InviteActivity.startActivity(myIntent)
                    } else {
                        Snackbar.make(findViewById<FloatingActionButton>(R.id.fab),
                                "Invite more " + usuariosFaltantes + " players to start a match", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show()
                    }
                }
            })
        }
    }

    //Configura o Toolbar
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_invite, menu)

        Log.d(TAG, "createOptionMenu")

        val item = menu?.findItem(R.id.action_search)

        Log.d(TAG, "PrepareOptionMenu item: " + item)

        // The menu must be inflated first, or findItem has no search item to return.
        val view = item?.getActionView() as SearchView

        Log.d(TAG, "PrepareOptionMenu view: " + view)

        view.setQueryHint("Search using email")
        view.setIconifiedByDefault(false)
        // The query listener is attached here, so searching works only once the options menu has
        // been created.
        searchPlayers(view)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        Log.d(TAG, "PrepareOptionMenu")

        return super.onPrepareOptionsMenu(menu)
    }

    private fun refreshPlayerRow() {
        adapter.clear()
        // The list is cleared first, so it never holds more than one row: the latest match.
        adapter.add(InviteRow(this@InviteActivity, foundPlayer))
    }

    private fun searchPlayers(searchView: SearchView) {

        Log.d(TAG, "searchPlayers")

        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d(TAG, "searchPlayers modificou: " + newText)


                // Every text change reads the whole "usuarios" node again, and no filtering is
                // done on the server.
                var referenceUsuarios = FirebaseDatabase.getInstance()
                        .getReference("usuarios")


                referenceUsuarios.addListenerForSingleValueEvent(object: ValueEventListener{
                    override fun onCancelled(databaseError: DatabaseError?) {
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot?) {

                        dataSnapshot!!.children.forEach {
                            val usuario = it.getValue(Usuario::class.java)

                            if(usuario?.email.equals(newText, true)) {
                                myPlayersMap[it.key!!] = usuario!!
                                foundPlayer = usuario
                                refreshPlayerRow()
                            }

                            Log.d(TAG, it.toString())
                        }
                    }
                })

                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                Log.d(TAG, "searchPlayers submeteu: " + query)
                return false
            }
        })
    }
}
