/*
 * Shows the matches of the selected championship in which the signed-in user takes part, and keeps
 * them live while the view exists. onCreateView binds the list and calls fetchMyMatches, which
 * reads the championship key from shared preferences. It then attaches a child listener to that
 * championship's partidas, ordered by tsinicial. A match is kept in myMatchesMap only when one of
 * its four player emails equals the user's email. Every change to the map rebuilds the whole list
 * through refreshRecyclerViewMatches, and onDestroyView detaches the listener and empties the map
 * and the list.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.model.Partida
import com.dalvevel.dominocounter.view.MatchItemRow
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_my_matches.view.*

class MyMatchesFragment : Fragment() {

    val TAG = "MyMatchesFragment"
    // The current user is read once, when the fragment is constructed, so emailUser stays fixed
    // for the fragment's lifetime.
    val userAuth = ConfiguracaoFirebase.getFirebaseAutenticacao().currentUser
    val emailUser = userAuth?.email
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    var prefs: SharedPreferences? = null

    // Starts empty, so the first real key always differs from it and clears the adapter.
    var previousKeyChampionship = ""

    val myMatchesMap = HashMap<String, Partida>()
    val adapter = GroupAdapter<ViewHolder>()
    // Both are kept so that onDestroyView can detach the exact listener registered on the exact
    // query.
    var matchesQuery: Query? = null
    var matchesListener: ChildEventListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The live listener and the matches it gathered go with the view, so a championship chosen
    // meanwhile starts from an empty list; the next onCreateView fetches again.
    override fun onDestroyView() {
        super.onDestroyView()
        matchesListener?.let { matchesQuery?.removeEventListener(it) }
        myMatchesMap.clear()
        adapter.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_my_matches, container, false)

        // Must run before fetchMyMatches, which reads prefs with !!.
        prefs = activity?.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        view.recyclerview_my_matches.adapter = adapter
        view.recyclerview_my_matches.layoutManager = LinearLayoutManager(activity)

        fetchMyMatches()

        return view
    }

    // The whole list is rebuilt from myMatchesMap, earliest tsinicial first, then by key, so two
    // matches started together both stay.
    private fun refreshRecyclerViewMatches() {

        adapter.clear()

        // The comparator looks each key up in myMatchesMap, which works because every key comes
        // from that map. For example, key "b" at 50, key "a" at 50 and key "c" at 20 come out in
        // the order c, a, b.
        val sortedMap = myMatchesMap.toSortedMap(compareBy({
            myMatchesMap[it]!!.tsinicial
        }, { it }))

        sortedMap.values.forEach {
            adapter.add(MatchItemRow(it))
        }

    }

    private fun fetchMyMatches() {

        val keyPrefs = prefs!!.getString("keyChampionship", "DEFAULT")

        // "DEFAULT" means no championship has been chosen. Either that or a switch to another
        // championship empties the list shown before the new listener fills it.
        if(keyPrefs.equals("DEFAULT") || keyPrefs != previousKeyChampionship) {
            adapter.clear()
            Log.d(TAG, "adapter.clear() -> DEFAULT ou Key diferente da antiga: " + keyPrefs)
        }

        // The key is recorded before the DEFAULT check, so returning to a real key later still
        // counts as a change.
        previousKeyChampionship = keyPrefs
        if(!keyPrefs.equals("DEFAULT")) {

            matchesQuery = FirebaseDatabase.getInstance()
                    .getReference("/championship/" + keyPrefs + "/partidas")
                    .orderByChild("tsinicial")

            // The listener first reports every existing child as added, then each later change, so
            // this one handler both loads and updates the list.
            matchesListener = matchesQuery!!.addChildEventListener(object : ChildEventListener {
                override fun onChildAdded(dataSnapshot: DataSnapshot?, previousChildName: String?) {
                    val partidas = dataSnapshot!!.getValue(Partida::class.java)

                    if (partidas != null) {
                        Log.d(TAG, "email " + emailUser)

                        // A match counts as the user's when any of the four player slots holds the
                        // user's email.
                        if (partidas.jogador1.equals(emailUser) ||
                                partidas.jogador2.equals(emailUser) ||
                                partidas.jogador3.equals(emailUser) ||
                                partidas.jogador4.equals(emailUser)) {

                            myMatchesMap[dataSnapshot.key!!] = partidas

                            refreshRecyclerViewMatches()

                            Log.d(TAG, "eh do ususario " + emailUser + " onChildAdded")
                        }
                    }
                }

                override fun onChildChanged(dataSnapshot: DataSnapshot?, previousChildName: String?) {
                    val partidas = dataSnapshot!!.getValue(Partida::class.java)
                    if (partidas != null) {
                        if (partidas.jogador1.equals(emailUser) ||
                                partidas.jogador2.equals(emailUser) ||
                                partidas.jogador3.equals(emailUser) ||
                                partidas.jogador4.equals(emailUser)) {

                            myMatchesMap[dataSnapshot.key!!] = partidas
                            refreshRecyclerViewMatches()

                            Log.d(TAG, "eh do ususario " + emailUser + " onChildChanged")
                        } else if (myMatchesMap.remove(dataSnapshot.key) != null) {
                            refreshRecyclerViewMatches()
                        }
                    }
                }

                override fun onChildRemoved(dataSnapshot: DataSnapshot?) {
                    val partidas = dataSnapshot!!.getValue(Partida::class.java)
                    if (partidas != null) {
                        if (partidas.jogador1.equals(emailUser) ||
                                partidas.jogador2.equals(emailUser) ||
                                partidas.jogador3.equals(emailUser) ||
                                partidas.jogador4.equals(emailUser)) {

                            // If the key was never listed, the handler returns here without
                            // rebuilding the list.
                            myMatchesMap.remove(dataSnapshot.key) ?: return
                            refreshRecyclerViewMatches()

                            Log.d(TAG, "eh do ususario " + emailUser + " onChildRemoved")
                        }
                    }
                }

                // Moves are ignored because the list is sorted locally on every rebuild.
                override fun onChildMoved(dataSnapshot: DataSnapshot?, previousChildName: String?) {
                }

                override fun onCancelled(databaseError: DatabaseError?) {
                }
            })

        }
    }
}
