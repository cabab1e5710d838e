/*
 * Shows the splash layout, reads the saved session from the "online_data" preferences and sends
 * the user to the next screen. A background thread picks the route from the stored autoLogin
 * value. No value opens ChooseScreen after two seconds, and "Inscription" opens
 * InscriptionValidationScreen. "Evendeur" either opens MainMenu at once, when the stored connect
 * date equals today's, or logs in again against Firestore through connectionAccount. A successful
 * login refreshes the messaging token, rewrites the preferences and checks the minimum version
 * before opening MainMenu or UpdateScreen, while lookup, password and network failures fall back
 * to ChooseScreen. initialisation must fill the fields before the thread starts.
 */
package com.ixreto.evendeur;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.notification.Token;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class SplashScreen extends AppCompatActivity {

    /**
     * Store named "online_data"; it is read again later for the phone, password, pays and role
     * used to log in again.
     */
    private SharedPreferences preferences;
    /**
     * autoLogin selects the startup route in onCreate; connect holds the date string of the last
     * connection, which is compared with today's to skip the server check.
     */
    private String autoLogin,connect;
    private ProgressBar progressBar;
    private TextView tv_connection;
    /**
     * Firestore client shared by the account lookup, the token write and the version read.
     */
    private FirebaseFirestore firestore;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // On KitKat and later the window may extend under the system bars; older versions keep the
        // default layout limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        // Must run before the thread below, which reads autoLogin, connect, preferences and the
        // views that this call assigns.
        initialisation();

        // Tints the indeterminate spinner white by multiplying its drawable colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        // Routing runs off the main thread so the two-second pause does not block the UI; view
        // changes are posted back with runOnUiThread.
        Thread thread = new Thread()
        {
            @Override
            public void run() {
                try {
                    // Holding this thread's own monitor is what allows wait(2000); it acts as a
                    // timed pause before leaving the splash.
                    synchronized (this) {
                        // No saved session: after the pause, open the choice screen and close the
                        // splash.
                        if (autoLogin == null) {
                            wait(2000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(SplashScreen.this, ChooseScreen.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else if (autoLogin.equals("Evendeur")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.VISIBLE);
                                    tv_connection.setVisibility(View.VISIBLE);
                                }
                            });
                            // When the last recorded connection date equals today's date string,
                            // the saved session is reused and MainMenu opens with no server call.
                            if (connect.equals(Ixreto.date.getCurrentDate())) {
                                Intent intent = new Intent(SplashScreen.this, MainMenu.class);
                                startActivity(intent);
                                finish();
                            }else {
                                // These values were written by saveOnlineData; pays and role
                                // rebuild the Firestore path, and phone and password identify the
                                // account.
                                String phone = preferences.getString("phone", null);
                                String password = preferences.getString("password", null);
                                String pays = preferences.getString("pays", null);
                                String role = preferences.getString("role", null);

                                // Asynchronous; the next screen is chosen in its callbacks.
                                connectionAccount(pays, role, phone, password);
                            }

                        } else if (autoLogin.equals("Inscription")) {
                            // Registration still pending: go straight to validation, with no delay
                            // and no server call.
                            Intent intent = new Intent(SplashScreen.this, InscriptionValidationScreen.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }catch (InterruptedException ex){}

            }
        };
        thread.start();

    }


    /**
     * Writes the fetched account into "online_data" with autoLogin set to "Inscription", so the
     * next launch goes directly to InscriptionValidationScreen. Unlike saveOnlineData it also
     * stamps "online" and stores no parrainage. apply() writes in the background.
     */
    private void saveOnlineDataInscription(Personnel personnel) {

        SharedPreferences.Editor editor= getSharedPreferences("online_data", MODE_PRIVATE).edit();
        editor.putString("pays", personnel.getPays());
        editor.putString("nom", personnel.getNom());
        editor.putString("role", personnel.getRole());
        editor.putString("password", personnel.getPassword());
        editor.putString("phone", personnel.getPhone());
        editor.putString("autoLogin", "Inscription");
        editor.putString("pay", personnel.getPay());
        editor.putString("pay_number", personnel.getPay_number());
        editor.putString("parrain", personnel.getParrain());
        editor.putString("parrain_name", personnel.getParrain_name());
        // Both connect and online receive today's date string, so connect matches on a later
        // launch the same day.
        editor.putString("connect", Ixreto.date.getCurrentDate());
        editor.putString("venparrain", personnel.getVenparrain());
        editor.putString("device", personnel.getDevice());
        editor.putString("online", Ixreto.date.getCurrentDate());
        editor.putString("room", personnel.getRoom());
        editor.apply();

    }

    private void initialisation() {

        progressBar= findViewById(R.id.progress_bar);
        tv_connection= findViewById(R.id.tv_connection);

        try {
            preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        }catch (Exception ex){}
        // Both keys are null until something has been saved, which leads to the ChooseScreen route
        // in onCreate.
        autoLogin = preferences.getString("autoLogin", null);
        connect = preferences.getString("connect", null);

        firestore = FirebaseFirestore.getInstance();

    }

    /**
     * Reads the document at {pays}/{role}/Users/{phone}; for example, role "Evendeur" and phone
     * "0700" read <pays>/Evendeur/Users/0700.
     */
    private void connectionAccount(String pays, String role, String phone, String mPassword) {

        firestore.collection(pays).document(role).collection("Users").document(phone).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot){
                        // toObject returns null for a missing document; the exists() check below
                        // runs first, so model is only read when the document exists.
                        Personnel model = documentSnapshot.toObject(Personnel.class);

                        if (!documentSnapshot.exists()) {
                            Intent intent = new Intent(SplashScreen.this, ChooseScreen.class);
                            startActivity(intent);
                            finish();
                        }else if(!model.getPassword().equals(mPassword)) {
                            Intent intent = new Intent(SplashScreen.this, ChooseScreen.class);
                            startActivity(intent);
                            finish();
                        }else {

                            // The token refresh runs alongside the routing below and does not hold
                            // up navigation.
                            getCurrentToken();

                            // Only an explicit false for inscrit means the registration is not yet
                            // validated, while null falls through. active must be true to continue
                            // to saveOnlineData and the version check; null or false ends on
                            // LockActivity.
                            if (model.getInscrit() != null && !model.getInscrit()) {
                                saveOnlineDataInscription(model);
                                Intent intent = new Intent(SplashScreen.this, InscriptionValidationScreen.class);
                                startActivity(intent);
                                finish();
                            } else if (model.getActive() != null && model.getActive()) {
                                saveOnlineData(model);
                            }else {
                                Intent intent = new Intent(getApplicationContext(), LockActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull final Exception e) {

                // Shows the error text and falls back to the choice screen.
                Toast.makeText(SplashScreen.this, "Erreur "+e.getMessage(), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(SplashScreen.this, ChooseScreen.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Fetches the current instance-ID token asynchronously and passes it to updateToken only on
     * success; a failed task writes nothing.
     */
    private void getCurrentToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    Token token = new Token(task.getResult().getToken());
                    updateToken(token.getToken());
                }
            }
        });

    }

    /**
     * initialiseUsersData runs before Prevalent.onlineUsers is read below, whose pays and phone
     * form the token document path.
     */
    private void updateToken(String token) {

        Fonctions.initialiseUsersData(this);

        Map<String, Object> map= new HashMap<>();
        map.put("token", token);
        // Path {pays}/Token/Users/{phone}; set without merge replaces the whole document with the
        // single token field, and the result is not awaited.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Token").collection("Users").document(Prevalent.onlineUsers.getPhone())
                .set(map);

    }

    /**
     * Saves the account, then checks the minimum version, which decides between MainMenu and
     * UpdateScreen.
     */
    private void saveOnlineData(Personnel personnel) {
        saveOnlineData(this, personnel);
        getAppVersionEvendeur();
    }

    /** Saves the account into online_data as a reconnection does; also used by InscriptionValidationScreen. */
    static void saveOnlineData(Context context, Personnel personnel) {

        SharedPreferences.Editor editor= context.getSharedPreferences("online_data", MODE_PRIVATE).edit();
        editor.putString("pays", personnel.getPays());
        editor.putString("nom", personnel.getNom());
        editor.putString("role", personnel.getRole());
        editor.putString("password", personnel.getPassword());
        editor.putString("phone", personnel.getPhone());
        // autoLogin takes the role value, so only a role of "Evendeur" leads the next launch into
        // the automatic-login branch of onCreate.
        editor.putString("autoLogin", personnel.getRole());
        editor.putString("pay", personnel.getPay());
        editor.putString("pay_number", personnel.getPay_number());
        editor.putString("parrain", personnel.getParrain());
        editor.putString("parrain_name", personnel.getParrain_name());
        editor.putString("connect", Ixreto.date.getCurrentDate());
        editor.putString("venparrain", personnel.getVenparrain());
        editor.putString("device", personnel.getDevice());
        editor.putString("room", personnel.getRoom());
        // parrainage is a boxed Boolean and putBoolean takes a primitive, so null is skipped
        // instead of unboxed, leaving any earlier stored value in place.
        if (personnel.getParrainage() != null) {
            editor.putBoolean("parrainage", personnel.getParrainage());
        }
        editor.apply();

    }

    private void getAppVersionEvendeur() {

        // Source.SERVER skips the local cache, so without a network the read fails and the user
        // lands on ChooseScreen.
        firestore.collection("Version").document("Info").get(Source.SERVER)
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot){


                        Long users = documentSnapshot.getLong("users"); // Charge la version appliquée des marchands en ligne

                        // users is the minimum version code: with users 12, a VERSION_CODE of 12
                        // or more opens MainMenu and 11 opens UpdateScreen; a missing field also
                        // opens MainMenu.
                        if (users != null && BuildConfig.VERSION_CODE >= users) {
                            Intent intent = new Intent(SplashScreen.this, MainMenu.class);
                            startActivity(intent);
                            finish();
                        }else if(users == null){
                            Intent intent = new Intent(SplashScreen.this, MainMenu.class);
                            startActivity(intent);
                            finish();
                        }else {
                            // No "version" extra is put on this intent, so UpdateScreen shows its
                            // generic message.
                            Intent intent = new Intent(getApplicationContext(), UpdateScreen.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull final Exception e) {

                Toast.makeText(SplashScreen.this, "Erreur "+e.getMessage(), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(SplashScreen.this, ChooseScreen.class);
                startActivity(intent);
                finish();
            }
        });
    }


}
