/*
 * Lists products with a Glide-loaded thumbnail and a commission amount chosen by the signed-in
 * user's role. A click on the row opens MainProduitDetail with the Produit attached as an intent
 * extra. Prevalent.onlineUsers must be set before binding, because each row reads its role.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.MainProduitDetail;
import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.prevalent.Prevalent;

import java.util.List;

public class ProduitAdapter extends RecyclerView.Adapter<ProduitAdapter.ViewHolder> {

    private Context mContext;
    private List<Produit>  mProduit;


    public ProduitAdapter(Context context, List<Produit> produit) {
        this.mContext = context;
        this.mProduit = produit;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_produit, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Produit produit = mProduit.get(position);

        // Glide loads asynchronously into the recycled ImageView, replacing any earlier request on
        // it.
        Glide.with(mContext).load(produit.getThumb()).into(holder.iv_image);

        // The role picks the field to show: "Parrain" uses getCxParrainSpecial, "Evendeur" uses
        // getCxVendeur, and any other role uses the plain price. For example, an Evendeur row
        // reads "Commission: " plus cxVendeur plus " Fcfa".
        if (Prevalent.onlineUsers.getRole().equals("Parrain")) {
            holder.tv_commission.setText("Commission: "+produit.getCxParrainSpecial()+" Fcfa");
        } else if(Prevalent.onlineUsers.getRole().equals("Evendeur")) {
            holder.tv_commission.setText("Commission: "+produit.getCxVendeur()+" Fcfa");
        } else {
            holder.tv_commission.setText("Commission: "+produit.getPrix()+" Fcfa");
        }


        // Set again on each bind, so the captured produit always matches the row's current
        // position.
        holder.llay_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MainProduitDetail.class);
                // Compiles only because Produit fits a putExtra overload, so it must stay
                // Serializable or Parcelable.
                intent.putExtra("produit", produit);
                mContext.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mProduit.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_nom,tv_commission,tv_promo_count;
        public ImageView iv_image;
        public ItemClickListner listner;
        public RelativeLayout rl_promo_icon;
        public LinearLayout llay_click;

        public ViewHolder(View itemView) {
            super(itemView);


            // Each id must exist in ligne_produit; findViewById returns null for a missing one.
            tv_commission= itemView.findViewById(R.id.tv_commission);
            tv_promo_count= itemView.findViewById(R.id.tv_promo_count);
            iv_image= itemView.findViewById(R.id.iv_image);
            rl_promo_icon= itemView.findViewById(R.id.rl_promo_icon);
            llay_click= itemView.findViewById(R.id.llay_click);


        }


    }


}
