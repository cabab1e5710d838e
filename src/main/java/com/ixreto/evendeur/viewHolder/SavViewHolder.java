/*
 * Caches the four labels and the clickable layout of a list row showing a message, a name, a
 * client and a date, so adapters can rebind recycled rows without lookups. Clicks go to the
 * ItemClickListner with the row's adapter position.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class SavViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    public TextView tv_message, tv_nom, tv_client, tv_date;
    public LinearLayout llay_click;


    public ItemClickListner listner;


    public SavViewHolder(@NonNull View itemView)
    {
        super(itemView);
        tv_message = itemView.findViewById(R.id.tv_message);
        tv_nom = itemView.findViewById(R.id.tv_nom);
        tv_client = itemView.findViewById(R.id.tv_client);
        tv_date = itemView.findViewById(R.id.tv_date);
        llay_click = itemView.findViewById(R.id.llay_click);
    }

    public void setItemClickListner(ItemClickListner listner){
        this.listner = listner;
    }

    @Override
    public void onClick(View view)
    {
        // Fails with NullPointerException if no listener was set before the click.
        listner.onClick(view, getAdapterPosition(), false);
    }
}
