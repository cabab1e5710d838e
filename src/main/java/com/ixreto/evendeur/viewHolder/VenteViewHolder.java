/*
 * Caches three labels and the clickable layout of a list row once, so an adapter can rebind
 * recycled rows cheaply. It forwards clicks, with the row's adapter position, to its
 * ItemClickListner.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class VenteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView tv_nomProduit, tv_prixProduit, tv_dateVente;
    public RelativeLayout rl_click;

    public ItemClickListner listner;

    public VenteViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_nomProduit = itemView.findViewById(R.id.tv_nomProduit);
        tv_prixProduit = itemView.findViewById(R.id.tv_prixProduit);
        tv_dateVente = itemView.findViewById(R.id.tv_dateVente);
        rl_click = itemView.findViewById(R.id.rl_click);
    }

    public void setItemClickListner(ItemClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View view) {
        // Reading the position at click time keeps it correct after earlier rows shift. It is
        // NO_POSITION (-1) if the row is being removed.
        listner.onClick(view, getAdapterPosition(), false);
    }
}
