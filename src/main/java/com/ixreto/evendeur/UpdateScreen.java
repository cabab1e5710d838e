/*
 * Asks the user to install a newer build and opens the store listing for this app's own package.
 */
package com.ixreto.evendeur;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateScreen extends AppCompatActivity {

    TextView tv_text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_screen);


        tv_text2 = findViewById(R.id.tv_text2);

        // Loads the Roboto face from assets/fonts; the file must exist there, or createFromAsset
        // fails.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/roboto.ttf");
        tv_text2.setTypeface(typeface);

        // The "version" extra is optional; when it is absent, the null extras or value raise an
        // exception and the catch shows the generic message.
        try {
            String version = getIntent().getExtras().get("version").toString();
            tv_text2.setText("Installez la version "+version);
        }catch (Exception e){
            tv_text2.setText("Installez la nouvelle version\ndisponible sur le PlayStore");

        }

        findViewById(R.id.cv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });




    }

    public void openPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
