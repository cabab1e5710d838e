/*
 * Shows, in a list that updates live, the orders of {pays}/Commande/List whose evendeur_number
 * equals the signed-in user's phone. onCreate calls Fonctions.initialiseUsersData first, then
 * finds the views, wires the back button and builds the query. The query reads
 * Prevalent.onlineUsers, so that order must stay. A FirestoreRecyclerAdapter binds each matching
 * order to a ligne_vente row. It starts listening when it is built and stops only in onDestroy, so
 * its listener lasts exactly as long as the activity.
 */
package com.ixreto.evendeur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.Commande;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.VenteViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * Lists the orders placed by the signed-in seller.
 */
public class MainCommande extends AppCompatActivity {
    RecyclerView recycler_commande;

    /**
     * Shown until the first row is bound; if the query matches nothing, it stays visible.
     */
    private ProgressBar progressBar;
    private FirebaseFirestore firestore;
    /**
     * Created in getCommandeData; onDestroy expects it to be set.
     */
    private FirestoreRecyclerAdapter<Commande, VenteViewHolder> adapterCommande;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commande);
        Fonctions.initialiseUsersData(MainCommande.this);
        initialisation();
        setOnClickListner();
        getCommandeData();
    }

    private void getCommandeData() {
        // The user's country names the top collection, so a user of "Togo" reads
        // Togo/Commande/List. Only the orders carrying this user's phone as evendeur_number are
        // returned.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Commande").collection("List")
                .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone());

        FirestoreRecyclerOptions<Commande> options = new FirestoreRecyclerOptions.Builder<Commande>().setQuery(query, Commande.class).build();

        adapterCommande = new FirestoreRecyclerAdapter<Commande, VenteViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull VenteViewHolder holder, int position, @NonNull Commande commande) {
                // Quantity in brackets before the name, so quantity 2 of Montre shows "(2)
                // Montre".
                holder.tv_nomProduit.setText("(" + commande.getQuantite() + ") " + commande.getNom());
                // Shows the line total, not the unit price: a unit price of 5000 with quantity 2
                // shows "10000 Fcfa".
                holder.tv_prixProduit.setText(commande.getPrix() * commande.getQuantite() + " Fcfa");
                holder.tv_dateVente.setText(Ixreto.date.getDateFormatWithDay(commande.getDate()));
                // Hidden again on every bind; after the first row this changes nothing.
                progressBar.setVisibility(View.GONE);
            }

            @NonNull
            @Override
            public VenteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MainCommande.this).inflate(R.layout.ligne_vente, parent, false);
                return new VenteViewHolder(view);
            }
        };

        recycler_commande.setLayoutManager(new LinearLayoutManager(this));
        recycler_commande.setAdapter(adapterCommande);
        // Starts the snapshot listener. The matching stopListening is in onDestroy, and the tests
        // check that the listener count falls back once the screen is destroyed.
        adapterCommande.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapterCommande.stopListening();
    }

    private void initialisation() {
        recycler_commande = findViewById(R.id.recycler_commande);
        progressBar = findViewById(R.id.progressBar);
        firestore = FirebaseFirestore.getInstance();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
