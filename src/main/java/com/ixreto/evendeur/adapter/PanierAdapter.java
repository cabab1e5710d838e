/*
 * Abstract adapter for basket rows. It inflates ligne_panier and caches each row's text, image and
 * card views in a ViewHolder. The row count comes from the list it is given. Binding the data is
 * left to a concrete subclass, since onBindViewHolder is not implemented here.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.Panier;

import java.util.List;

public abstract class PanierAdapter extends RecyclerView.Adapter<PanierAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Stored as passed; getItemCount reads its size, so changes show once the owner notifies the
     * adapter.
     */
    private List<Panier>  mPanier;


    public PanierAdapter(Context context, List<Panier> panier) {
        this.mContext = context;
        this.mPanier = panier;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_panier, viewGroup, false);
        return new ViewHolder(view);
    }


    private int i=0;



    @Override
    public int getItemCount() {
        return mPanier.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so that the subclass's binding code can set texts, images and click handlers.
         */
        public TextView tv_nom,tv_remove,tv_prix,tv_quantite;
        public ImageView iv_image,iv_edit,iv_remove,iv_plus,iv_mois;
        public CardView cv_click;

        public ViewHolder(View itemView) {
            super(itemView);


            // Each id must exist in ligne_panier; findViewById returns null for a missing one.
            tv_nom= itemView.findViewById(R.id.tv_nom);
            tv_remove= itemView.findViewById(R.id.tv_remove);
            tv_prix= itemView.findViewById(R.id.tv_prix);
            iv_edit= itemView.findViewById(R.id.iv_edit);
            iv_remove= itemView.findViewById(R.id.iv_remove);
            iv_image= itemView.findViewById(R.id.iv_image);
            iv_mois= itemView.findViewById(R.id.iv_mois);
            iv_plus= itemView.findViewById(R.id.iv_plus);
            tv_quantite= itemView.findViewById(R.id.tv_quantite);
            cv_click= itemView.findViewById(R.id.cv_click);


        }


    }


}
