/*
 * Shows a championship's hall list: it reads the selected championship key from private
 * preferences, builds a Firebase reference to that championship's hall node, and feeds the entries
 * into a ListView through AdapterHall. The listener is created once in onCreateView, attached in
 * onStart to a query ordered by trophy and detached in onStop, so updates arrive only while the
 * fragment is started. Each data change rebuilds the shared list in place, flips the sign of every
 * count, reorders entries tied on trophies by gold, then silver, then bronze, and tells the
 * adapter to redraw.
 */
package com.dalvevel.dominocounter.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.adapter.AdapterHall
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.model.Hall
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class Tab4Hall : Fragment() {

    /**
     * Name of the private preferences file that holds the keyChampionship entry read in
     * onCreateView.
     */
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    var prefs : SharedPreferences? = null

    var listV_hall : ListView? = null

    private var databaseReference: DatabaseReference? = null
    private var valueEventListenerHall: ValueEventListener? = null
    /**
     * Shared with the adapter: it is cleared and refilled in place rather than replaced, so the
     * adapter always sees the current entries.
     */
    private var listHall: ArrayList<Hall>? = null
    private var arrayAdapterHall: ArrayAdapter<*>? = null

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        val view = inflater.inflate(R.layout.tab4hall, container, false)

        prefs = activity?.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // Falls back to the literal key DEFAULT when no championship has been stored, so the path
        // built below still names a node.
        val keyChampionship = prefs!!.getString("keyChampionship", "DEFAULT")

        listV_hall = view?.findViewById(R.id.listV_hall)

        //Lista de todos os time com pontos conquistados
        listHall = ArrayList()
        // The adapter is given the same list instance, which is why later clear and add calls only
        // need notifyDataSetChanged.
        arrayAdapterHall = AdapterHall(activity, listHall)
        listV_hall?.adapter = arrayAdapterHall

        Log.d("Tab4", "Entrou tab 4")
        // Resolves to championship/<key>/hall under the Firebase root.
        databaseReference = ConfiguracaoFirebase.getFirebase().child("championship")
            .child("" + keyChampionship)
            .child("hall")
        // Must run here, before onStart, because onStart hands valueEventListenerHall to the query
        // and it would otherwise still be null.
        eventoDatabase()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Firebase returns children in ascending order of the stored trophy value, and the
        // snapshot loop below keeps that order.
        val queryTime = databaseReference?.orderByChild("trophy")
        queryTime?.addValueEventListener(valueEventListenerHall)
        Log.i("Ciclo", "onStart")
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the attach in onStart so the listener does not keep firing while the fragment
        // is stopped.
        databaseReference?.removeEventListener(valueEventListenerHall)
        Log.i("Ciclo", "onStop")
    }

    private fun eventoDatabase() {
        valueEventListenerHall = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each callback delivers the whole hall node, so the old entries are dropped
                // before refilling.
                listHall?.clear()
                Log.d("Hall", "entrou")
                for (data in dataSnapshot.children) {
                    val hall  = data.getValue(Hall::class.java)
                    if( hall != null ){
                        // Every count is negated after reading; with the ascending query, stored
                        // values -5 and -3 arrive in that order and become 5 and 3, so the list
                        // runs from most to fewest trophies.
                        hall.trophy = hall.trophy * -1
                        hall.golden = hall.golden * -1
                        hall.silver = hall.silver * -1
                        hall.bronze = hall.bronze * -1
                        Log.d("nome", ""+hall.nome)
                        Log.d("trofeus", ""+hall.trophy)
                        Log.d("ouro", ""+hall.golden)
                        Log.d("prata", ""+hall.silver)
                        Log.d("bronze", ""+hall.bronze)
                    }
                    if (hall != null) {
                        listHall?.add(hall)
                    }
                }

                // Exchange pass over every pair i < j: only pairs with equal trophies are
                // compared, and j's values move into slot i when j has more gold, or equal gold
                // and more silver, or equal gold and silver and more bronze. For example, with
                // trophies 3/gold 1 at i and 3/gold 2 at j, slot i ends with gold 2.
                for( i in 0 until listHall!!.size ) {
                    for ( j in i+1 until listHall!!.size ){
                        if( listHall?.get(i)?.trophy == listHall?.get(j)?.trophy ){
                            //Verificando primeiro o ouro
                            if( listHall?.get(i)?.golden!! < listHall?.get(j)?.golden!! ){
                                // Swaps by copying the five fields between the two Hall objects,
                                // so each object stays at its list position while its contents
                                // change.
                                val nomeTemp = listHall!!.get(i).nome
                                val trophyTemp = listHall!!.get(i).trophy
                                val goldenTemp = listHall!!.get(i).golden
                                val silverTemp = listHall!!.get(i).silver
                                val bronzeTemp = listHall!!.get(i).bronze

                                listHall!!.get(i).nome = listHall!!.get(j).nome
                                listHall!!.get(i).trophy = listHall!!.get(j).trophy
                                listHall!!.get(i).golden = listHall!!.get(j).golden
                                listHall!!.get(i).silver = listHall!!.get(j).silver
                                listHall!!.get(i).bronze = listHall!!.get(j).bronze

                                listHall!!.get(j).nome = nomeTemp
                                listHall!!.get(j).trophy = trophyTemp
                                listHall!!.get(j).golden = goldenTemp
                                listHall!!.get(j).silver = silverTemp
                                listHall!!.get(j).bronze = bronzeTemp
                            }

                            // Checked after the gold step; if a swap just happened the gold counts
                            // differ, so the silver tie-break is skipped.
                            if( listHall?.get(i)?.golden == listHall?.get(j)?.golden ) {
                                if (listHall?.get(i)?.silver!! < listHall?.get(j)?.silver!!) {
                                    val nomeTemp = listHall!!.get(i).nome
                                    val trophyTemp = listHall!!.get(i).trophy
                                    val goldenTemp = listHall!!.get(i).golden
                                    val silverTemp = listHall!!.get(i).silver
                                    val bronzeTemp = listHall!!.get(i).bronze

                                    listHall!!.get(i).nome = listHall!!.get(j).nome
                                    listHall!!.get(i).trophy = listHall!!.get(j).trophy
                                    listHall!!.get(i).golden = listHall!!.get(j).golden
                                    listHall!!.get(i).silver = listHall!!.get(j).silver
                                    listHall!!.get(i).bronze = listHall!!.get(j).bronze

                                    listHall!!.get(j).nome = nomeTemp
                                    listHall!!.get(j).trophy = trophyTemp
                                    listHall!!.get(j).golden = goldenTemp
                                    listHall!!.get(j).silver = silverTemp
                                    listHall!!.get(j).bronze = bronzeTemp
                                }

                                // Bronze decides only when trophies, gold and silver are all
                                // equal; fully equal entries are left in query order.
                                if( listHall?.get(i)?.silver == listHall?.get(j)?.silver ){
                                    if( listHall?.get(i)?.bronze!! < listHall?.get(j)?.bronze!! ){
                                        val nomeTemp = listHall!!.get(i).nome
                                        val trophyTemp = listHall!!.get(i).trophy
                                        val goldenTemp = listHall!!.get(i).golden
                                        val silverTemp = listHall!!.get(i).silver
                                        val bronzeTemp = listHall!!.get(i).bronze

                                        listHall!!.get(i).nome = listHall!!.get(j).nome
                                        listHall!!.get(i).trophy = listHall!!.get(j).trophy
                                        listHall!!.get(i).golden = listHall!!.get(j).golden
                                        listHall!!.get(i).silver = listHall!!.get(j).silver
                                        listHall!!.get(i).bronze = listHall!!.get(j).bronze

                                        listHall!!.get(j).nome = nomeTemp
                                        listHall!!.get(j).trophy = trophyTemp
                                        listHall!!.get(j).golden = goldenTemp
                                        listHall!!.get(j).silver = silverTemp
                                        listHall!!.get(j).bronze = bronzeTemp
                                    }
                                }
                            }
                        }
                    }
                }

                // Redraws the ListView once, after both the refill and the reordering are done.
                arrayAdapterHall?.notifyDataSetChanged()
                Log.d("Ciclo", "aqiu passou")
            }

            // Errors are ignored, so the list keeps whatever it showed last.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
    }
}
