/*
 * Looks up the name label, checkbox and card of a category list row once per holder, so rebinding
 * on scroll reuses them, and relays clicks with the row's adapter position.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class CategorieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tv_nom;
    public CheckBox cb_categorie;
    public CardView cv_click;

    public ItemClickListner listner;

    public CategorieViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_nom = itemView.findViewById(R.id.tv_nom);
        cv_click = itemView.findViewById(R.id.cv_click);
        // findViewById returns null for an id that the inflated layout lacks, and that field then
        // stays null.
        cb_categorie = itemView.findViewById(R.id.cb_categorie);
    }

    public void setItemClickListner(ItemClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View view) {
        listner.onClick(view, getAdapterPosition(), false);
    }
}
