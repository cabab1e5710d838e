/*
 * Shows a country's product categories in a side list, and the visible products of the chosen
 * category in a two-column grid, both kept live from Firestore. The country comes from
 * Prevalent.onlineUsers, which Fonctions.initialiseUsersData fills, so that call and
 * initialisation must come before getCategorieMenuItem. An optional "categorie" extra preselects a
 * category when its row is first bound. Row taps go through selectCategorie, which moves the
 * highlight and swaps the product adapter, and product taps open MainProduitDetail with the
 * product attached.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixreto.evendeur.model.Categorie;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.CategorieSideViewHolder;
import com.ixreto.evendeur.viewHolder.ProduitViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainCategorie extends AppCompatActivity {

    private RecyclerView recycler_categorie, recycler_produit;
    private TextView categorieSelectText;
    /**
     * These point at the views of the last highlighted row so that the next selection can reset
     * them to the plain colours.
     */
    private LinearLayout categorieSelect, categorieSelect2;
    private FirebaseFirestore firestore;
    /**
     * Holds the name of the category whose products are listed, or the requested one before any
     * load; selectCategorie compares against it to avoid reloading.
     */
    private String categorieGet;
    private FirestoreRecyclerAdapter<Categorie, CategorieSideViewHolder> adapterCategorie;
    private FirestoreRecyclerAdapter<Produit, ProduitViewHolder> adapterProduit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_categorie);

        Fonctions.initialiseUsersData(this);

        initialisation();
        // getIntentData runs before the adapter is built, so the first bind already sees the
        // requested category.
        getIntentData();
        getCategorieMenuItem();
    }

    private void getIntentData() {

        // When the intent has no extras bundle, the lookup throws inside the try and the exception
        // is swallowed, leaving categorieGet null so no row is preselected.
        try {
            categorieGet = getIntent().getExtras().getString("categorie");
        } catch (Exception ignored) {
        }

    }

    private void getCategorieMenuItem() {

        // Categories are read from the user's country collection under Categorie/Produit, with no
        // ordering or filter.
        CollectionReference query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Categorie")
                .collection("Produit");

        FirestoreRecyclerOptions<Categorie> options = new FirestoreRecyclerOptions.Builder<Categorie>()
                .setQuery(query, Categorie.class).build();

        adapterCategorie = new FirestoreRecyclerAdapter<Categorie, CategorieSideViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final CategorieSideViewHolder holder, int position, final Categorie model) {

                holder.tv_nom.setText(model.getNom());

                // A recycled holder may still show another category's highlight.
                holder.llay_select.setVisibility(View.GONE);
                holder.llay_select2.setBackgroundColor(getResources().getColor(R.color.whiteLow));
                holder.tv_nom.setTextColor(getResources().getColor(R.color.grey));

                // A row whose name equals categorieGet is selected during binding; this is how the
                // requested category gets highlighted and loaded without a tap.
                if (categorieGet != null) {
                    if (categorieGet.equals(model.getNom())) {
                        selectCategorie(holder, model);
                    }
                }

                holder.llay_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCategorie(holder, model);
                    }
                });

            }

            @NonNull
            @Override
            public CategorieSideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View view_produit = LayoutInflater.from(MainCategorie.this)
                        .inflate(R.layout.ligne_categorie_side, parent, false);
                return new CategorieSideViewHolder(view_produit);

            }
        };

        recycler_categorie.setHasFixedSize(false);
        recycler_categorie.setLayoutManager(new LinearLayoutManager(this));
        recycler_categorie.setAdapter(adapterCategorie);
        // The adapter receives data only after startListening; onDestroy stops it.
        adapterCategorie.startListening();

    }

    /**
     * Resets the previously highlighted row's views to the plain colours, highlights this holder
     * and remembers its views, and hides llay_info.
     */
    private void selectCategorie(CategorieSideViewHolder holder, Categorie model) {

        if (categorieSelect != null){
            categorieSelect.setVisibility(View.GONE);

            categorieSelect2.setBackgroundColor(getResources().getColor(R.color.whiteLow));
            categorieSelectText.setTextColor(getResources().getColor(R.color.grey));

        }

        holder.llay_select.setVisibility(View.VISIBLE);
        holder.llay_select2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        holder.tv_nom.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.myWhite));

        categorieSelect = holder.llay_select;
        categorieSelect2 = holder.llay_select2;
        categorieSelectText = holder.tv_nom;

        findViewById(R.id.llay_info).setVisibility(View.GONE);

        // A rebind of the category already listed (scroll, data update) only highlights it again.
        if (adapterProduit == null || !model.getNom().equals(categorieGet)) {
            // Example: opened with "Boissons", the first bind of that row finds adapterProduit
            // null and loads it; later rebinds see the same name and skip; tapping "Fruits" sets
            // categorieGet to "Fruits" before querying.
            categorieGet = model.getNom();
            getProduitData(model.getNom());
        }

    }

    /**
     * Lists products under Produit/List whose categorie array contains the name and whose
     * visibility is true. A new adapter and a new two-column grid are set on each call, so the
     * grid's content is replaced rather than merged.
     */
    private void getProduitData(String categorieName) {

        Query query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Produit").collection("List")
                .whereArrayContains("categorie", categorieName).whereEqualTo("visibility", true);

        FirestoreRecyclerOptions<Produit> options = new FirestoreRecyclerOptions.Builder<Produit>()
                .setQuery(query, Produit.class).build();

        // The previous category's products stop listening before the new ones start.
        if (adapterProduit != null) {
            adapterProduit.stopListening();
        }
        adapterProduit = new FirestoreRecyclerAdapter<Produit, ProduitViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final ProduitViewHolder holder, int position, final Produit produit) {

                // Glide is tied to this activity, so image loads follow its lifecycle.
                Glide.with(MainCategorie.this).load(produit.getThumb()).into(holder.iv_image);

                holder.llay_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(MainCategorie.this, MainProduitDetail.class);
                        // Passing produit as an extra means Produit must be Serializable or
                        // Parcelable for this putExtra call to compile.
                        intent.putExtra("produit", produit);
                        startActivity(intent);

                    }
                });

            }

            @NonNull
            @Override
            public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View view_produit = LayoutInflater.from(MainCategorie.this)
                        .inflate(R.layout.ligne_produit_mini, parent, false);
                return new ProduitViewHolder(view_produit);

            }
        };

        recycler_produit.setHasFixedSize(false);
        recycler_produit.setLayoutManager(new GridLayoutManager(MainCategorie.this, 2));
        recycler_produit.setAdapter(adapterProduit);
        adapterProduit.startListening();

    }


    /**
     * adapterProduit is still null when no category was ever selected, hence the check before
     * stopping it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapterCategorie.stopListening();
        if (adapterProduit != null) {
            adapterProduit.stopListening();
        }
    }

    /**
     * Binds both lists and the Firestore instance; it must run before the queries that use
     * firestore. The back button simply finishes the activity.
     */
    private void initialisation() {

        recycler_categorie = findViewById(R.id.recycler_categorie);
        recycler_produit = findViewById(R.id.recycler_produit);

        firestore = FirebaseFirestore.getInstance();

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
