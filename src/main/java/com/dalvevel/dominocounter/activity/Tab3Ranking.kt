/*
 * Shows a championship's player ranking in a list that follows live Realtime Database updates.
 * onCreateView reads the current championship key from preferences, binds the adapter to a list
 * and builds the database path. eventoDatabase only creates the listener, while onStart attaches
 * it through a query ordered by pontos and onStop detaches it. Each snapshot rebuilds the shared
 * list: it flips stored counters back to positive values, derives accuracy and balances, then
 * reorders players tied on points before telling the adapter to redraw.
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
import com.dalvevel.dominocounter.adapter.AdapterRanking
import com.dalvevel.dominocounter.config.ConfiguracaoFirebase
import com.dalvevel.dominocounter.model.Ranking
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

/**
 * Shows one ranking tab. The list, adapter and listener are created per view and live until the
 * fragment is destroyed.
 */
class Tab3Ranking : Fragment() {

    /**
     * Set from the inflated layout in onCreateView and given the adapter there.
     */
    var listV_ranking: ListView?=null

    /**
     * Built by eventoDatabase during onCreateView. onStart adds this same instance and onStop
     * removes it, so it must be created before the fragment starts.
     */
    private var valueEventListenerRanking: ValueEventListener? = null

    /**
     * Points at championship/<key>/ranking. onStart and onStop use it through safe calls, so
     * nothing is attached if it is still null.
     */
    private var databaseReference: DatabaseReference? = null

    /**
     * The adapter holds this same list instance, so clearing and refilling it in place and then
     * calling notifyDataSetChanged is enough to refresh the screen.
     */
    private var listRanking : ArrayList<Ranking>?= null

