/*
 * Supplies spinner rows that each pair an image resource with a name, both taken from two parallel
 * arrays at the same position.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreto.evendeur.R;

public class AdapterPaysSelect extends BaseAdapter {
    Context context;
    /**
     * Must be at least as long as noms, because the count comes from noms and getView indexes both
     * arrays by position.
     */
    int[] images;
    String[] noms;
    LayoutInflater inflater;

    public AdapterPaysSelect(Context context, int[] images, String[] noms) {
        this.context = context;
        this.images = images;
        this.noms = noms;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return noms.length;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so callers find the
     * selection by its index in the arrays.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on every call without reusing the recycled view.
        view = inflater.inflate(R.layout.spinner_row_pays_select, null);
        ImageView icon = view.findViewById(R.id.imageView);
        TextView names = view.findViewById(R.id.textView);
        icon.setImageResource(images[i]);
        names.setText(noms[i]);
        return view;
    }
}
