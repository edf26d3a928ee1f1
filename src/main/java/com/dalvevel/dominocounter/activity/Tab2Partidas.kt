/*
 * Shows the matches stored under the "partidas" node of the Firebase database in a list, followed
 * by one blank placeholder row. onCreateView builds the list, the adapter and the database
 * reference, and creates the listener. onStart attaches that listener to a query ordered by
 * tsinicial, and onStop detaches it, so updates arrive only while the fragment is started. Each
 * change refills the shared listPartidas in place and notifies AdapterTab2, which reads that same
 * list.
 */
package com.dalvevel.dominocounter.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.adapter.AdapterTab2
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.model.Partida
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class Tab2Partidas : Fragment() {

    /**
     * Built over listPartidas, so it sees every in-place change made by onDataChange. Assigning a
     * new list instead of clearing the old one would leave the adapter showing stale rows.
     */
    private var arrayAdapterTab2: AdapterTab2? = null
    var listV_tab2: ListView? = null
    private var listPartidas: ArrayList<Partida>? = null
    private var mListView: ListView? = null
    private var valueEventListenerPartidas: ValueEventListener? = null
    /**
     * Rebuilt as a new object on every data change, so the list holds exactly one placeholder.
     */
    private var ultimoregistro: Partida? = null
    private var databaseReference: DatabaseReference? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.tab2partidas, container, false)
        listV_tab2 = view?.findViewById(R.id.listV_dados)
        listPartidas = ArrayList()
        arrayAdapterTab2 = AdapterTab2(activity, listPartidas)
        listV_tab2?.setAdapter(arrayAdapterTab2)
        Log.d("Partida", "Entrou tab 2")

        // Must be set here, before onStart runs. While it is null, the safe calls in onStart and
        // onStop silently do nothing.
        databaseReference = ConfiguracaoFirebase.getFirebase().child("partidas")
        eventoDatabase()
        return view
    }

    /**
     * Only creates the listener. Nothing receives data until onStart attaches it.
     */
    private fun eventoDatabase() {
        valueEventListenerPartidas = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot carries the whole node, so clearing first stops entries from
                // repeating on every change.
                listPartidas?.clear()
                Log.d("Partida", "entrou")
                // Children arrive in the query's order, ascending by tsinicial.
                for (data in dataSnapshot.children) {
                    val partida = data.getValue(Partida::class.java)

                    Log.d("timestamp inicial", partida?.tsinicial.toString())
                    // getValue can yield null; such children are skipped rather than added.
                    if (partida != null) {
                        listPartidas?.add(partida)
                    }

                }
                // Empty placeholder entry appended after the real matches
                ultimoregistro = Partida()
                ultimoregistro?.jogador1 = ""
                ultimoregistro?.jogador2 = ""
                ultimoregistro?.jogador3 = ""
                ultimoregistro?.jogador4 = ""
                ultimoregistro?.placar1 = 0
                ultimoregistro?.placar2 = 0
                // Fixed negative timestamps are given to the placeholder.
                ultimoregistro?.setTsinicial(-1528575163333)
                ultimoregistro?.setTsfinal(-1528575174749)

                // Inserting at index size is an append. With 3 matches, the placeholder goes to
                // index 3 and so always ends up last.
                listPartidas?.add(listPartidas?.size!!, ultimoregistro!!)
                // Called once the list is complete, so the view redraws once per snapshot.
                arrayAdapterTab2?.notifyDataSetChanged()
                Log.d("Ciclo", "aqiu passou")
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }

    }

    override fun onStart() {
        super.onStart()
        // The listener fires once with the current data and again after each change, until onStop
        // removes it.
        databaseReference?.orderByChild("tsinicial")?.addValueEventListener(valueEventListenerPartidas)
        Log.i("Ciclo", "onStart")
    }

    override fun onStop() {
        super.onStop()
        // Must be the same listener instance that was added, or it stays attached.
        databaseReference?.removeEventListener(valueEventListenerPartidas)
        Log.i("Ciclo", "onStop")
    }
}
