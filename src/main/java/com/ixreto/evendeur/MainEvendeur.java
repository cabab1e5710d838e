/*
 * Screen listing the sellers sponsored by the current user. It queries the Users documents under
 * the user's country for those whose venparrain field equals the user's phone. The results are
 * bound into a FirestoreRecyclerAdapter, which keeps the list in step with document changes. The
 * adapter starts listening at the end of onCreate and stops in onDestroy, so those two calls must
 * stay paired.
 */
package com.ixreto.evendeur;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.PersonnelViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainEvendeur extends AppCompatActivity {



    private FirebaseFirestore firestore;
    private AlertDialog loading;

    private RecyclerView recycler_personel;
    private TextView tv_personnel;
    /**
     * Kept as a field so onDestroy can stop the listener that getPersonnelData started.
     */
    private FirestoreRecyclerAdapter adapterPersonnel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_evendeur);
        // Runs before getPersonnelData, which reads the country and the phone from
        // Prevalent.onlineUsers.
        Fonctions.initialiseUsersData(this);

        initialisation();
        getPersonnelData();

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initialisation() {
        recycler_personel = findViewById(R.id.recycler_personel);
        tv_personnel = findViewById(R.id.tv_personnel);

        firestore = FirebaseFirestore.getInstance();

    }


    private void getPersonnelData() {
        // Keeps only documents whose venparrain equals the current user's phone. Documents without
        // that field, or with another value, are left out.
        Query query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users")
                .whereEqualTo("venparrain", Prevalent.onlineUsers.getPhone());

        // Firestore's class mapping converts each matching document to Personnel, so Personnel
        // needs the no-argument constructor and property names that mapping relies on.
        FirestoreRecyclerOptions<Personnel> optionsPersonnel =
                new FirestoreRecyclerOptions.Builder<Personnel>()
                        .setQuery(query, Personnel.class)
                        .build();

        adapterPersonnel =
                new FirestoreRecyclerAdapter<Personnel, PersonnelViewHolder>(optionsPersonnel) {

                    @Override
                    protected void onBindViewHolder(PersonnelViewHolder viewHolder, int position, final Personnel model)
                    {
                        // The commission view is hidden in this list; only the tinted icon, the
                        // phone and the name are shown.
                        viewHolder.iv_personnel.setColorFilter(ContextCompat.getColor(MainEvendeur.this, R.color.myBlue));
                        viewHolder.tv_phoneNumber.setText(model.getPhone());
                        viewHolder.tv_nomPersonnel.setText(model.getNom());
                        viewHolder.tv_commission.setVisibility(View.GONE);

                        // The count label is refreshed each time a row binds. With zero results
                        // nothing binds, so the label keeps its layout text.
                        tv_personnel.setText("Evendeur: " + getItemCount());
                    }

                    @NonNull
                    @Override
                    public PersonnelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
                    {
                        // Inflated with the parent but not attached to it, because RecyclerView
                        // attaches the row itself.
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ligne_personnel, parent, false);
                        return new PersonnelViewHolder(view);
                    }

                };

        recycler_personel.setHasFixedSize(false);
        recycler_personel.setLayoutManager(new LinearLayoutManager(this));
        recycler_personel.setAdapter(adapterPersonnel);

        adapterPersonnel.startListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startListening in getPersonnelData; without it the snapshot listener would
        // keep running after the activity is gone.
        adapterPersonnel.stopListening();
    }


}
