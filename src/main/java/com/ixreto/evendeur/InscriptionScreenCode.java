/*
 * Activity that only inflates the inscription_screen_code layout, with no listeners, data loading
 * or state.
 */
package com.ixreto.evendeur;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class InscriptionScreenCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscription_screen_code);

    }
}
