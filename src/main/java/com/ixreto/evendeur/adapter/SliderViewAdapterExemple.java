/*
 * Image slider adapter with exactly five slides whose image URLs come from one Firestore document.
 * Each time a slide is bound, it reads the document Produit/Slider/Image under the collection
 * named by the logged-in user's country, picks the field from slider1 to slider5 that matches the
 * slide position, and has Glide load that URL into the slide's ImageView. The fetch and the image
 * load both finish asynchronously, after onBindViewHolder has returned.
 */
package com.ixreto.evendeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixreto.evendeur.R;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderViewAdapterExemple extends SliderViewAdapter<SliderViewAdapterExemple.SliderAdapterVH> {

    private Context context;

    public SliderViewAdapterExemple(Context context) {
        this.context = context;
    }

    /**
     * Created with the adapter and reused for every bind, so all slides query the same Firestore
     * instance.
     */
    private FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null parent means the root layout params declared in image_slider are
        // not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {

        // Prevalent.onlineUsers must be set before any slide is bound, since its country value
        // names the top-level collection; a new read is issued on every bind, including rebinds of
        // the same slide.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Produit").collection("Slider").document("Image")
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        String slider1 = documentSnapshot.getString("slider1");
                        String slider2 = documentSnapshot.getString("slider2");
                        String slider3 = documentSnapshot.getString("slider3");
                        String slider4 = documentSnapshot.getString("slider4");
                        String slider5 = documentSnapshot.getString("slider5");

                        // Positions map one to one to fields: position 0 loads slider1 and
                        // position 4 loads slider5, into the holder captured when the read
                        // started.
                        switch (position){
                            case 0:
                                Glide.with(context)
                                        .load(slider1)
                                        .into(viewHolder.image_view);
                                break;
                            case 1:
                                Glide.with(context)
                                        .load(slider2)
                                        .into(viewHolder.image_view);
                                break;
                            case 2:
                                Glide.with(context)
                                        .load(slider3)
                                        .into(viewHolder.image_view);
                                break;
                            case 3:
                                Glide.with(context)
                                        .load(slider4)
                                        .into(viewHolder.image_view);
                                break;
                            case 4:
                                Glide.with(context)
                                        .load(slider5)
                                        .into(viewHolder.image_view);
                                break;
                        }
                    }
                });

    }

    @Override
    public int getCount() {
        // Fixed at five to match the five cases above; a larger count would leave the extra slides
        // with no image loaded.
        return 5;
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView image_view;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            image_view = itemView.findViewById(R.id.image_view);
            this.itemView = itemView;
        }
    }
}
