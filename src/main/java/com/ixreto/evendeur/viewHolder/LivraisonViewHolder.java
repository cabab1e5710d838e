/*
 * Caches the views of a list row (two labels, a clickable card and three icons) so the adapter can
 * bind each recycled row without new lookups. Clicks handed to onClick go to the listener set
 * through setItemClickListner, together with the row's current adapter position.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class LivraisonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tv_nom, tv_livreur;
    public CardView cv_click;
    public ImageView iv_livraison_info, iv_livraison_lose, iv_livraison_repro;

    public ItemClickListner listner;

    public LivraisonViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_nom = itemView.findViewById(R.id.tv_nom);
        cv_click = itemView.findViewById(R.id.cv_click);
        tv_livreur = itemView.findViewById(R.id.tv_livreur);
        iv_livraison_info = itemView.findViewById(R.id.iv_livraison_info);
        iv_livraison_lose = itemView.findViewById(R.id.iv_livraison_lose);
        iv_livraison_repro = itemView.findViewById(R.id.iv_livraison_repro);
    }

    public void setItemClickListner(ItemClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View view) {
        // The position is read when the click happens rather than stored at bind time, so it stays
        // correct after items above this row are inserted or removed.
        listner.onClick(view, getAdapterPosition(), false);
    }
}
