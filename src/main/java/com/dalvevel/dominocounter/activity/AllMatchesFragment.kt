/*
 * Shows a live list of the matches of the championship whose key is stored in shared preferences.
 * onCreateView connects the RecyclerView to the Groupie adapter and calls fetchMatches, which
 * attaches a Firebase child listener to that championship's partidas node. Every add, change or
 * removal updates allMatchesMap, keyed by database key, and the adapter is then rebuilt from that
 * map. The map, not the adapter, holds the list state. onDestroyView detaches the listener and
 * empties both.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.model.Partida
import com.dalvevel.dominocounter.view.MatchItemRow
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.fragment_all_matches.view.*

class AllMatchesFragment : Fragment() {

    // Assigned in onCreateView before fetchMatches runs, and fetchMatches reads it with !!, so
    // that order must hold.
    var prefs: SharedPreferences? = null
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    // The key seen by the last fetchMatches, compared with the stored key to tell whether the
    // championship changed.
    var previousKeyChampionship = ""

    // Rebuilds the list ordered by each match's start time
    private fun refreshRecyclerViewMatches() {
        adapter.clear()
        // Sorts by each match's tsinicial, then by database key, so the list order does not depend
        // on HashMap order and two matches started together both stay. The whole adapter is
        // rebuilt on every event.
        allMatchesMap.toSortedMap(compareBy({ allMatchesMap[it]!!.tsinicial }, { it })).values.forEach {
            adapter.add(MatchItemRow(it))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // The live listener and the matches it gathered go with the view, so a championship chosen
    // meanwhile starts from an empty list; the next onCreateView fetches again.
    override fun onDestroyView() {
        super.onDestroyView()
        matchesListener?.let { matchesQuery?.removeEventListener(it) }
        allMatchesMap.clear()
        adapter.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_all_matches, container, false)

        prefs = activity?.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        val rv = view.findViewById<RecyclerView>(R.id.recyclerview_all_matches)
        val adp = adapter
        rv.adapter = adp

        view.recyclerview_all_matches.layoutManager = LinearLayoutManager(activity)

        fetchMatches()
        return view
    }

    val TAG = "AllMatchesFragment"
    val allMatchesMap = HashMap<String, Partida>()
    val adapter = GroupAdapter<ViewHolder>()
    // The query and its listener are kept so that onDestroyView can detach exactly the listener
    // that was added.
    var matchesQuery: Query? = null
    var matchesListener: ChildEventListener? = null
    private fun fetchMatches() {
        // A missing key reads as "DEFAULT", which means no championship is chosen and no query is
        // made.
        val keyChampionship = prefs!!.getString("keyChampionship", "DEFAULT")

        // Clearing here empties the previous championship's rows before the new matches arrive;
        // with an unchanged key the adapter is left as it is.
        if (keyChampionship == "DEFAULT" || keyChampionship != previousKeyChampionship) {
            adapter.clear()
            Log.d(TAG, "adapter.clear() -> DEFAULT ou Key diferente da antiga: $keyChampionship")
        }
        previousKeyChampionship=keyChampionship

        if (keyChampionship != "DEFAULT") {
            matchesQuery = FirebaseDatabase.getInstance().getReference("/championship/$keyChampionship/partidas")
                    .orderByChild("tsinicial")
            matchesListener = matchesQuery!!.addChildEventListener(object : ChildEventListener {
                        override fun onChildAdded(snapshot: DataSnapshot?, previousChildName: String?) {
                            // A snapshot that cannot be read as Partida gives null and is skipped,
                            // which leaves the map and the list untouched.
                            snapshot!!.getValue(Partida::class.java)?.also {
                                allMatchesMap.put(snapshot.key!!, it)
                                refreshRecyclerViewMatches()
                                Log.d(TAG, "key incluida: ${snapshot}.key")
                            }
                        }

                        override fun onCancelled(error: DatabaseError?) {
                        }

                        // Position changes need no handling here because the list order comes from
                        // the local sort.
                        override fun onChildMoved(snapshot: DataSnapshot?, previousChildName: String?) {
                        }

                        override fun onChildChanged(snapshot: DataSnapshot?, previousChildName: String?) {
                            snapshot!!.getValue(Partida::class.java)?.also {
                                // Using the same key replaces the stored match, so an edited match
                                // is updated in place instead of being added twice.
                                allMatchesMap.put(snapshot.key!!, it)
                                refreshRecyclerViewMatches()
                                Log.d(TAG, "key alterada: ${snapshot}.key")
                            }
                        }

                        override fun onChildRemoved(snapshot: DataSnapshot?) {
                            // Refreshes only when the key was in the map, so removing a child that
                            // was skipped as unreadable causes no rebuild.
                            if (allMatchesMap.remove(snapshot!!.key!!) != null) {
                                Log.d(TAG, "key removida: ${snapshot}.key")
                                refreshRecyclerViewMatches()
                            }
                        }
                    })
        }
    }
}
