/*
 * Lists the country's promotional products: visible items whose "categorie" array contains
 * "Promo", newest first, as a paged two-column grid. Tiles show a commission or a price by role
 * and open MainProduitDetail. initialisation first attaches a ProduitAdapter over an empty list,
 * then getProduitData replaces it with the paging adapter.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixreto.evendeur.adapter.ProduitAdapter;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.ProduitViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

public class MainPromo extends AppCompatActivity {

    private List<Produit> mProduit;

    private ProduitAdapter produitAdapter;
    private RecyclerView recycler_produit;


    private boolean isScrolling = false;
    private boolean isLastItemReached = false;
    private int limit = 16;
    private FirebaseFirestore firestore;
    private DocumentSnapshot lastVisible;
    /**
     * Paging adapter started in getProduitData and stopped in onDestroy.
     */
    private FirestorePagingAdapter<Produit, ProduitViewHolder> adapterPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_promo);

        Fonctions.initialiseUsersData(this);
        initialisation();
        setOnClickListner();
        getProduitData();

    }

    private void getProduitData() {

        // array-contains on categorie together with equality on visibility and ordering on
        // timestamp requires a matching Firestore composite index.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Produit")
                .collection("List")
                .whereArrayContains("categorie", "Promo")
                .whereEqualTo("visibility", true)
                .orderBy("timestamp", Query.Direction.DESCENDING);
        // The first load asks for 20 items, later loads for 10. For example, after the initial 20,
        // scrolling fetches items 21 to 30.
        PagedList.Config config = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(20)
                .setPageSize(10)
                .build();

        FirestorePagingOptions<Produit> options = new FirestorePagingOptions.Builder<Produit>()
                .setQuery(query, config, Produit.class)
                .build();
        adapterPromo = new FirestorePagingAdapter<Produit, ProduitViewHolder>(options) {
            @Override
            protected void onBindViewHolder(ProduitViewHolder holder, int i, Produit produit) {
                Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.iv_image);
                // Same role rule as the catalogue: Parrain sees cxParrainSpecial, Evendeur sees
                // cxVendeur, other roles see the price.
                if (Prevalent.onlineUsers.getRole().equals("Parrain")) {
                    holder.tv_commission.setText("Commission: " + produit.getCxParrainSpecial() + " Fcfa");
                } else if (Prevalent.onlineUsers.getRole().equals("Evendeur")) {
                    holder.tv_commission.setText("Commission: " + produit.getCxVendeur() + " Fcfa");
                } else {
                    holder.tv_commission.setText("Prix: " + produit.getPrix() + " Fcfa");
                }
                holder.llay_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                        // Produit travels as an Intent extra, so it must be Serializable or
                        // Parcelable.
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });
            }

            @NonNull
            @Override
            public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_produit, parent, false);
                return new ProduitViewHolder(view);
            }
        };
        recycler_produit.setHasFixedSize(true);
        recycler_produit.setLayoutManager(new GridLayoutManager(this, 2));
        // Replaces the ProduitAdapter set in initialisation; the grid now shows only paged
        // Firestore results.
        recycler_produit.setAdapter(adapterPromo);
        adapterPromo.startListening();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the paging adapter's loading when the screen is destroyed.
        adapterPromo.stopListening();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initialisation() {
        recycler_produit = findViewById(R.id.recycler_produit);
        mProduit = new ArrayList<>();
        // Empty-list adapter shown until getProduitData attaches the paging adapter.
        produitAdapter = new ProduitAdapter(this, mProduit);
        recycler_produit.setLayoutManager(new GridLayoutManager(this, 2));
        recycler_produit.setAdapter(produitAdapter);
        firestore = FirebaseFirestore.getInstance();
    }
}
