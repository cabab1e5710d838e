/*
 * Stand-in for the auto image slider library's com.smarteist.autoimageslider.SliderViewAdapter:
 * makes and binds the view of each slide shown by a SliderView.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private final List<SliderView> sliders = new ArrayList<>();

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    /** Makes every SliderView using this adapter show its current slide again. */
    public void notifyDataSetChanged() {
        for (SliderView slider : new ArrayList<>(sliders)) {
            slider.showCurrentSlide();
        }
    }

    void register(SliderView slider) {
        if (!sliders.contains(slider)) {
            sliders.add(slider);
        }
    }

    void unregister(SliderView slider) {
        sliders.remove(slider);
    }

    ViewHolder createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    void bindViewHolder(ViewHolder holder, int position) {
        onBindViewHolder((VH) holder, position);
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
