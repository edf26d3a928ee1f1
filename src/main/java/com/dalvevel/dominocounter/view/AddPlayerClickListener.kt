/*
 * On a tap, writes the user's name and email under championship/<keyChampionship>/usuarios/<uid>
 * and marks that championship true under the user's own node. Only the second write gets a success
 * listener, which reads targetImageView and viewHolder from this object.
 */
package com.dalvevel.dominocounter.view

import android.util.Log
import android.view.View
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.xwray.groupie.ViewHolder
import de.hdodenhof.circleimageview.CircleImageView

internal class AddPlayerClickListener(
    private val row: InviteRow,
    private val name: String?,
    private val email: String?,
    private val uid: String,
    private val keyChampionship: String?,
    private val usuariosReference : DatabaseReference, val targetImageView: CircleImageView,
    val viewHolder: ViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val championship = FirebaseDatabase.getInstance().getReference("championship")

        Log.d(row.TAG, "$name $email $uid")
        // Concatenating with "" turns a null keyChampionship into the text "null" rather than
        // failing.
        val playerRef = championship.child("" + keyChampionship)
            .child("usuarios").child(uid)

        // name!! and email!! throw before either write starts if a value is missing.
        playerRef.setValue(InviteUsuario(name!!, email!!))

        usuariosReference.child(uid).child("championship").child(""+keyChampionship).setValue(true)
            .addOnSuccessListener(AddPlayerSuccessListener(this))

        Log.d(row.TAG, "add_player icon works")
    }
}
