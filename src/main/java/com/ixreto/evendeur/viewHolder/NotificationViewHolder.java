/*
 * Looks up the row's title and content texts, the new-item marker and the row layout once, in the
 * constructor. It exposes them as public fields so an adapter can bind each recycled row without
 * searching its views again. A view missing from the layout leaves its field null.
 */
package com.ixreto.evendeur.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;

/**
 * Holds the views of one notification row: title, content, the unread marker and the row itself.
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView tv_title, tv_content;
    public ImageView iv_new;
    public LinearLayout llay_notification;

    public NotificationViewHolder(@NonNull View itemView) {
        super(itemView);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_content = itemView.findViewById(R.id.tv_content);
        iv_new = itemView.findViewById(R.id.iv_new);
        llay_notification = itemView.findViewById(R.id.llay_notification);
    }
}
