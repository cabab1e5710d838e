/*
 * Abstract RecyclerView adapter that shows one row per string in a list, inflating the
 * ligne_detail layout for each row and caching its four views in a ViewHolder. It does not
 * implement onBindViewHolder, so a concrete subclass must fill the holder's public views for each
 * position.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;

import java.util.List;

public abstract class ProduitDetailAdapter extends RecyclerView.Adapter<ProduitDetailAdapter.ViewHolder> {

    private Context mContext ;
    private List<String> mDetail;

    public ProduitDetailAdapter(Context mContext, List<String> mDetail) {
        this.mContext = mContext;
        this.mDetail = mDetail;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so its current size is read on every call.
        return mDetail.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_nom ;
        public ImageView iv_check;
        public RelativeLayout rl_click;
        public ImageView iv_background;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_nom = itemView.findViewById(R.id.tv_nom);
            iv_check = itemView.findViewById(R.id.iv_check);
            rl_click = itemView.findViewById(R.id.rl_click);
            iv_background = itemView.findViewById(R.id.iv_background);

        }
    }
}
