/*
 * Holds the cached child views of a side-category list row for an adapter to bind, and forwards
 * clicks to an ItemClickListner along with the row's adapter position.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class CategorieSideViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout llay_select, llay_select2, llay_click;
    public TextView tv_nom;


    public ItemClickListner listner;

    public CategorieSideViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_nom = itemView.findViewById(R.id.tv_nom);
        llay_select = itemView.findViewById(R.id.llay_select);
        llay_select2 = itemView.findViewById(R.id.llay_select2);
        llay_click = itemView.findViewById(R.id.llay_click);
    }

    public void setItemClickListner(ItemClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View view) {
        // Throws NullPointerException if a click arrives before setItemClickListner is called, and
        // the position can be NO_POSITION (-1) while the row is being removed.
        listner.onClick(view, getAdapterPosition(), false);
    }
}
