/*
 * Shows chat messages in a RecyclerView. getItemViewType marks a message as right-hand when its
 * sender equals the signed-in phone in Prevalent.onlineUsers, and left-hand otherwise.
 * onCreateViewHolder inflates the matching layout for that type, and onBindViewHolder sets the
 * text.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.Message;
import com.ixreto.evendeur.prevalent.Prevalent;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;

    private Context mContext;
    /**
     * Stored as passed, not copied, so the owner's changes appear after it notifies the adapter.
     */
    private List<Message> mMessage;

    public MessageAdapter(Context mContext, List<Message> mMessage){
        this.mContext = mContext;
        this.mMessage = mMessage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts must contain tv_message, because one ViewHolder class serves both types.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_message_droite, parent, false);
            return new ViewHolder(view);
        }else{

            View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_message_gauche,parent,false);
            return new ViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Message message = mMessage.get(position);
        holder.tv_message.setText(message.getMessage());

    }

    @Override
    public int getItemCount() {
        return mMessage.size();
    }

    @Override
    public int getItemViewType(int position) {

        // equals is called on the sender, so every message needs a non-null sender, and
        // Prevalent.onlineUsers must be set before the list is shown.
        if (mMessage.get(position).getSender().equals(Prevalent.onlineUsers.getPhone())) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_message;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_message= itemView.findViewById(R.id.tv_message);


        }


    }

    /**
     * Fades a view from transparent to fully opaque over 500 ms.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

}
