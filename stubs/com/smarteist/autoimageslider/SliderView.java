/*
 * Stand-in for the auto image slider library's com.smarteist.autoimageslider.SliderView: shows one
 * slide of its adapter at a time and, once startAutoCycle() is called, moves to the next slide
 * (wrapping to the first) every scroll-time seconds on the main looper. Indicator and transform
 * settings are recorded but nothing is drawn or animated.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Unlike the library's view, which pages through a ViewPager and lets the user swipe, this stub
 * keeps one slide view, rebinds it for each position and ignores touch.
 */
public class SliderView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 0) {
                currentPosition = (currentPosition + 1) % count;
                showCurrentSlide();
            }
            scheduleNext();
        }
    };

    private SliderViewAdapter<?> adapter;
    private SliderViewAdapter.ViewHolder holder;
    private int currentPosition;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private IndicatorAnimations indicatorAnimation = IndicatorAnimations.SLIDE;
    private SliderAnimations transformAnimation = SliderAnimations.SIMPLETRANSFORMATION;
    private int indicatorRadius;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's first slide. */
    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) {
            adapter.unregister(this);
        }
        adapter = sliderAdapter;
        holder = null;
        currentPosition = 0;
        removeAllViews();
        if (adapter != null) {
            adapter.register(this);
            showCurrentSlide();
        }
    }

    public void setScrollTimeInSec(int time) {
        scrollTimeInSec = time;
        if (autoCycle) {
            scheduleNext();
        }
    }

    public void startAutoCycle() {
        autoCycle = true;
        scheduleNext();
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    public void setIndicatorRadius(int radius) {
        indicatorRadius = radius;
    }

    /** Binds the current position into the slide's view, making the view the first time. */
    void showCurrentSlide() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 0) {
            currentPosition = 0;
            removeAllViews();
            return;
        }
        if (currentPosition >= count) {
            currentPosition = count - 1;
        }
        if (holder == null) {
            holder = adapter.createViewHolder(this);
        }
        adapter.bindViewHolder(holder, currentPosition);
        if (holder.itemView.getParent() != this) {
            removeAllViews();
            ViewParent parent = holder.itemView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.itemView);
            }
            addView(holder.itemView, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void scheduleNext() {
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, Math.max(1, scrollTimeInSec) * 1000L);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
