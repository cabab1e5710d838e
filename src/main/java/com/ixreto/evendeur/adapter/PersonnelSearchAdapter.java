/*
 * Abstract adapter for personnel search results. It inflates ligne_search_personnel and caches two
 * text views and a clickable card per row. Binding is left to a concrete subclass, and the row
 * count comes from the list it is given.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.PersonnelSearchModel;

import java.util.List;

public abstract class PersonnelSearchAdapter extends RecyclerView.Adapter<PersonnelSearchAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Stored as passed, not copied; getItemCount reads its current size.
     */
    private List<PersonnelSearchModel> mPersonnel;


    public PersonnelSearchAdapter(Context context, List<PersonnelSearchModel> personnel) {
        this.mContext = context;
        this.mPersonnel = personnel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_search_personnel, viewGroup, false);
        return new ViewHolder(view);
    }




    @Override
    public int getItemCount() {
        return mPersonnel.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so the subclass can fill both lines of text and attach the click handler to the
         * card.
         */
        public TextView tv_text1, tv_text2;
        public CardView cv_personnel_click;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_text1= itemView.findViewById(R.id.tv_text1);
            tv_text2= itemView.findViewById(R.id.tv_text2);
            cv_personnel_click= itemView.findViewById(R.id.cv_personnel_click);

        }


    }


}
