/*
 * Fills one row of a Groupie list from a Partida: both scores, the start date, the match length or
 * a running chronometer, each player's medal counts, and each player's name and avatar. Start and
 * end times are stored negated, so each is negated back before use. The four player lookups are
 * asynchronous single reads from Firebase. Each callback writes to the views only if the row is
 * still bound to this item, because Groupie reuses rows.
 */
package com.dalvevel.dominocounter.view

import android.os.SystemClock
import android.util.Log
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.help.Base64Custom
import com.dalvevel.dominocounter.model.Partida
import com.dalvevel.dominocounter.model.Usuario
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.lista_tab2.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * bind reads the current value of match on every call, so replacing it takes effect the next time
 * the row is bound.
 */
class MatchItemRow(var match : Partida): Item<ViewHolder>() {
    override fun bind(viewHolder: ViewHolder, position: Int) {
        // Set display scores of each match
        viewHolder.itemView.tv_placar1.text = match.placar1.toString()
        viewHolder.itemView.tv_placar2.text = match.placar2.toString()
        // Convert tsinicial to ddMMMyyyy H:mm (timestamps are stored negated)
        val dtTsInicial = Date(-match.tsinicial!!)
        // MMM gives the month abbreviation in the device's default locale, which the next line
        // upper-cases.
        val formatter = SimpleDateFormat("ddMMMyyyy H:mm")
        viewHolder.itemView.tv_datetime.text = formatter.format(dtTsInicial).toUpperCase()
        // Calculate resulting time
        val margin = (-match.tsfinal!!)-(-match.tsinicial!!)
        // For 3725000 ms: 3725 s rem 60 = 5. The next lines give 62 min rem 60 = 2 and 1 h rem 24
        // = 1. Whole days are dropped.
        val secs = TimeUnit.MILLISECONDS.toSeconds(margin).rem(60)
        val mins = TimeUnit.MILLISECONDS.toMinutes(margin).rem(60)
        val hrs= TimeUnit.MILLISECONDS.toHours(margin).rem(24)
        // Zero-pads each part to two digits, so the example becomes "01:02:05".
        val sHrs = if (hrs<10) "0" + hrs else hrs.toString()
        val sMins = if (mins<10) "0" + mins else mins.toString()
        val sSecs = if (secs<10) "0" + secs else secs.toString()
        val strFullTime : String = sHrs + ":" + sMins + ":" + sSecs
        val strPartTime : String = sMins + ":" + sSecs
        // Check if match ended or not, in order to display time difference accordingly
        if (match.tsinicialelapsed != null && match.status.equals("Andamento", true)) {
            // Chronometer.base is on the elapsedRealtime clock. Subtracting this
            // wall-clock-to-uptime offset from the start time converts it, so the display counts
            // from the real start of the match.
            val elapsedRealtimeOffset: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            viewHolder.itemView.tv_chronos.base = (-match.tsinicial!!) - elapsedRealtimeOffset
            viewHolder.itemView.tv_chronos.start()
        } else {
            // A recycled row may still run the chronometer of an ongoing match.
            viewHolder.itemView.tv_chronos.stop()
            // A match under an hour shows mm:ss, such as "45:00". Longer ones show hh:mm:ss.
            if (sHrs.equals("00", true))
                viewHolder.itemView.tv_chronos.text = strPartTime
            else
                viewHolder.itemView.tv_chronos.text = strFullTime
        }
        // Medals distribution
        viewHolder.itemView.tv_jog1medal.text = match.jog1gold?.toString() + " - " + match.jog1silver?.toString() + " - " + match.jog1bronze?.toString()
        viewHolder.itemView.tv_jog2medal.text = match.jog2gold?.toString() + " - " + match.jog2silver?.toString() + " - " + match.jog2bronze?.toString()
        viewHolder.itemView.tv_jog3medal.text = match.jog3gold?.toString() + " - " + match.jog3silver?.toString() + " - " + match.jog3bronze?.toString()
        viewHolder.itemView.tv_jog4medal.text = match.jog4gold?.toString() + " - " + match.jog4silver?.toString() + " - " + match.jog4bronze?.toString()
        val firebase = FirebaseDatabase.getInstance()
        // One reference serves all four player lookups. Each lookup's child key is the
        // Base64Custom encoding of that player's jogadorN value.
        val referenciaUsuarios = firebase.getReference("/usuarios")
        // Each player's profile is read once under /usuarios, keyed by the Base64Custom-encoded
        // jogadorN value. The callback fills in the name and avatar after bind has already
        // returned, unless the row has meanwhile been bound to another item.
        referenciaUsuarios
                .child("/" + Base64Custom.codificarBase64(match.jogador1)).addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Compares by identity with the item the holder is bound to now. A late
                        // reply for an earlier binding is dropped, so it cannot overwrite another
                        // match's row.
                        if (viewHolder.item !== this@MatchItemRow) return
                        val usuario = dataSnapshot.getValue(Usuario::class.java)
                        viewHolder.itemView.tv_jog1.text = usuario?.nome
                        Picasso.get().load(usuario?.avatar).into(viewHolder.itemView.imageViewjog1)
                        // Without an avatar URL, the ic_avatar drawable is set as the image view's
                        // background.
                        if (usuario?.avatar == null) {
                            viewHolder.itemView.imageViewjog1.setBackgroundResource(R.drawable.ic_avatar)
                        }
                    }
                    // A failed read is only logged under this tag, so the name and image views
                    // keep their previous contents.
                    override fun onCancelled(databaseError: DatabaseError?) {
                        Log.d("AllMatchesFragment", databaseError.toString())
                    }
                })
        referenciaUsuarios
                .child("/" + Base64Custom.codificarBase64(match.jogador2)).addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (viewHolder.item !== this@MatchItemRow) return
                        val usuario = dataSnapshot.getValue(Usuario::class.java)
                        viewHolder.itemView.tv_jog2.text = usuario?.nome
                        Picasso.get().load(usuario?.avatar).into(viewHolder.itemView.imageViewjog2)
                        if (usuario?.avatar == null) {
                            viewHolder.itemView.imageViewjog2.setBackgroundResource(R.drawable.ic_avatar)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError?) {
                        Log.d("AllMatchesFragment", databaseError.toString())
                    }
                })
        referenciaUsuarios
                .child("/" + Base64Custom.codificarBase64(match.jogador3)).addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (viewHolder.item !== this@MatchItemRow) return
                        val usuario = dataSnapshot.getValue(Usuario::class.java)
                        viewHolder.itemView.tv_jog3.text = usuario?.nome
                        Picasso.get().load(usuario?.avatar).into(viewHolder.itemView.imageViewjog3)
                        if (usuario?.avatar == null) {
                            viewHolder.itemView.imageViewjog3.setBackgroundResource(R.drawable.ic_avatar)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError?) {
                        Log.d("AllMatchesFragment", databaseError.toString())
                    }
                })
        referenciaUsuarios
                .child("/" + Base64Custom.codificarBase64(match.jogador4)).addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (viewHolder.item !== this@MatchItemRow) return
                        val usuario = dataSnapshot.getValue(Usuario::class.java)
                        viewHolder.itemView.tv_jog4.text = usuario?.nome
                        Picasso.get().load(usuario?.avatar).into(viewHolder.itemView.imageViewjog4)
                        if (usuario?.avatar == null) {
                            viewHolder.itemView.imageViewjog4.setBackgroundResource(R.drawable.ic_avatar)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError?) {
                        Log.d("AllMatchesFragment", databaseError.toString())
                    }
                })
    }

    /**
     * Groupie inflates this layout for the row. Every synthetic view id used in bind comes from
     * it.
     */
    override fun getLayout(): Int {
        return R.layout.lista_tab2
    }

}