    private var arrayAdapterRanking: ArrayAdapter<*>?=null
    /**
     * Name of the private preferences file that holds the keyChampionship entry.
     */
    val PREFS_FILENAME: String = "com.dalvevel.dominocounter.prefs"
    var prefs: SharedPreferences? = null
    /**
     * Runs before onStart, so the reference and listener exist by the time onStart attaches them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.tab3ranking, container, false)

        // This is null if the fragment has no activity, and the !! on the next line would then
        // throw.
        prefs = activity?.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        // When the key has never been stored, "DEFAULT" becomes the path segment, so the tab reads
        // the ranking of a championship named DEFAULT.
        var championshipPlaying = prefs!!.getString("keyChampionship", "DEFAULT")

        listV_ranking = view?.findViewById(R.id.listV_ranking)
        listRanking = ArrayList()
        // The adapter gets the list instance itself, not a copy, so later mutations show up once
        // the adapter is notified.
        arrayAdapterRanking = AdapterRanking(activity, listRanking)
        listV_ranking?.adapter = arrayAdapterRanking
        Log.d("Tab3","Entrou tab 3")

        // The "" + turns the value into a string for child(). For key "abc" the path is
        // championship/abc/ranking.
        databaseReference = ConfiguracaoFirebase.getFirebase()
            .child("championship")
            .child("" + championshipPlaying)
            .child("ranking")

        // This only creates the listener. Nothing reads data until onStart attaches it.
        eventoDatabase()

        return view
    }

    /**
     * Builds the callback that turns each full snapshot of the ranking node into the sorted list
     * shown by the adapter.
     */
    private fun eventoDatabase() {
        valueEventListenerRanking = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Every onDataChange delivers the whole node again, so without clearing the list
                // each update would append a second copy of every player.
                listRanking?.clear()
                Log.d("Ranking","entrou")
                // The listener is attached to a query ordered by pontos, so children arrive with
                // stored pontos ascending. For stored -12, -8 and 0, they arrive in that order and
                // are shown as 12, 8 and 0, highest first once flipped.
                for (jogadores in dataSnapshot.children) {
                    // A child that yields null is neither adjusted nor added to the list.
                    val ranking = jogadores.getValue(Ranking::class.java)

                    if (ranking != null) {
                        // Flip the sign of the stored counters
                        if (ranking.pontos == 0.0) {
                        } else {
                            // Only pontos, capotepro, partidaganha and placarpro are stored
                            // negated. Flipping them back here means every later step works on
                            // positive counts, for example -12 becomes 12. Zero pontos are left
                            // alone, since flipping 0.0 would show -0.0.
                            ranking.setPontos(ranking.getPontos() * -1)
                        }

                        // The !! calls throw if a child lacks capotepro, partidaganha or
                        // placarpro, and that aborts the whole update.
                        ranking.setCapotepro(ranking.getCapotepro()!! * -1)
                        ranking.setPartidaganha(ranking.getPartidaganha()!! * -1)
                        ranking.setPlacarpro(ranking.getPlacarpro()!! * -1)

                        val accu = ranking.getPartidaganha()!!.toDouble()/(ranking.getPartidaganha()!! + ranking.getPartidaperdida()!!)

                        // No games played gives accuracy 0.0, so the NaN from 0.0 / 0 never
                        // reaches the comparisons below.
                        if(ranking.getPartidaganha() == 0 && ranking.getPartidaperdida() == 0){
                            ranking.setAccu(0.0)
                        }else
                        {
                            ranking.setAccu(accu)
                        }

                        // Score balance uses the already flipped placarpro. For example, 40 scored
                        // and 25 conceded gives 15.
                        var saldo = ranking.getPlacarpro()!! - ranking.getPlacarcontra()!!

                        ranking.setSaldo(saldo)

                        // The variable is reused for the capote balance. For example, 2 for and 3
                        // against gives -1.
                        saldo = ranking.getCapotepro()!! - ranking.getCapotecontra()!!

                        ranking.setSaldoCapote(saldo)

                        Log.d("nome","" + ranking.getNome())
                        Log.d("saldoCapote","" + ranking.getSaldoCapote())

                    }
                    // Logs "null" for a child that could not be read.
                    Log.d("ValorRanking","" + ranking?.getPontos())
                    if (ranking != null) {
                        listRanking?.add(ranking)
                    }
                }
                // Players tied on points are ordered by accuracy, then score balance, then capote balance
                var i = 0
                // This is not a full sort. For each position i, it compares every later j, and it
                // only reorders entries whose pontos are equal. It relies on the query having
                // already put the list in points order.
                while (i < listRanking!!.size){
                    var j = i + 1
                    while(j < listRanking!!.size){

                        // Kotlin == on the nullable Doubles compares their values, so two players
                        // both on 12.0 count as a tie.
                        if(listRanking?.get(i)?.getPontos() == listRanking?.get(j)?.getPontos())
                        {
                            // A swap happens when i has lower accuracy than j, which moves the
                            // more accurate player toward the top.
                            if(listRanking?.get(i)?.getAccu()!! < listRanking?.get(j)?.getAccu()!!){

                                // Swaps by copying every field between the two objects rather than
                                // swapping list elements. Any field added to Ranking must be
                                // copied in all three swap blocks, or it stays at its old index
                                // and ends up paired with another player.
                                val nomeAux = listRanking?.get(i)?.nome
                                val pontosAux = listRanking?.get(i)?.pontos
                                val accuAux = listRanking?.get(i)?.getAccu()
                                val saldoAux = listRanking?.get(i)?.getSaldo()
                                val capoteproAux = listRanking?.get(i)?.capotepro
                                val capotecontraAux = listRanking?.get(i)?.capotecontra
                                val partidaganhaAux = listRanking?.get(i)?.partidaganha
                                val partidaperdidaAux = listRanking?.get(i)?.partidaperdida
                                val saldoCapoteAux = listRanking?.get(i)?.saldoCapote
                                val placarproAux = listRanking?.get(i)?.placarpro
                                val placarcontraAux = listRanking?.get(i)?.placarcontra

                                listRanking?.get(i)?.nome = listRanking?.get(j)?.nome
                                listRanking?.get(i)?.setPontos( listRanking?.get(j)?.getPontos()!!)
                                listRanking?.get(i)?.accu = listRanking?.get(j)?.getAccu()!!
                                listRanking?.get(i)?.saldo = listRanking?.get(j)?.getSaldo()
                                listRanking?.get(i)?.capotepro = listRanking?.get(j)?.capotepro
                                listRanking?.get(i)?.capotecontra = listRanking?.get(j)?.capotecontra
                                listRanking?.get(i)?.partidaganha = listRanking?.get(j)?.partidaganha
                                listRanking?.get(i)?.partidaperdida = listRanking?.get(j)?.partidaperdida
                                listRanking?.get(i)?.saldoCapote = listRanking?.get(j)?.saldoCapote
                                listRanking?.get(i)?.placarpro = listRanking?.get(j)?.placarpro
                                listRanking?.get(i)?.placarcontra = listRanking?.get(j)?.placarcontra

                                listRanking?.get(j)?.nome = nomeAux
                                listRanking?.get(j)?.setPontos(pontosAux!!)
                                listRanking?.get(j)?.accu = accuAux!!
                                listRanking?.get(j)?.saldo = saldoAux
                                listRanking?.get(j)?.capotepro =capoteproAux
                                listRanking?.get(j)?.capotecontra = capotecontraAux
                                listRanking?.get(j)?.partidaganha = partidaganhaAux
                                listRanking?.get(j)?.partidaperdida = partidaperdidaAux
                                listRanking?.get(j)?.saldoCapote = saldoCapoteAux
                                listRanking?.get(j)?.placarpro = placarproAux
                                listRanking?.get(j)?.placarcontra = placarcontraAux
                            }

                            // This check runs after any accuracy swap above, so it compares the
                            // current contents of positions i and j. After a swap the accuracies
                            // differ and this branch is skipped.
                            if(listRanking?.get(i)?.accu == listRanking?.get(j)?.accu) {


                                // On equal points and accuracy, the higher score balance wins. For
                                // example, 15 moves ahead of 7.
                                if (listRanking?.get(i)?.getSaldo()!! < listRanking?.get(j)?.getSaldo()!!)
                                {
                                        val nomeAux = listRanking?.get(i)?.nome
                                        val pontosAux = listRanking?.get(i)?.pontos
                                        val accuAux = listRanking?.get(i)?.getAccu()
                                        val saldoAux = listRanking?.get(i)?.getSaldo()
                                        val capoteproAux = listRanking?.get(i)?.capotepro
                                        val capotecontraAux = listRanking?.get(i)?.capotecontra
                                        val partidaganhaAux = listRanking?.get(i)?.partidaganha
                                        val partidaperdidaAux = listRanking?.get(i)?.partidaperdida
                                        val saldoCapoteAux = listRanking?.get(i)?.saldoCapote
                                        val placarproAux = listRanking?.get(i)?.placarpro
                                        val placarcontraAux = listRanking?.get(i)?.placarcontra

                                        listRanking?.get(i)?.nome = listRanking?.get(j)?.nome
                                        listRanking?.get(i)?.setPontos(listRanking?.get(j)?.getPontos()!!)
                                        listRanking?.get(i)?.accu = listRanking?.get(j)?.getAccu()!!
                                        listRanking?.get(i)?.saldo = listRanking?.get(j)?.getSaldo()
                                        listRanking?.get(i)?.capotepro = listRanking?.get(j)?.capotepro
                                        listRanking?.get(i)?.capotecontra =
                                            listRanking?.get(j)?.capotecontra
                                        listRanking?.get(i)?.partidaganha =
                                            listRanking?.get(j)?.partidaganha
                                        listRanking?.get(i)?.partidaperdida =
                                            listRanking?.get(j)?.partidaperdida
                                        listRanking?.get(i)?.saldoCapote = listRanking?.get(j)?.saldoCapote
                                        listRanking?.get(i)?.placarpro = listRanking?.get(j)?.placarpro
                                        listRanking?.get(i)?.placarcontra = listRanking?.get(j)?.placarcontra

                                        listRanking?.get(j)?.nome = nomeAux
                                        listRanking?.get(j)?.setPontos(pontosAux!!)
                                        listRanking?.get(j)?.accu = accuAux!!
                                        listRanking?.get(j)?.saldo = saldoAux
                                        listRanking?.get(j)?.capotepro = capoteproAux
                                        listRanking?.get(j)?.capotecontra = capotecontraAux
                                        listRanking?.get(j)?.partidaganha = partidaganhaAux
                                        listRanking?.get(j)?.partidaperdida = partidaperdidaAux
                                        listRanking?.get(j)?.saldoCapote = saldoCapoteAux
                                        listRanking?.get(j)?.placarpro = placarproAux
                                        listRanking?.get(j)?.placarcontra = placarcontraAux

                                }

                                 // Compares the values as they stand after any score-balance swap
                                 // just above.
                                 if(listRanking?.get(i)?.saldo == listRanking?.get(j)?.saldo)
                                 {
                                    // The final tie-break is the higher capote balance. For
                                    // example, 1 moves ahead of -1.
                                    if(listRanking?.get(i)?.getSaldoCapote()!! < listRanking?.get(j)?.getSaldoCapote()!!)
                                    {
                                        val nomeAux = listRanking?.get(i)?.nome
                                        val pontosAux = listRanking?.get(i)?.pontos
                                        val accuAux = listRanking?.get(i)?.getAccu()
                                        val saldoAux = listRanking?.get(i)?.getSaldo()
                                        val capoteproAux = listRanking?.get(i)?.capotepro
                                        val capotecontraAux = listRanking?.get(i)?.capotecontra
                                        val partidaganhaAux = listRanking?.get(i)?.partidaganha
                                        val partidaperdidaAux = listRanking?.get(i)?.partidaperdida
                                        val saldoCapoteAux = listRanking?.get(i)?.saldoCapote
                                        val placarproAux = listRanking?.get(i)?.placarpro
                                        val placarcontraAux = listRanking?.get(i)?.placarcontra

                                        listRanking?.get(i)?.nome = listRanking?.get(j)?.nome
                                        listRanking?.get(i)?.setPontos(listRanking?.get(j)?.getPontos()!!)
                                        listRanking?.get(i)?.accu = listRanking?.get(j)?.getAccu()!!
                                        listRanking?.get(i)?.saldo = listRanking?.get(j)?.getSaldo()
                                        listRanking?.get(i)?.capotepro = listRanking?.get(j)?.capotepro
                                        listRanking?.get(i)?.capotecontra = listRanking?.get(j)?.capotecontra
                                        listRanking?.get(i)?.partidaganha = listRanking?.get(j)?.partidaganha
                                        listRanking?.get(i)?.partidaperdida = listRanking?.get(j)?.partidaperdida
                                        listRanking?.get(i)?.saldoCapote = listRanking?.get(j)?.saldoCapote
                                        listRanking?.get(i)?.placarpro = listRanking?.get(j)?.placarpro
                                        listRanking?.get(i)?.placarcontra = listRanking?.get(j)?.placarcontra

                                        listRanking?.get(j)?.nome = nomeAux
                                        listRanking?.get(j)?.setPontos(pontosAux!!)
                                        listRanking?.get(j)?.accu = accuAux!!
                                        listRanking?.get(j)?.saldo = saldoAux
                                        listRanking?.get(j)?.capotepro = capoteproAux
                                        listRanking?.get(j)?.capotecontra = capotecontraAux
                                        listRanking?.get(j)?.partidaganha = partidaganhaAux
                                        listRanking?.get(j)?.partidaperdida = partidaperdidaAux
                                        listRanking?.get(j)?.saldoCapote = saldoCapoteAux
                                        listRanking?.get(j)?.placarpro = placarproAux
                                        listRanking?.get(j)?.placarcontra = placarcontraAux
                                    }

                                 }

                            }
                        }


                        // Moves on to the next later entry. Each pair (i, j) with j > i is visited
                        // exactly once.
                        j++
                    }
                    i++
                }

                // The adapter reads the shared list, so this redraws the rows with the new values
                // and order.
                arrayAdapterRanking?.notifyDataSetChanged()

                Log.d("Ciclo","aqiu passou")
            }

            // Errors are ignored, and the list keeps whatever it showed last.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        }
    }

    /**
     * The query fires once with the current data and then again on every change under the ranking
     * node.
     */
    override fun onStart() {
        super.onStart()
        // Ordering by pontos is what gives the snapshot its points order, and the tie-break loop
        // depends on that order.
        databaseReference?.orderByChild("pontos")?.addValueEventListener(valueEventListenerRanking)
        Log.i("Ciclo", "onStart")
    }

    override fun onStop() {
        super.onStop()
        // Detaches the listener so updates stop while the fragment is not visible. onStart
        // attaches it again.
        databaseReference?.removeEventListener(valueEventListenerRanking)
        Log.i("Ciclo", "onStop")
    }

}
