/*
 * Shows a live list of matches (Partida) in which the signed-in user's email is one of the four
 * players. onCreateView runs before onStart, and it creates the empty list, binds it to
 * AdapterTab2, points databaseReference at the "partidas" child and builds the listener. onStart
 * attaches the listener on a query ordered by tsinicial, and onStop removes it again. Each data
 * change rebuilds the list in place from the full snapshot and then notifies the adapter.
 */
package com.dalvevel.dominocounter.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.adapter.AdapterTab2
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.model.Partida
import com.dalvevel.dominocounter.model.Usuario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class Tab1Contador : Fragment(){

    var listV_tab2: ListView? = null
    /**
     * Passed to AdapterTab2 and afterwards only cleared and refilled, never replaced, so the
     * adapter and this list keep the same instance.
     */
    private var listPartidas: ArrayList<Partida>? = null
    private var arrayAdapterTab2: ArrayAdapter<*>? = null
    private var databaseReference: DatabaseReference? = null
    private var valueEventListenerPartidas: ValueEventListener? = null
    private var usuarioAutenticacao: FirebaseAuth? = null
    private var usuario: Usuario? = null
    /**
     * Email of the signed-in user, read once in onCreateView and compared with jogador1 to
     * jogador4.
     */
    private var userAux: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("Tab1","Entrou tab 1")
        var view = inflater.inflate(R.layout.tab1contador, container, false)

        usuarioAutenticacao = ConfiguracaoFirebase.getFirebaseAutenticacao()
        val currentUser = usuarioAutenticacao!!.currentUser
        Log.d("teste", "" + currentUser?.displayName)
        Log.d("teste", currentUser?.email)

        userAux = currentUser?.email
        Log.d("testecontador1", userAux)

        listV_tab2 = view?.findViewById<ListView>(R.id.listV_dadostab1) //preenchera o dataitem com elementos da lista
        listPartidas = ArrayList<Partida>() //iremos criar o ArrayList aki
        arrayAdapterTab2 = AdapterTab2(activity, listPartidas)
        listV_tab2?.adapter = arrayAdapterTab2

        Log.d("Partida","Entrou tab 2")

        // Only the reference is stored here; the listener is attached later in onStart.
        databaseReference = ConfiguracaoFirebase.getFirebase().child("partidas")

        eventoDatabase()

        return view
    }

    private fun eventoDatabase(){
        valueEventListenerPartidas = object: ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each call delivers the whole node, so clearing first keeps matches from being
                // added twice.
                listPartidas?.clear() // usado para fazer um refresh na listagem
                Log.d("Partida", "entrou")

                // Children come in query order, so matches with tsinicial 300, 100 and 200 end up
                // listed as 100, 200, 300.
                for(data in dataSnapshot.children){
                    var partida = data.getValue(Partida::class.java)
                    Log.d("timestamp inicial", partida?.tsinicial.toString())
                    // Children that do not map to a Partida are skipped; a match is kept if the
                    // user is in any of the four player slots, for example only in jogador3.
                    if (partida != null && ( partida.jogador1 == userAux || partida.jogador2 == userAux || partida.jogador3 == userAux || partida.jogador4 == userAux)){
                        listPartidas?.add(partida)
                    }

                }

                arrayAdapterTab2?.notifyDataSetChanged()
                Log.d("Ciclo","aqiu passou")
            }

            // Errors are ignored, so the list keeps whatever it last showed.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
    }

    //tem que se registrar os ouvintes do database reference
    override fun onStart() {
        super.onStart()
        // Firebase delivers the current data right after registration and then again on every
        // change.
        databaseReference?.orderByChild("tsinicial")?.addValueEventListener(valueEventListenerPartidas)
        Log.i("Ciclo","onStart")
    }
    override fun onStop() {
        super.onStop()
        // Paired with onStart so that updates only arrive while the fragment is started.
        databaseReference?.removeEventListener(this.valueEventListenerPartidas)
        Log.i("Ciclo","onStop")
    }

}
