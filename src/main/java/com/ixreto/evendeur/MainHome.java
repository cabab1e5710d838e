/*
 * Home tab fragment with shortcut tiles, category cards, an auto-cycling image slider and two live
 * product grids for the user's country. onCreateView binds the views and an Algolia index, then
 * wires each tile to the screen it opens. It then builds two FirestoreRecyclerAdapters over the
 * country's Produit/List collection. One shows the six highest position values and the other the
 * ten newest visible products. Both adapters start listening when the view is created and stop in
 * onDestroyView, so each start/stop pair belongs to one view instance. Tapping a product passes
 * the Produit object itself to the detail screen.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.bumptech.glide.Glide;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.ProduitSearchAdapter;
import com.ixreto.evendeur.adapter.SliderViewAdapterExemple;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.model.ProduitSearch;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.ProduitViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class MainHome extends Fragment {


    private FirebaseFirestore firestore;
    private Client client;
    private Index index;
    private AlertDialog loading;

    private List<ProduitSearch> mProduit;
    private RecyclerView recycler_produit_promo, recycler_produit, recycler_search;
    private ProduitSearchAdapter produitSearchAdapter;

    private SliderView image_slider;
    /**
     * Both adapters are fields so that onDestroyView can stop the listeners that onCreateView
     * started.
     */
    private FirestoreRecyclerAdapter adapterPlusPopulaire, adapterDernierProduit;


    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public MainHome() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.main_menu_home, container, false);

        initialisation(view);
        Fonctions.initialiseUsersData(getContext());

        //Listner ----------
        setOnClickListner(view);

        setCategorieOnClickListner(view);
        //------------------

        //Produit
        getProduitData();
        getLastProduitData();

        //SLIDER IMAGES
        SliderViewAdapterExemple adapter = new SliderViewAdapterExemple(getContext());
        image_slider.setSliderAdapter(adapter);

        // The slider advances automatically every 5 seconds, with a worm indicator and a zoom-out
        // page transition.
        image_slider.startAutoCycle();
        image_slider.setScrollTimeInSec(5);


        image_slider.setIndicatorAnimation(IndicatorAnimations.WORM);
        image_slider.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
        image_slider.setIndicatorRadius(3);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lists go with the view; onCreateView makes and starts new ones.
        adapterPlusPopulaire.stopListening();
        adapterDernierProduit.stopListening();
    }

    private void setCategorieOnClickListner(View view) {
        //Categorie listner-----------------------------------------
        view.findViewById(R.id.cv_homme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //On lance l'intention et on envoi le nom de la categorie
                Intent intent = new Intent(getContext(), MainCategorie.class);
                // Each card opens MainCategorie with a fixed label under the key "categorie". The
                // card id and the label do not always match; for example, cv_sante sends "Sport".
                intent.putExtra("categorie", "Hommes");
                startActivity(intent);
            }
        });

        //Categorie listner-----------------------------------------
        view.findViewById(R.id.cv_sante).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //On lance l'intention et on envoi le nom de la categorie
                Intent intent = new Intent(getContext(), MainCategorie.class);
                intent.putExtra("categorie", "Sport");
                startActivity(intent);
            }
        });

        //Categorie listner-----------------------------------------
        view.findViewById(R.id.cv_femme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //On lance l'intention et on envoi le nom de la categorie
                Intent intent = new Intent(getContext(), MainCategorie.class);
                intent.putExtra("categorie", "Mode Femme");
                startActivity(intent);
            }
        });

        //Categorie listner-----------------------------------------
        view.findViewById(R.id.cv_accessoire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //On lance l'intention et on envoi le nom de la categorie
                Intent intent = new Intent(getContext(), MainCategorie.class);
                intent.putExtra("categorie", "Gadgets");
                startActivity(intent);
            }
        });
    }

    private void setOnClickListner(View view) {

        // Every tile except cv_evendeur opens its screen through Ixreto.fonctions.goToIntent with
        // no extras. cv_all_produit and cv_search both open MainProduit, the same screen as
        // llay_produit.
        view.findViewById(R.id.llay_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainCommande.class);

            }
        });

        view.findViewById(R.id.llay_cathegorie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainCategorie.class);

            }
        });

        view.findViewById(R.id.llay_produit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainProduit.class);

            }
        });

        view.findViewById(R.id.llay_compte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainCompte.class);

            }
        });

        view.findViewById(R.id.cv_evendeur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getParrainage returns a boxed Boolean that can be null, and unboxing null would
                // throw. Null and false both show the same message, and only true opens
                // MainEvendeur.
                if (Prevalent.onlineUsers.getParrainage() != null){
                    if (Prevalent.onlineUsers.getParrainage()){

                        Ixreto.fonctions.goToIntent(getContext(), MainEvendeur.class);
                    }else {
                        Toast.makeText(getContext(), "Vous n'etes pas encore autoriser à parrainer des evendeurs...", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getContext(), "Vous n'etes pas encore autoriser à parrainer des evendeurs...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        view.findViewById(R.id.cv_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainPromo.class);

            }
        });

        view.findViewById(R.id.cv_challenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Ixreto.fonctions.goToIntent(getContext(), MainChallenge.class);

            }
        });

        view.findViewById(R.id.llay_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Lancer l'activiter Chat
                Ixreto.fonctions.goToIntent(getContext(), MainChatRoom.class);
            }
        });

        //Redirection vers Produi lister
        view.findViewById(R.id.cv_all_produit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Lancer l'activiter Produit
                Ixreto.fonctions.goToIntent(getContext(), MainProduit.class);
            }
        });

        view.findViewById(R.id.cv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Lancer l'activiter Produit
                Ixreto.fonctions.goToIntent(getContext(), MainProduit.class);
            }
        });

    }

    /**
     * Runs on every onCreateView, so each new view gets a fresh empty mProduit, a new Algolia
     * client and fresh view references.
     */
    private void initialisation(View view) {
        image_slider = view.findViewById(R.id.image_slider);
        recycler_produit_promo = view.findViewById(R.id.recycler_produit_promo);
        recycler_produit = view.findViewById(R.id.recycler_produit);
        recycler_search = view.findViewById(R.id.recycler_search);

        mProduit = new ArrayList<>();
        //Initialisation de l'Algolia
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // The index name is the country followed by "Produit"; for example, Togo gives
        // "TogoProduit".
        index = client.getIndex(Prevalent.onlineUsers.getPays()+"Produit");

        firestore = FirebaseFirestore.getInstance();

    }

    private void getProduitData() {
        // Sorts by position ascending and keeps the last six, meaning the six highest positions,
        // still listed in ascending order. Firestore requires an orderBy before limitToLast.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Produit").collection("List")
                .orderBy("position").limitToLast(6);

        FirestoreRecyclerOptions<Produit> optionsPlusPopulaire =
                new FirestoreRecyclerOptions.Builder<Produit>()
                        .setQuery(query, Produit.class)
                        .build();

        adapterPlusPopulaire =
                new FirestoreRecyclerAdapter<Produit, ProduitViewHolder>(optionsPlusPopulaire) {

                    @Override
                    protected void onBindViewHolder(ProduitViewHolder viewHolder, int position, final Produit produit)
                    {
                        // Loads the thumbnail URL stored in the document into the row image, using
                        // the fragment's context for Glide.
                        Glide.with(getContext()).load(produit.getThumb())
                                .into(viewHolder.iv_image);
                        // cxVendeur is shown as the seller's commission, in Fcfa.
                        viewHolder.tv_commission.setText("Commission: "+produit.getCxVendeur()+ " Fcfa");

                        //Listner
                        viewHolder.llay_click.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new listener is set on every bind because recycled holders
                                // must point at their current product. Passing Produit to putExtra
                                // requires it to be Serializable or Parcelable.
                                Intent intent = new Intent(getContext(), MainProduitDetail.class);
                                intent.putExtra("produit", produit);
                                startActivity(intent);
                            }
                        });

                    }

                    @NonNull
                    @Override
                    public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
                    {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.ligne_produit, parent, false);
                        return new ProduitViewHolder(view);
                    }

                };

        // Two-column grid. setHasFixedSize(false) allows the list to change size as the live query
        // updates.
        recycler_produit.setHasFixedSize(false);
        recycler_produit.setLayoutManager(new GridLayoutManager(getContext(),2));
        recycler_produit.setAdapter(adapterPlusPopulaire);

        adapterPlusPopulaire.startListening();

    }

    private void getLastProduitData() {
        // Only products with visibility true, newest timestamp first, at most ten. In Firestore,
        // an equality filter plus an orderBy on another field needs a matching composite index;
        // without it the listener gets an error.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Produit").collection("List")
                .whereEqualTo("visibility", true)
                .orderBy("timestamp", Query.Direction.DESCENDING).limit(10);

        FirestoreRecyclerOptions<Produit> optionsDernierProduit =
                new FirestoreRecyclerOptions.Builder<Produit>()
                        .setQuery(query, Produit.class)
                        .build();

        adapterDernierProduit =
                new FirestoreRecyclerAdapter<Produit, ProduitViewHolder>(optionsDernierProduit) {

                    @Override
                    protected void onBindViewHolder(ProduitViewHolder viewHolder, int position, final Produit produit)
                    {
                        Glide.with(getContext()).load(produit.getThumb())
                                .into(viewHolder.iv_image);
                        // Row binding is identical to the first grid, so products look and open
                        // the same way in both.
                        viewHolder.tv_commission.setText("Commission: "+produit.getCxVendeur()+ " Fcfa");

                        //Listner
                        viewHolder.llay_click.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), MainProduitDetail.class);
                                intent.putExtra("produit", produit);
                                startActivity(intent);
                            }
                        });

                    }

                    @NonNull
                    @Override
                    public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
                    {
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.ligne_produit, parent, false);
                        return new ProduitViewHolder(view);
                    }

                };

        // This newest-products adapter fills recycler_produit_promo, while the position-ordered
        // adapter fills recycler_produit.
        recycler_produit_promo.setHasFixedSize(false);
        recycler_produit_promo.setLayoutManager(new GridLayoutManager(getContext(),2));
        // Nested scrolling is off so the grid scrolls along with its parent instead of on its own.
        recycler_produit_promo.setNestedScrollingEnabled(false);
        recycler_produit_promo.setAdapter(adapterDernierProduit);

        // Started here and stopped in onDestroyView, alongside adapterPlusPopulaire.
        adapterDernierProduit.startListening();

    }


}
