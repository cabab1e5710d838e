/*
 * Two cards on this screen open the registration activity or the login activity, each started on
 * top of this screen without finishing it. A static field holds the latest instance. onCreate sets
 * it, and onDestroy clears it only if it still points at the instance being destroyed.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.astritveliu.boom.Boom;

public class ChooseScreen extends AppCompatActivity {

    private CardView cv_inscription,cv_connection;
    private TextView tv_description;
    /**
     * Set to the latest instance on each onCreate, cleared when that instance is destroyed.
     */
    public static  ChooseScreen chooseScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_screen);
        chooseScreen = this;
        initialisation();

        // The listener is set through findViewById on the same ids that initialisation stores in
        // fields, so both refer to the same views.
        findViewById(R.id.cv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseScreen.this, InscriptionScreen.class);
                startActivity(i);
            }
        });

        findViewById(R.id.cv_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ChooseScreen.this,LoginScreen.class);
                startActivity(i);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance, destroyed after a newer one was created as
        // on rotation, from clearing the newer reference.
        if (chooseScreen == this) {
            chooseScreen = null;
        }
    }

    private void initialisation(){
        tv_description = findViewById(R.id.tv_description);
        cv_inscription = findViewById(R.id.cv_inscription);
        cv_connection = findViewById(R.id.cv_connection);
        // The font is read from assets on each creation, and createFromAsset throws if the file is
        // missing.
        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
        tv_description.setTypeface(myTypeFace);

        new Boom(cv_inscription);
        new Boom(cv_connection);
    }
}
