/*
 * Waiting screen for an account that has not yet been approved. On create it loads the saved user
 * into Prevalent.onlineUsers, shows the name and phone, and asks Firestore, from the server only,
 * whether that user's document is marked registered. If it is, the record is saved and the main
 * menu opens; if not, a pending toast is shown. The chat card opens a conversation with the
 * country administrator, and the exit card deletes the app's local data.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InscriptionValidationScreen extends AppCompatActivity {

    private FirebaseFirestore firestore;
    private TextView tv_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscription_validation_screen);
        // Prevalent.onlineUsers is read right after this call and again inside getUserData, so it
        // has to be filled here first.
        Fonctions.initialiseUsersData(InscriptionValidationScreen.this);
        firestore = FirebaseFirestore.getInstance();
        tv_text = findViewById(R.id.tv_text);
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
        tv_text.setTypeface(myTypeFace);
        tv_text.setText(Prevalent.onlineUsers.getNom()+"\n"+Prevalent.onlineUsers.getPhone());

        // The approval check runs once per onCreate, so the screen must be recreated to check
        // again.
        getUserData();
        findViewById(R.id.cv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        findViewById(R.id.cv_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i =  new Intent(getApplicationContext(),MainChat.class);
                i.putExtra("nom","Service Validation");
                i.putExtra("phone",Fonctions.getAdministrateurPays());
                startActivity(i);
            }
        });

    }

    private void getUserData() {
        // The document path is: collection named after the user's country, document Evendeur,
        // subcollection Users, then the document keyed by phone. Source.SERVER bypasses the local
        // cache, so offline the failure listener runs rather than a cached answer.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users")
                .document(Prevalent.onlineUsers.getPhone()).get(Source.SERVER).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // getBoolean returns null when the field is missing, and the null check treats
                // that case as still pending.
                Boolean valid = documentSnapshot.getBoolean("inscrit");

                if (valid != null && valid == true) {
                    // The record is converted to Personnel and stored before leaving. finish
                    // removes this screen so Back does not return to it.
                    SplashScreen.saveOnlineData(InscriptionValidationScreen.this, documentSnapshot.toObject(Personnel.class));
                    Intent intent = new Intent(InscriptionValidationScreen.this,MainMenu.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(InscriptionValidationScreen.this, "Inscription en attente...", Toast.LENGTH_SHORT).show();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any failed server read lands here, connection errors included, since the cache
                // is never consulted.
                Toast.makeText(InscriptionValidationScreen.this, "Vérifier votre connection internet...", Toast.LENGTH_LONG).show();

            }
        });
    }

    public void contactAdmin(){


        // The view intent is limited by setPackage to the messaging app's package, so when that
        // app is absent resolveActivity returns null and the method does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The preset message is URL-encoded in UTF-8 so its spaces become percent escapes
            // inside the query string.
            String url = "https://api.whatsapp.com/send?phone=22800000000&text="+
                    URLEncoder.encode("Veuillez renseigner votre message","UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because the activity is started from the application context, not
            // from this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null){
                getApplicationContext().startActivity(intent);
                finish();
            }
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(InscriptionValidationScreen.this, "Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone", Toast.LENGTH_LONG).show();
        }



    }


    /**
     * The parent of the cache directory is the app's data directory. Every entry in it except lib
     * is deleted recursively, which includes stored preferences and databases.
     */
    public void clearCache() {
        final File cacheDirectory = getCacheDir();
        final File dataDirectory = new File(cacheDirectory.getParent());

        if (dataDirectory.exists()) {
            for (String f : dataDirectory.list()) {
                // Tout sauf le dossier lib
                if (!f.equals("lib")) {
                    deleteDir(new File(dataDirectory, f));


                }
            }
        }
    }

    // Delete files and directories
    private boolean deleteDir(File file) {
        // Deletion is depth-first, because File.delete fails on a directory that is not empty. The
        // first child that cannot be deleted stops the walk with false, leaving the remaining
        // entries in place.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(file, children[i]));
                if (!success) {
                    return false;
                } else {
                    try {
                        // This runs after every deleted child, so the online_data preferences are
                        // cleared, the user reference is nulled and finish is called many times;
                        // repeat calls to finish have no further effect.
                        getSharedPreferences("online_data",MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply();
                        Prevalent.onlineUsers = null;
                    }catch (Exception ignore){}
                    finish();

                }
            }
        }
        // Plain files reach only this line, and the result reports whether the entry was actually
        // removed.
        return file.delete();
    }

}
