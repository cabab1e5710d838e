/*
 * Abstract RecyclerView adapter for a list of Vente records: each row inflates ligne_vente, and
 * its holder keeps the product name, price and sale date text views plus a clickable layout. A
 * subclass must implement onBindViewHolder to fill them.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.Vente;

import java.util.List;

public abstract class VenteAdapter extends RecyclerView.Adapter<VenteAdapter.ViewHolder> {

    private Context mContext ;
    private List<Vente> mVente;

    public VenteAdapter(Context mContext, List<Vente> mVente) {
        this.mContext = mContext;
        this.mVente = mVente;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_vente, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fades a view from fully transparent to fully opaque over 500 ms; startAnimation replaces any
     * animation already set on that view.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    @Override
    public int getItemCount() {
        return mVente.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nomProduit, tv_prixProduit, tv_dateVente;
        public RelativeLayout rl_click;
        /**
         * Not assigned by the constructor, so it stays null until other code sets it.
         */
        public ItemClickListner listner;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_nomProduit = itemView.findViewById(R.id.tv_nomProduit);
            tv_prixProduit = itemView.findViewById(R.id.tv_prixProduit);
            tv_dateVente = itemView.findViewById(R.id.tv_dateVente);

            rl_click = itemView.findViewById(R.id.rl_click);

        }
    }
}
