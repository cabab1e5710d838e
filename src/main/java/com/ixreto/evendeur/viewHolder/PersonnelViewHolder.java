/*
 * Caches three labels, an image and a clickable layout of one list row, so the adapter can bind
 * recycled rows without repeated lookups. It passes clicks on to an ItemClickListner along with
 * the row's position.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.ItemClickListner;
import com.ixreto.evendeur.R;

public class PersonnelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView tv_nomPersonnel, tv_commission, tv_phoneNumber;
    public ImageView iv_personnel;
    public LinearLayout llay_click;
    /**
     * This field is set through setItemClickListner. onClick uses it without a null check, so it
     * must be assigned before the first click.
     */
    public ItemClickListner listner;

    public PersonnelViewHolder(@NonNull View itemView) {
        super(itemView);
        llay_click = itemView.findViewById(R.id.llay_click);
        tv_nomPersonnel = itemView.findViewById(R.id.tv_nomPersonnel);
        tv_commission = itemView.findViewById(R.id.tv_commission);
        tv_phoneNumber = itemView.findViewById(R.id.tv_phoneNumber);
        iv_personnel = itemView.findViewById(R.id.iv_personnel);
    }

    public void setItemClickListner(ItemClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View view) {
        listner.onClick(view, getAdapterPosition(), false);
    }
}
