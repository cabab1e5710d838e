/*
 * Shows the signed-in user's current sales challenge: its deadline, target, reward and the sales
 * made so far. onCreate wires the views and the back button, then calls getChallengeData, which
 * reads the challenge settings for the user's role. Only when that challenge is active does it
 * chain getChallengeVente to read this user's own progress. Both reads build their paths from
 * Prevalent.onlineUsers, starting with the country. The shared field type_evendeur, set by the
 * first read, decides whether the target and sales are shown as Fcfa amounts or as bare numbers.
 */
package com.ixreto.evendeur;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Locale;

public class MainChallenge extends AppCompatActivity {

    private FirebaseFirestore firestore;
    private TextView tv_date_limite, tv_vente_fixe, tv_recompense, tv_vente_effectue;

    /**
     * Null until getChallengeData reads an active challenge. While it is null, the target and
     * sales are formatted as money with an Fcfa suffix; any value makes them show as plain
     * numbers.
     */
    private Long type_evendeur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_challenge);

        // Runs before the Firestore reads, since every path they query is built from
        // Prevalent.onlineUsers.
        Fonctions.initialiseUsersData(this);

        initialisation();

        setOnClickListner();

        getChallengeData();
    }


    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Reads {country}/Challenge/{role}/{phone} and shows its money field. It depends on
     * type_evendeur already being set, which is why it is only called from getChallengeData's
     * success callback. A missing document or field shows 0.
     */
    private void getChallengeVente() {
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Challenge")
                .collection(Prevalent.onlineUsers.getRole()).document(Prevalent.onlineUsers.getPhone()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                Long vente = documentSnapshot.getLong("money");

                if (vente != null) {

                    if (type_evendeur == null) {
                        // The %, d pattern adds locale grouping and a leading space. In an English
                        // locale, 1250000 becomes " 1,250,000", and then " Fcfa" is appended.
                        tv_vente_effectue.setText(String.format(Locale.getDefault(), "%, d", vente) + " Fcfa");
                    }else {
                        tv_vente_effectue.setText(vente.toString());
                    }

                }else {
                    tv_vente_effectue.setText("0");
                }
            }
        });
    }


    /**
     * Reads the state document {country}/Challenge/Etat/{role}, whose fields carry the _evendeur
     * suffix. A missing flag counts as inactive. Only a success listener is attached, so a failed
     * read leaves the views as laid out.
     */
    private void getChallengeData() {
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Challenge").collection("Etat")
                .document(Prevalent.onlineUsers.getRole()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                Boolean etat_active = documentSnapshot.getBoolean("etat_evendeur");

                if (etat_active != null && etat_active) {

                    String date = documentSnapshot.getString("date_evendeur");
                    Long vente_fixe = documentSnapshot.getLong("vente_evendeur");
                    Long recompense = documentSnapshot.getLong("recompense_evendeur");

                    // Kept in a field so the later getChallengeVente callback formats sales the
                    // same way as the target.
                    type_evendeur = documentSnapshot.getLong("type_evendeur");

                    tv_date_limite.setText(Ixreto.date.getDateFormatWithDay(date));

                    if (type_evendeur == null) {
                        tv_vente_fixe.setText(String.format(Locale.getDefault(), "%, d", vente_fixe) + " Fcfa");
                    }else {
                        tv_vente_fixe.setText(vente_fixe.toString());
                    }

                    // The reward is always formatted as money, whatever type_evendeur holds.
                    tv_recompense.setText(String.format(Locale.getDefault(), "%, d", recompense) + " Fcfa");

                    getChallengeVente();

                }else {
                    // An inactive or missing challenge shows placeholders, and the sales read is
                    // skipped.
                    tv_date_limite.setText("Pas de challenge");
                    tv_vente_fixe.setText("0");
                    tv_recompense.setText("0");
                }

            }
        });
    }

    private void initialisation() {
        tv_date_limite = findViewById(R.id.tv_date_limite);
        tv_vente_fixe = findViewById(R.id.tv_vente_fixe);
        tv_recompense = findViewById(R.id.tv_recompense);
        tv_vente_effectue = findViewById(R.id.tv_vente_effectue);

        firestore = FirebaseFirestore.getInstance();
    }
}
