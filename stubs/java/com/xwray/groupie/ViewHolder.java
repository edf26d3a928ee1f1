// Stand-in for Groupie's ViewHolder (com.xwray.groupie) on the support RecyclerView.
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    Item item;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /** The item this holder was bound to last. */
    public Item getItem() {
        return item;
    }
}
