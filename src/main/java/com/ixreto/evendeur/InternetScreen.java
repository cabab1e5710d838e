/*
 * Retry screen shown when the device is offline. Tapping the retry card reads the saved login
 * (country, role, phone, password) from the "online_data" preferences, checks that a network is
 * attached and that one ping succeeds, then looks the user up in Firestore under country / role /
 * "Users" / phone. A missing user or a wrong password sends the user to ChooseScreen, and an
 * "Evendeur" account that is not active goes to LockActivity. Otherwise the messaging token is
 * pushed, and the profile is written back to the same preferences before MainMenu opens. A network
 * or Firestore failure brings back the retry text, hides the progress bar and shows a toast.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.model.PersonnelAdmin;
import com.ixreto.evendeur.notification.Token;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

public class InternetScreen extends AppCompatActivity {

    /**
     * Holds the "online_data" store that the retry handler reads credentials from; saveOnlineData
     * writes to the same file name through its own editor.
     */
    private SharedPreferences preferences;

    private TextView tv_text;
    private ProgressBar progressBar;

    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internet_screen);

        firestore = FirebaseFirestore.getInstance();

        tv_text = findViewById(R.id.tv_text);
        progressBar = findViewById(R.id.progressBar);

        try {
            preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        }catch (Exception e){}

        // Each tap swaps the prompt for the progress bar first, so every failure branch below has
        // to swap them back or the screen stays stuck on the spinner.
        findViewById(R.id.cv_reessayer).setOnClickListener(view -> {

            tv_text.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // These are the values saveOnlineData stored at an earlier login; a key that was never
            // saved comes back as null.
            String phone = preferences.getString("phone", null);
            String password = preferences.getString("password", null);
            String pays = preferences.getString("pays", null);
            String role = preferences.getString("role", null);

            // The ping is tried only when this check passes; otherwise the prompt comes back with
            // a request to turn the connection on.
            if(Ixreto.fonctions.isNetworkConnected(InternetScreen.this)){

                // The ping waits on the network: it runs on a worker thread, the answer on the UI thread.
                new Thread(() -> {
                    boolean internet = internetAvailable();
                    // Views may only be touched on the UI thread, so the ping result is handled
                    // inside runOnUiThread.
                    runOnUiThread(() -> {

                        if(internet){

                            connectionAccount(pays, role, phone, password);

                        }else {

                            tv_text.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            Toast.makeText(InternetScreen.this, "Vous n'avez pas de connection internet...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }).start();
            }else {

                tv_text.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                Toast.makeText(InternetScreen.this, "Veuillez activer votre connection...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the document at collection pays, document role, subcollection "Users", document phone.
     * For example, role "Admin" reads pays / "Admin" / "Users" / phone. The result decides which
     * screen opens next.
     */
    private void connectionAccount(String pays, String role, String phone, String password){

        firestore.collection(pays).document(role).collection("Users").document(phone).get().addOnSuccessListener(documentSnapshot -> {

            Personnel personnel = null;
            PersonnelAdmin personnelAdmin = null;

            // Admin documents are mapped twice: as PersonnelAdmin for the permission flags, and as
            // Personnel for the shared profile fields that the two-argument saveOnlineData stores.
            if(role.equals("Admin")){

                personnelAdmin = documentSnapshot.toObject(PersonnelAdmin.class);
                personnel = documentSnapshot.toObject(Personnel.class);
            }else {
                personnel = documentSnapshot.toObject(Personnel.class);
            }

            // A missing document and a stored password that differs from the saved one both lead
            // to ChooseScreen to sign in again, and this screen is closed.
            if (!documentSnapshot.exists()) {

                Intent intent = new Intent(getApplicationContext(), ChooseScreen.class);
                startActivity(intent);
                finish();

            }else if (!personnel.getPassword().equals(password)) {

                Intent intent = new Intent(getApplicationContext(), ChooseScreen.class);
                startActivity(intent);
                finish();
            }
            else {

                // The token update is started without waiting for it; it finishes on its own while
                // the next screen opens.
                getCurrentToken();

                if(role.equals("Admin")) {

                    saveOnlineData(personnel, personnelAdmin);
                }
                else if(role.equals("Evendeur")) {

                    // A null active flag counts as locked, so only an explicit true lets an
                    // "Evendeur" through to MainMenu.
                    if (personnel.getActive() == null || !personnel.getActive()) {

                        Intent intent = new Intent(getApplicationContext(), LockActivity.class);
                        startActivity(intent);
                        finish();

                    }else {
                        saveOnlineData(personnel);
                    }
                }else {

                    // Any role other than "Admin" and "Evendeur" is saved with the plain profile
                    // and skips the active check.
                    saveOnlineData(personnel);
                }
            }
        }).addOnFailureListener(e -> {

            // Restores the retry prompt so the user can tap again.
            tv_text.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            Toast.makeText(InternetScreen.this, "Erreur "+e.getMessage(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Fetches this install's messaging token asynchronously; if the task fails, nothing is written
     * and no retry is made.
     */
    private void getCurrentToken(){

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {

                if(task.isSuccessful()){

                    Token tk = new Token(task.getResult().getToken());

                    // Only the string inside Token is passed on to be stored.
                    updateToken(tk.getToken());
                }
            }
        });
    }

    private void updateToken(String token){

        // Runs before the write below, whose path is built from Prevalent.onlineUsers' getPays and
        // getPhone.
        Fonctions.initialiseUsersData(InternetScreen.this);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);

        // Stored at pays / "Token" / "Users" / phone as a one-field document; set replaces any
        // earlier token for that phone. No listener is attached, so a failed write goes unnoticed.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Token").collection("Users").document(Prevalent.onlineUsers.getPhone()).set(hashMap);
    }

    /**
     * Writes the profile under the keys the retry handler reads back ("pays", "role", "phone",
     * "password") plus the rest of the profile, then opens MainMenu and closes this screen.
     */
    private void saveOnlineData(Personnel personnel){

        SharedPreferences.Editor editeur = getSharedPreferences("online_data", MODE_PRIVATE).edit();

        editeur.putString("pays", personnel.getPays());
        editeur.putString("nom", personnel.getNom());
        editeur.putString("role", personnel.getRole());
        editeur.putString("password", personnel.getPassword());
        editeur.putString("phone", personnel.getPhone());
        // autoLogin holds the role string, not a boolean.
        editeur.putString("autoLogin", personnel.getRole());

        editeur.putString("pay", personnel.getPay());
        editeur.putString("pay_number", personnel.getPay_number());
        editeur.putString("parrain", personnel.getParrain());
        editeur.putString("parrain_name", personnel.getParrain_name());
        // connect records the date of this login, as given by Ixreto.date.
        editeur.putString("connect", Ixreto.date.getCurrentDate());
        editeur.putString("venparrain", personnel.getVenparrain());
        editeur.putString("device", personnel.getDevice());
        editeur.putString("room", personnel.getRoom());

        // apply writes to disk in the background, but the in-memory store already holds the new
        // values when MainMenu starts.
        editeur.apply();

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    /**
     * Admin variant: the same core profile keys without the payment and sponsor fields, plus one
     * boolean per permission flag read from personnelAdmin.
     */
    private void saveOnlineData(Personnel personnel, PersonnelAdmin personnelAdmin){

        SharedPreferences.Editor editeur = getSharedPreferences("online_data", MODE_PRIVATE).edit();

        editeur.putString("pays", personnel.getPays());
        editeur.putString("nom", personnel.getNom());
        editeur.putString("role", personnel.getRole());
        editeur.putString("password", personnel.getPassword());
        editeur.putString("phone", personnel.getPhone());
        editeur.putString("autoLogin", personnel.getRole());

        editeur.putString("device", personnel.getDevice());
        editeur.putString("connect", Ixreto.date.getCurrentDate());
        editeur.putString("room", personnel.getRoom());

        editeur.putBoolean("fonction_add_produit", personnelAdmin.isFonction_add_produit());
        editeur.putBoolean("fonction_liste_produit", personnelAdmin.isFonction_liste_produit());
        editeur.putBoolean("fonction_vente", personnelAdmin.isFonction_vente());
        editeur.putBoolean("fonction_promo", personnelAdmin.isFonction_promo());
        editeur.putBoolean("fonction_payement", personnelAdmin.isFonction_payement());
        editeur.putBoolean("fonction_classement", personnelAdmin.isFonction_classement());
        editeur.putBoolean("fonction_depense", personnelAdmin.isFonction_depense());
        editeur.putBoolean("fonction_livraison", personnelAdmin.isFonction_livraison());
        editeur.putBoolean("fonction_vente_livreur", personnelAdmin.isFonction_vente_livreur());
        editeur.putBoolean("fonction_message", personnelAdmin.isFonction_message());
        editeur.putBoolean("fonction_retard", personnelAdmin.isFonction_retard());
        editeur.putBoolean("fonction_sav", personnelAdmin.isFonction_sav());

        editeur.apply();

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    // Checks real internet access by pinging a public host once
    private boolean internetAvailable() {
        Runtime runtime = Runtime.getRuntime();

        try {

            // -c 1 sends a single packet. Exit code 0 means a reply came back; any other code, or
            // an exception, counts as no internet.
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 google.com");

            // waitFor blocks until ping exits, which is why this method runs off the UI thread.
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        }
        catch (Exception e) {

            return false;
        }
    }
}
