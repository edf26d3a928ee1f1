// Stand-in for Groupie's Item: one row, its layout and how it binds.
package com.xwray.groupie;

public abstract class Item<VH extends ViewHolder> {

    public abstract void bind(VH viewHolder, int position);

    public abstract int getLayout();
}
