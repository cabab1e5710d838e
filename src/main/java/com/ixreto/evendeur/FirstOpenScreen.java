/*
 * Activity that only shows the first_open_screen layout, with no logic, listeners or state of its
 * own.
 */
package com.ixreto.evendeur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FirstOpenScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_open_screen);

    }

}
