/*
 * Shows the signed-in user's after-sales records as a live list and opens the conversation for the
 * one tapped. The Firestore query reads the user's country and phone from Prevalent.onlineUsers,
 * so onCreate prepares user data and views before getSavData builds it. A FirebaseUI adapter keeps
 * the rows in sync with the query, and each row passes its Sav object to MainSavMessage under the
 * extra key "sav". The adapter listens from creation until onDestroy.
 */
package com.ixreto.evendeur;

import android.content.Intent;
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
import com.ixreto.evendeur.model.Sav;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.SavViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainSav extends AppCompatActivity {
    RecyclerView recycler_commande;

    private ProgressBar progressBar;
    private FirebaseFirestore firestore;
    /**
     * Assigned only in getSavData, so it is null until onCreate has run that far.
     */
    private FirestoreRecyclerAdapter<Sav,SavViewHolder> adapterSav;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_sav);
        // Runs before getSavData, which reads the country and phone from Prevalent.onlineUsers.
        Fonctions.initialiseUsersData(MainSav.this);
        // Must precede getSavData, because firestore, recycler_commande and progressBar are
        // assigned here and used there.
        initialisation();
        setOnClickListner();
        getSavData();
    }

    private void getSavData() {
        String pays = Prevalent.onlineUsers.getPays();
        // For country "X" the path is X/ServiceAV/List, and a document is listed only if both
        // equality filters match.
        Query query = firestore.collection(pays).document("ServiceAV").collection("List")
                .whereEqualTo("evendeur_number",Prevalent.onlineUsers.getPhone())
                .whereEqualTo("visible",true);


        // Each snapshot document is mapped to a Sav through Firestore's class mapping.
        FirestoreRecyclerOptions<Sav> options = new FirestoreRecyclerOptions.Builder<Sav>().setQuery(query, Sav.class).build();

        adapterSav = new FirestoreRecyclerAdapter<Sav, SavViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull SavViewHolder holder, int position, @NonNull final Sav sav) {

                holder.tv_client.setText("Client: "+sav.getClient());
                holder.tv_message.setText("Message: "+sav.getMessage());
                // The stored date goes through Ixreto.date for display.
                holder.tv_date.setText("Envoyée: "+ Ixreto.date.getDateFormatWithDay(sav.getDate()));
                holder.tv_nom.setText("Produit: "+sav.getProduit());

                holder.llay_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Open the conversation for this after-sales request
                        Intent intent = new Intent(MainSav.this,MainSavMessage.class);
                        intent.putExtra("sav",sav);
                        startActivity(intent);
                    }
                });

                // Hides the spinner as soon as any row binds.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataChanged() {
                // Also after an empty result, where no row binds.
                progressBar.setVisibility(View.GONE);
            }

            @NonNull
            @Override
            public SavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView attaches the row itself.
                View view = LayoutInflater.from(MainSav.this).inflate(R.layout.ligne_service_ap, parent, false);
                return new SavViewHolder(view);
            }
        };

        recycler_commande.setHasFixedSize(false);
        recycler_commande.setLayoutManager(new LinearLayoutManager(this));
        recycler_commande.setAdapter(adapterSav);
        // Without this call the adapter receives no snapshots and the list stays empty.
        adapterSav.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the adapter's snapshot listener so updates stop reaching the views of a
        // destroyed activity.
        adapterSav.stopListening();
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
