/*
 * Abstract RecyclerView adapter for a list of ProduitSearch items: it inflates
 * ligne_search_produit for each row and caches a text view and a clickable card in each
 * ViewHolder. Filling and wiring those views is left to a subclass, which must implement
 * onBindViewHolder.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.ProduitSearch;

import java.util.List;

public abstract class ProduitSearchAdapter extends RecyclerView.Adapter<ProduitSearchAdapter.ViewHolder> {

    private Context mContext ;
    private List<ProduitSearch> mProduit;

    public ProduitSearchAdapter(Context mContext, List<ProduitSearch> mProduit) {
        this.mContext = mContext;
        this.mProduit = mProduit;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row correct layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_search_produit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reads the size live from the shared list, so callers must notify the adapter after
        // changing it.
        return mProduit.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_text1;
        public CardView cv_personnel_click;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_text1 = itemView.findViewById(R.id.tv_text1) ;

            cv_personnel_click = itemView.findViewById(R.id.cv_personnel_click);

        }
    }


}
