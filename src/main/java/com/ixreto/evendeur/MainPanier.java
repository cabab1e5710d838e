/*
 * Shows the shared cart Prevalent.mPanier and lets the user change quantities or remove lines,
 * keeping the total in step. On submit it writes one order document per line to
 * {pays}/Commande/List. onBindViewHolder, the click handlers and refreshPanier all read and change
 * the same static list, so every change is followed by refreshPanier, which redraws the rows and
 * recomputes the total and the empty-cart label. onCreate makes sure the list exists before
 * initialisation finds the views, and builds the adapter last, because refreshPanier needs both.
 */
package com.ixreto.evendeur;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.PanierAdapter;
import com.ixreto.evendeur.model.Panier;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The cart (Prevalent.mPanier) and the order form: each line becomes one order of
 * {pays}/Commande/List for the client entered.
 */
public class MainPanier extends AppCompatActivity {
    private RecyclerView recycler_panier;
    private TextView tv_total, tv_vide;
    private EditText et_client, et_client_number, et_lieux;
    private PanierAdapter panierAdapter;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panier);
        Fonctions.initialiseUsersData(MainPanier.this);
        // Created here when no product has been added yet, so the screen shows an empty cart
        // instead of failing on null.
        if (Prevalent.mPanier == null) {
            Prevalent.mPanier = new ArrayList<>();
        }
        initialisation();
        setOnClickListner();
        setPanierData();
    }

    private void setPanierData() {
        // The rows are bound by reading Prevalent.mPanier by position, which is the same list
        // object handed to the adapter.
        panierAdapter = new PanierAdapter(this, Prevalent.mPanier) {
            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                Panier panier = Prevalent.mPanier.get(position);
                Produit produit = panier.getProduit();
                holder.tv_nom.setText(produit.getNom());
                // The empty string forces a String; setText with a bare int would treat the number
                // as a resource id.
                holder.tv_quantite.setText("" + panier.getQuantite());
                // Line total: 2000 × quantity 2 shows "4000 Fcfa".
                holder.tv_prix.setText(produit.getPrix() * panier.getQuantite() + " Fcfa");
                // tv_detail is not a field of the holder, so it is looked up again on each bind.
                TextView tv_detail = holder.itemView.findViewById(R.id.tv_detail);
                tv_detail.setText(getChoix(panier));
                Glide.with(MainPanier.this).load(produit.getThumb()).into(holder.iv_image);

                holder.iv_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this line's Panier object, not the position. It
                        // changes the object in place, then refreshPanier redraws the rows and
                        // recomputes the total.
                        panier.setQuantite(panier.getQuantite() + 1);
                        refreshPanier();
                    }
                });
                holder.iv_mois.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quantity never goes below 1; at 1 a toast is shown instead, and removing
                        // the line is the only way to drop it.
                        if (panier.getQuantite() > 1) {
                            panier.setQuantite(panier.getQuantite() - 1);
                            refreshPanier();
                        } else {
                            Toast.makeText(MainPanier.this, "La quantite ne peut ètre inférieur à 1", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // One listener is shared by the icon and the text, so both remove the line.
                View.OnClickListener remove = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // List.remove(Object) drops the first element equal to this line, which is
                        // by identity unless Panier overrides equals.
                        Prevalent.mPanier.remove(panier);
                        refreshPanier();
                    }
                };
                holder.iv_remove.setOnClickListener(remove);
                holder.tv_remove.setOnClickListener(remove);
            }
        };
        recycler_panier.setLayoutManager(new LinearLayoutManager(this));
        recycler_panier.setAdapter(panierAdapter);
        // Sets the starting total and the empty-cart label before any click.
        refreshPanier();
    }

    /**
     * Builds the choice label. With both choices set it gives "Couleur: Rouge  Détail: XL" (two
     * spaces). With only a detail it gives "Détail: XL" with no leading spaces. With neither it
     * returns an empty string.
     */
    private String getChoix(Panier panier) {
        String choix = "";
        if (panier.getCouleurMain() != null) choix = "Couleur: " + panier.getCouleurMain();
        if (panier.getDetailMain() != null) choix += (choix.isEmpty() ? "" : "  ") + "Détail: " + panier.getDetailMain();
        return choix;
    }

    /**
     * Redraws the whole list, then recomputes the total from every line, so the total always
     * matches the list after any change.
     */
    private void refreshPanier() {
        panierAdapter.notifyDataSetChanged();
        int total = 0;
        for (Panier panier : Prevalent.mPanier) {
            // Example: 5000 × 1 + 2000 × 2 = 9000, which moneyFormat shows with grouping as
            // "Total: 9 000 Fcfa". An empty cart gives "Total: 0 Fcfa".
            total += panier.getProduit().getPrix() * panier.getQuantite();
        }
        tv_total.setText("Total: " + Ixreto.fonctions.moneyFormat((long) total));
        // The "empty" label is visible only when the cart has no lines.
        tv_vide.setVisibility(Prevalent.mPanier.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void commander() {
        String client = et_client.getText().toString().trim();
        String client_number = et_client_number.getText().toString().trim();
        String lieux = et_lieux.getText().toString().trim();

        // Checks run in order: empty cart, then client name, number and place. The fields are
        // trimmed first, so a field of spaces counts as empty. The first failing check shows its
        // toast, and nothing is written.
        if (Prevalent.mPanier.isEmpty()) {
            Toast.makeText(this, "Votre panier est vide...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(client)) {
            Toast.makeText(this, "Veuillez entrer le nom du client...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(client_number)) {
            Toast.makeText(this, "Veuillez entrer le numéro du client...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(lieux)) {
            Toast.makeText(this, "Veuillez entrer le lieu de livraison...", Toast.LENGTH_SHORT).show();
        } else {
            // Same collection that MainCommande lists, e.g. Togo/Commande/List.
            CollectionReference commandes = firestore.collection(Prevalent.onlineUsers.getPays())
                    .document("Commande").collection("List");
            for (Panier panier : Prevalent.mPanier) {
                Produit produit = panier.getProduit();
                // document() makes a new random id locally without writing anything, so the id can
                // be stored inside the document it names.
                String id = commandes.document().getId();
                Map<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("id_produit", produit.getId());
                map.put("nom", produit.getNom());
                map.put("image", produit.getImage());
                map.put("client", client);
                map.put("client_number", client_number);
                map.put("lieux", lieux);
                map.put("date", Ixreto.date.getCurrentDate());
                map.put("heure", Ixreto.date.getCurrentTime());
                map.put("quantite", panier.getQuantite());
                // The unit price is stored, and the order list multiplies it by quantite for
                // display.
                map.put("prix", produit.getPrix());
                map.put("cxVendeur", produit.getCxVendeur());
                // The colour and detail are null when the line has no choice, so the document
                // stores null for them.
                map.put("couleur", panier.getCouleurMain());
                map.put("detail", panier.getDetailMain());
                // The seller and sponsor fields are copied from Prevalent.onlineUsers, so each
                // order carries them itself.
                map.put("evendeur", Prevalent.onlineUsers.getNom());
                map.put("evendeur_number", Prevalent.onlineUsers.getPhone());
                map.put("parrain_name", Prevalent.onlineUsers.getParrain_name());
                map.put("parrain_number", Prevalent.onlineUsers.getParrain());
                map.put("venparrain", Prevalent.onlineUsers.getVenparrain());
                // The task returned by set is not observed, so the loop goes on to the next line
                // at once.
                commandes.document(id).set(map);
            }
            // Cleared only after every write is issued. Because the list is shared, any screen
            // that reads Prevalent.mPanier then sees an empty cart.
            Prevalent.mPanier.clear();
            Toast.makeText(this, "Commande envoyée", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initialisation() {
        recycler_panier = findViewById(R.id.recycler_panier);
        tv_total = findViewById(R.id.tv_total);
        tv_vide = findViewById(R.id.tv_vide);
        et_client = findViewById(R.id.et_client);
        et_client_number = findViewById(R.id.et_client_number);
        et_lieux = findViewById(R.id.et_lieux);
        firestore = FirebaseFirestore.getInstance();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cv_commander).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commander();
            }
        });
    }
}
