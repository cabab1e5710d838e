/*
 * Shows the country's product catalogue as a two-column grid of visible products, newest first,
 * loaded page by page from Firestore. Each tile shows a commission or a price depending on the
 * user's role. The search button queries a search index named after the country, fills mProduit
 * with the hits' ids and names, and swaps the grid for a one-column list of them. Tapping a hit
 * reloads the product from Firestore and opens MainProduitDetail only while it is still visible.
 * initialisation must run before getProduitData, which uses firestore and recycler_produit.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.bumptech.glide.Glide;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.ProduitSearchAdapter;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.model.ProduitSearch;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.ProduitViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainProduit extends AppCompatActivity {

    /**
     * Built anew on each search over mProduit.
     */
    private ProduitSearchAdapter produitSearchAdapter;
    /**
     * Hits of the latest search; cleared before each refill and read by position in the search
     * adapter.
     */
    private List<ProduitSearch> mProduit;

    private RecyclerView recycler_produit;
    private FirebaseFirestore firestore;
    private EditText et_search;
    private Client client;
    private Index index;
    /**
     * Shown when a search hit is tapped and dismissed by either outcome of openProduitDetail.
     */
    private AlertDialog loading;
    /**
     * Paging grid adapter, started in getProduitData and stopped when a search replaces it or in
     * onDestroy.
     */
    private FirestorePagingAdapter<Produit, ProduitViewHolder> adapterProduit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit);

        Fonctions.initialiseUsersData(this);
        initialisation();
        setOnClickListner();
        getProduitData();

    }

    private void getProduitData() {

        // Path {pays}/Produit/List. Equality on visibility combined with ordering on timestamp
        // requires a Firestore composite index on those two fields.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Produit")
                .collection("List")
                .whereEqualTo("visibility", true)
                .orderBy("timestamp", Query.Direction.DESCENDING);
        // Pages of 20 documents; the initial hint equals the page size, so the first load is one
        // page.
        PagedList.Config config = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(20)
                .setPageSize(20)
                .build();

        FirestorePagingOptions<Produit> options = new FirestorePagingOptions.Builder<Produit>()
                .setQuery(query, config, Produit.class)
                .build();
        // Stopped when a search replaces the grid, or in onDestroy.
        adapterProduit = new FirestorePagingAdapter<Produit, ProduitViewHolder>(options) {
            @Override
            protected void onBindViewHolder(ProduitViewHolder holder, int i, Produit produit) {
                Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.iv_image);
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
                        // The whole Produit goes in the Intent, which requires it to be
                        // Serializable or Parcelable.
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
        recycler_produit.setAdapter(adapterProduit);
        // Loading begins only after the adapter is attached and listening.
        adapterProduit.startListening();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapterProduit.stopListening();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a field holding only spaces counts as empty.
                String keyword = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(MainProduit.this, "Le champ de rechercher est vide...", Toast.LENGTH_SHORT).show();
                } else {
                    // The catch handles only exceptions thrown while starting the search. Results
                    // and request errors arrive later in the callback.
                    try {
                        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                        searchProduit(keyword);
                    } catch (Exception ignore) {
                        Toast.makeText(MainProduit.this, "Connection en cours...", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    private void searchProduit(String keyword) {
        // Asks only for "id" and "nom" and returns at most 10 hits, the first page of results.
        com.algolia.search.saas.Query query = new com.algolia.search.saas.Query(keyword)
                .setAttributesToRetrieve("id", "nom")
                .setHitsPerPage(10);
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // No content when the search request failed
                if (content == null) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    return;
                }
                // Hidden here too, as zero hits bind no row.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                try {
                    JSONArray jsonArray = content.getJSONArray("hits");
                    // Only this search's hits are listed.
                    mProduit.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a hit lacks "id" or "nom". The catch
                        // then shows the message, and the grid stays in place because the adapter
                        // swap below is skipped.
                        String id = jsonObj.getString("id");
                        String nom = jsonObj.getString("nom");

                        ProduitSearch produitSearch = new ProduitSearch(id, nom);
                        mProduit.add(produitSearch);

                    }
                    // Anonymous subclass binds each hit's name and its tap action over the shared
                    // mProduit list.
                    produitSearchAdapter = new ProduitSearchAdapter(getApplicationContext(), mProduit) {
                        @Override
                        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                            findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            ProduitSearch produitSearch = mProduit.get(position);
                            holder.tv_text1.setText(produitSearch.getNom());
                            holder.cv_personnel_click.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the box and blocks the screen with a progress dialog
                                    // until the product document is fetched.
                                    et_search.setText("");
                                    loading = Ixreto.dialog.showSimpleProgressDialog(MainProduit.this, "Chargement en cours...");
                                    loading.show();
                                    openProduitDetail(produitSearch.getId());
                                }
                            });
                        }
                    };
                    // Replaces the grid and its paging adapter, which stops, with a single-column
                    // list; the catalogue does not come back without reopening the screen.
                    adapterProduit.stopListening();
                    // A LinearLayoutManager is needed because the search results are a single
                    // column, unlike the two-column grid.
                    recycler_produit.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recycler_produit.setAdapter(produitSearchAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Fetches the full document because a search hit carries only id and name, and the index may
     * list products that were since hidden or removed.
     */
    private void openProduitDetail(String produitId) {
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Produit")
                .collection("List")
                .document(produitId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                loading.dismiss();
                Produit produit = documentSnapshot.toObject(Produit.class);
                // A deleted product, or one without the visibility field, counts as out of stock.
                if (produit != null && Boolean.TRUE.equals(produit.getVisibility())) {
                    Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                    intent.putExtra("produit", produit);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Stock épuisé pour le moment...", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loading.dismiss();
                Toast.makeText(getApplicationContext(), "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sets every field the other methods use, so it runs before getProduitData and before any
     * search.
     */
    private void initialisation() {
        recycler_produit = findViewById(R.id.recycler_produit);
        et_search = findViewById(R.id.et_search);
        mProduit = new ArrayList<>();
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_KEY");
        // The index name is the country code followed by "Produit", so each country searches its
        // own index.
        index = client.getIndex(Prevalent.onlineUsers.getPays() + "Produit");
        firestore = FirebaseFirestore.getInstance();
    }
}
