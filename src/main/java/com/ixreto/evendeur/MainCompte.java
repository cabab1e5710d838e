/*
 * Account screen where a logged-in seller edits name, payment mode and payment number, and can
 * also change the password. onCreate loads the user data, then initialisation fills the form from
 * Prevalent.onlineUsers, builds the payment list for the user's country and fetches the commission
 * from Firestore. A save click runs updateAccount, which validates the fields and passes them to
 * one of two save methods. Each save method checks the typed password against the one held on
 * Prevalent.onlineUsers and updates the user document in Firestore. Only on success does it copy
 * the same fields into the online_data SharedPreferences and close the screen. The payementSelect
 * field carries the spinner choice from the listener into both the Firestore map and the
 * preferences.
 */
package com.ixreto.evendeur;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.AdapterPaysSelect;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

public class MainCompte extends AppCompatActivity {


    private TextView tv_bienvenue, tv_enregistrer, tv_commission, tv_code;
    private EditText et_nom, et_prenom, et_password, et_passwordNew, et_passwordNewConfirm, et_payNumber;
    private AlertDialog loading;
    private FirebaseFirestore firestore;

    //Variables----------------------------------------------------
    private String payementSelect = "Payement";

    private int[] imagesMode = new int[]{ R.drawable.ic_flag, R.drawable.ic_money, R.drawable.ic_money };
    /**
     * Spinner labels filled by initialiseModePayement. Every branch puts the placeholder
     * "Payement" at index 0, followed by the modes of that country.
     */
    private String[] nomMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_compte);
        // Runs before initialisation, which reads Prevalent.onlineUsers throughout.
        Fonctions.initialiseUsersData(this);

        initialisation();
    }


    /**
     * Binds the views, prepares the payment spinner and pre-fills the form from the user held on
     * Prevalent.onlineUsers.
     */
    private void initialisation() {
        tv_bienvenue = findViewById(R.id.tv_bienvenue);
        tv_enregistrer = findViewById(R.id.tv_enregistrer);
        et_nom = findViewById(R.id.et_nom);
        et_prenom = findViewById(R.id.et_prenom);
        et_password = findViewById(R.id.et_password);
        et_passwordNew = findViewById(R.id.et_passwordNew);
        et_passwordNewConfirm = findViewById(R.id.et_passwordNewConfirm);
        et_payNumber = findViewById(R.id.et_payNumber);
        tv_commission = findViewById(R.id.tv_commission);
        tv_code = findViewById(R.id.tv_code);

        firestore = FirebaseFirestore.getInstance();

        //Mode de payement ------------------------------------------------------
        initialiseModePayement();
        // initialiseModePayement must run before this point, because both the listener and the
        // adapter read nomMode.
        Spinner spinner = findViewById(R.id.spinner_payement);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                //Recuperation de la selection: "Payement" garde le mode actuel
                if (nomMode[i].equals("Payement")){
                    payementSelect = Prevalent.onlineUsers.getPay();
                }else {
                    // Any other entry is stored as its display label; for example, index 1 for a
                    // user in Togo gives "T-Money".
                    payementSelect = nomMode[i];
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        spinner.setAdapter(new AdapterPaysSelect(getApplicationContext(), imagesMode, nomMode));
        //Mode de payement ------------------------------------------------------


        //Mettre les information de l'utilisateur-----------
        String[] nom = Prevalent.onlineUsers.getNom().split(" ");
        String code = Prevalent.onlineUsers.getPhone();
        // The save methods store the name as surname, a space, then first name. Index 0 therefore
        // fills et_nom and index 1 fills et_prenom, and any words after the second are not shown.
        et_nom.setText(nom[0]);
        et_prenom.setText(nom[1]);
        et_payNumber.setText(Prevalent.onlineUsers.getPay_number());
        // "money" is not kept in online_data, so the commission is read from the account.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users").document(code)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // Runs asynchronously once the document arrives. No failure listener is attached,
                // so if the read fails the commission label keeps its layout text.
                tv_commission.setText("Commission total: "+documentSnapshot.getLong("money")+" Fcfa");
            }
        });
        // The phone number is the user's document id and is also shown to the user as their code.
        tv_code.setText(String.format("Votre code: %s", code));
        tv_bienvenue.setText(Prevalent.onlineUsers.getNom());

        tv_enregistrer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Enrengistrement des information
                updateAccount();

            }
        });


        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving, so any edits in the form are dropped.
                finish();
            }
        });

    }

    /**
     * Chooses the spinner labels from the country stored on the user. A country not listed gets
     * only the placeholder, so the only possible choice keeps the current mode.
     */
    private void initialiseModePayement() {
        switch (Prevalent.onlineUsers.getPays()){
            case "BurkinaFaso":
                nomMode = new String[]{"Payement", "Orange Money", "MobiCash"};
                break;

            case "Togo":
                nomMode = new String[]{"Payement", "T-Money", "Flooz"};
                break;

            case "Benin":
                nomMode = new String[]{"Payement", "MTN", "Flooz"};
                break;

            default:
                nomMode = new String[]{"Payement"};
                break;
        }
    }


    /**
     * Validates in a fixed order and stops at the first failure with a toast. The name fields are
     * trimmed before their emptiness checks, so spaces alone count as empty. The pay number and
     * the passwords are used exactly as typed.
     */
    public void updateAccount() {

        String et_payNumber_string = et_payNumber.getText().toString();
        String et_nom_string = et_nom.getText().toString().trim();
        String et_prenom_string = et_prenom.getText().toString().trim();
        String et_password_string = et_password.getText().toString();
        String et_passwordNew_string = et_passwordNew.getText().toString();
        String et_passwordNewConfirm_string = et_passwordNewConfirm.getText().toString();


        if (TextUtils.isEmpty(et_payNumber_string)){

            Toast.makeText(this, "Veuillez entrer votre numéro de payement "+payementSelect, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_nom_string)){

            Toast.makeText(this, "Veuillez entrer votre nom...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_prenom_string)){

            Toast.makeText(this, "Veuillez entrer votre prenom...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(et_password_string)){

            Toast.makeText(this, "Entrer votre mot de passe avant d'enregistrer les modifications...", Toast.LENGTH_LONG).show();
            return;
        }

        //Ouverture de la mejuscule
        String Nom = et_nom_string.substring(0,1).toUpperCase() + et_nom_string.substring(1);
        // substring(0,1) cannot go out of range here, because both strings passed the non-empty
        // checks. For example, "awa" becomes "Awa" and the rest keeps its case.
        String Prenom = et_prenom_string.substring(0,1).toUpperCase() + et_prenom_string.substring(1);

        // Both new-password fields empty means no password change. If only one is filled, the
        // checks below reject it rather than ignore it.
        if (TextUtils.isEmpty(et_passwordNew_string) && TextUtils.isEmpty(et_passwordNewConfirm_string)){

            enregistrementSansMdp(Nom, Prenom, et_payNumber_string, et_password_string);
            return;
        }

        if (TextUtils.isEmpty(et_passwordNew_string)){

            Toast.makeText(this, "Veuillez dabord remplir le champ nouveau mot de passe...", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(et_passwordNewConfirm_string)){

            Toast.makeText(this, "Veuillez retaper votre nouveau mot de passe...", Toast.LENGTH_LONG).show();
            return;
        }

        // Exact, case-sensitive comparison with no trimming, so a trailing space makes the two
        // differ.
        if (!et_passwordNew_string.equals(et_passwordNewConfirm_string)){

            Toast.makeText(this, "Les deux mot de passe ne correspondent pas...", Toast.LENGTH_LONG).show();
            return;
        }


        // Reached only when the current password is filled and both new fields are non-empty and
        // equal.
        enregistrementAvecMdp(Nom, Prenom, et_payNumber_string,  et_password_string, et_passwordNew_string);
    }


    /**
     * Saves the profile fields and leaves the password alone. The typed password is compared with
     * the one held on Prevalent.onlineUsers, and the loading dialog opens only if they match.
     */
    public void enregistrementSansMdp(String Nom, String Prenom, String payNumber, String oldPassword){

        //Enrengistrement des information
        if (oldPassword.equals(Prevalent.onlineUsers.getPassword())){

            // Kept in a field so that the success path in saveOnlineData and the failure listener
            // can dismiss the same dialog.
            loading = Ixreto.dialog.showSimpleProgressDialog(this,"Enrégistrement en cours...");
            loading.show();

            //Les donnée à modifier
            HashMap<String, Object> profileMap = new HashMap<>();
                // The name is joined as surname, space, first name, which is the format
                // initialisation splits again on the next visit.
                profileMap.put("nom", Nom+" "+ Prenom);
                profileMap.put("pay", payementSelect);
                profileMap.put("pay_number", payNumber);

            //Enrengistrement en ligne--------------
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users").document(Prevalent.onlineUsers.getPhone())
                    .update(profileMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        // The local preferences are written only after the server accepts the
                        // update, so a failed update leaves both copies unchanged.
                        @Override
                        public void onSuccess(Void unused) {
                            //Enrengistrement hors ligne------
                            saveOnlineData(Nom, Prenom, payNumber);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        // Firestore update does not create a missing document, so that case also
                        // ends here. The dialog closes and the activity stays open for another
                        // try.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            loading.dismiss();
                            Toast.makeText(MainCompte.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

        }else {
            // Wrong password: no dialog was opened, so there is nothing to dismiss.
            Toast.makeText(this, "Votre mot de passe est incorrect...", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same flow as enregistrementSansMdp, but it also sends the new password to the server. On
     * success it calls the four-argument saveOnlineData.
     */
    public void enregistrementAvecMdp(String Nom, String Prenom, String payNumber, String oldPassword, String newPassword){


        //Enrengistrement des information
        if (oldPassword.equals(Prevalent.onlineUsers.getPassword())){

            loading = Ixreto.dialog.showSimpleProgressDialog(this,"Enrégistrement en cours...");
            loading.show();

            //Les donnée à modifier
            HashMap<String, Object> profileMap = new HashMap<>();
                profileMap.put("nom", Nom+" "+ Prenom);
                profileMap.put("pay", payementSelect);
                profileMap.put("pay_number", payNumber);
                // This is the only entry that differs from the map in enregistrementSansMdp.
                profileMap.put("password", newPassword);

            //Enrengistrement en ligne--------------
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users").document(Prevalent.onlineUsers.getPhone())
                    .update(profileMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            //Enrengistrement hors ligne------
                            saveOnlineData(Nom, Prenom, payNumber, newPassword);

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            loading.dismiss();
                            Toast.makeText(MainCompte.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

        }else {
            Toast.makeText(this, "Votre ancien mot de passe est incorrect...", Toast.LENGTH_LONG).show();
        }

    }


    //SharedPreferences
    private void saveOnlineData(String nom, String prenom, String payNumber) {
        // Copies the Firestore fields into the online_data preferences under the same keys. This
        // overload leaves any stored password as it is.
        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nom", nom+" "+ prenom);
            // payementSelect is read again here, when the callback runs, instead of being passed
            // in.
            editor.putString("pay", payementSelect);
            editor.putString("pay_number", payNumber);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values when it returns.
        editor.apply();

        // This method runs only from the success listener, after loading was assigned, so
        // dismissing and finishing here ends the save.
        loading.dismiss();
        Toast.makeText(this, "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Overload used when the password changes. It also stores the new password so the preferences
     * match what was sent to the server.
     */
    private void saveOnlineData(String nom, String prenom, String payNumber, String newPassword) {
        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
            editor.putString("nom", nom+" "+ prenom);
            editor.putString("password", newPassword);
            editor.putString("pay", payementSelect);
            editor.putString("pay_number", payNumber);
        editor.apply();

        loading.dismiss();
        Toast.makeText(this, "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
        finish();
    }
}
