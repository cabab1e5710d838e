/*
 * Caches the image, the promotion badge layout, the clickable layout and two labels of a list row
 * for an adapter to bind. It forwards clicks, with the row's adapter position, to the listener set
 * on it.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class ProduitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public ImageView iv_image;
    public RelativeLayout rl_promo_icon;
    public LinearLayout llay_click;
    public TextView tv_nom, tv_promo_count, tv_commission;


    public ItemClickListner listner;


    public ProduitViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_commission = itemView.findViewById(R.id.tv_commission);
        tv_promo_count = itemView.findViewById(R.id.tv_promo_count);
        iv_image = itemView.findViewById(R.id.iv_image);
        rl_promo_icon = itemView.findViewById(R.id.rl_promo_icon);
        llay_click = itemView.findViewById(R.id.llay_click);
    }

    public void setItemClickListner(ItemClickListner listner){
        this.listner = listner;
    }

    @Override
    public void onClick(View view)
    {
        // The boolean argument is always false here, whichever view was clicked. The position
        // comes from getAdapterPosition at click time and can be NO_POSITION (-1) during removal.
        listner.onClick(view, getAdapterPosition(), false);
    }
}
