/*
 * Shows a list of Partida items in an adapter-backed list, one lista_tab2 row per item with its
 * placar1 and placar2 as text. getView reuses a recycled row when one is passed in and reads its
 * ViewHolder from the row's tag. Otherwise it inflates a new row, builds a holder and stores it in
 * the tag. The count, item and id methods all read straight from items.
 */
package com.dalvevel.dominocounter.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.model.Partida

class AdapterTab2Kt(private val activity: Activity, private val items: ArrayList<Partida>) : BaseAdapter() {

    /**
     * Looks up the two TextViews once per inflated row, so rebinding a recycled row needs no
     * further findViewById calls.
     */
    private class ViewHolder(row: View?) {

        var txtPlacar1: TextView? = null
        var txtPlacar2: TextView? = null

        init {
            this.txtPlacar1 = row?.findViewById(R.id.txtPlacar1P)
            this.txtPlacar2 = row?.findViewById(R.id.txtPlacar2P)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val viewHolder: ViewHolder
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.lista_tab2, null)
            viewHolder = ViewHolder(view)
            // The tag must be set here because the recycled branch casts convertView.tag back to
            // ViewHolder.
            view?.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        val partida = items[position]
        viewHolder.txtPlacar1?.text = partida.placar1.toString()
        viewHolder.txtPlacar2?.text = partida.placar2.toString()
        return view as View
    }

    override fun getItem(i: Int): Partida {
        return items[i]
    }

    /**
     * The id is just the position, so it follows the row's slot, not the Partida, when the list
     * changes.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
}
