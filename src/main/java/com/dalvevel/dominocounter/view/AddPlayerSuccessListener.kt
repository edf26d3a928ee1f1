/*
 * Runs once the user-node write succeeds: it shows a long Snackbar anchored to the avatar. It also
 * switches the row's add button to the green check that InviteRow shows for already-invited users.
 */
package com.dalvevel.dominocounter.view

import android.support.design.widget.Snackbar
import android.widget.ImageView
import com.dalvevel.dominocounter.R
import com.google.android.gms.tasks.OnSuccessListener

internal class AddPlayerSuccessListener(private val clickListener: AddPlayerClickListener) :
    OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {
        Snackbar.make(clickListener.targetImageView, "Player added successfully to your championship!", Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()

        // The image is cleared first so only the check background is visible.
        clickListener.viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setImageResource(android.R.color.transparent)
        clickListener.viewHolder.itemView.findViewById<ImageView>(R.id.img_add_player).setBackgroundResource(R.drawable.ic_check_green_24dp)
    }

}
