/*
 * Binds one Usuario into a lista_invite row with name, email, avatar and an add-player button
 * whose icon shows whether that user already belongs to the current championship. The championship
 * key comes from shared preferences on each bind. The user's node key is
 * Base64Custom.codificarBase64 of the email. A one-time read of usuarios/<uid>/championship picks
 * the invite icon or the green check. The click listener receives the same uid, key and reference,
 * so its writes land where this read looks.
 */
package com.dalvevel.dominocounter.view

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.help.Base64Custom
import com.dalvevel.dominocounter.model.Usuario
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

class InviteRow(val ctx: Context, val user : Usuario) : Item<ViewHolder>() {

    val TAG = InviteRow::class.java.simpleName
    val PREFS_FILENAME = "com.dalvevel.dominocounter.prefs"
    /**
     * Reassigned on every bind rather than kept from an earlier one.
     */
    var prefs: SharedPreferences? = null

    override fun bind(viewHolder: ViewHolder, position: Int) {

        Log.d(TAG,"chegou bind")

        //Recuperar dados
        prefs = this.ctx.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        // Falls back to "DEFAULT" when no championship key has been saved.
        val keyChampionship = prefs!!.getString("keyChampionship","DEFAULT")

        viewHolder.itemView.findViewById<TextView>(R.id.tv_nome_player).text = user.nome
        viewHolder.itemView.findViewById<TextView>(R.id.tv_email_player).text = user.email

        val avatar = viewHolder.itemView.findViewById<CircleImageView>(R.id.img_avatar_player)

        Picasso.get().load(user.avatar).into(avatar)

        // The fallback background is set only when there is no avatar URL.
        if (user.avatar == null)
            viewHolder.itemView.findViewById<CircleImageView>(R.id.img_avatar_player)
                .setBackgroundResource(R.drawable.ic_avatar)

        val nome = user.nome
        val email = user.email

        val uid = Base64Custom.codificarBase64(user.email)

        val reference = FirebaseDatabase.getInstance().getReference("usuarios")

        // The read is asynchronous, so its callback can arrive after the row has been rebound to
        // another item.
        reference.child(uid).child("championship").addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot?) {
                // A row bound to another user since this read began is left to that user's read.
                if (viewHolder.item !== this@InviteRow) return

                val children = dataSnapshot!!.children

                // Default icon: player not yet invited
                viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setBackgroundResource(android.R.color.transparent)
                // Resetting to the invite icon first keeps a recycled row from showing a check
                // left by a previous user.
                viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setBackgroundResource(R.drawable.ic_invite)

                for (jogador in children)
                {
                    val key = jogador.getKey()
                    Log.d(TAG,key + " " + keyChampionship )

                    // An exact key match; for example, a saved key "abc" matches only a child
                    // named exactly "abc".
                    if(keyChampionship.equals(key))
                    {

                        viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setImageResource(android.R.color.transparent)
                        viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setBackgroundResource(R.drawable.ic_check_green_24dp)

                    }

                }

            }

            override fun onCancelled(databaseError: DatabaseError?) {

            }
        })

        // Each bind installs a fresh listener, replacing the one left by the row's previous item.
        viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setOnClickListener(
            AddPlayerClickListener(this, nome, email, uid, keyChampionship, reference, avatar, viewHolder))

    }



    override fun getLayout(): Int {
        Log.d(TAG, "chegou getLayout")
        return R.layout.lista_invite
    }


}
