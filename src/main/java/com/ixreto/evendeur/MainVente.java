/*
 * Lists the signed-in seller's sales from Firestore for a period and shows the summed commission.
 * The period comes either from the spinner (today, yesterday, week, month) or from a start and/or
 * end date chosen in date pickers and applied with the search card. getVenteData turns the current
 * period into a query and swaps in a fresh listening adapter, whose onDataChanged recomputes the
 * total. Tapping a sale opens its details. From there an after-sales dialog writes a claim
 * document and then moves to MainSav.
 */
package com.ixreto.evendeur;

import android.app.DatePickerDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.Vente;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.VenteViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MainVente extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private  TextView tv_vente, tv_personnel, tv_total;
    private Spinner spinner;
    private RecyclerView recycler_vente;
    private TextView tv_startDate, tv_endDate;
    private FirebaseFirestore firestore;
    /**
     * Period label that getVenteData branches on; it is a spinner entry or "Date" after a search
     * with picked dates.
     */
    private String daySelect = "Aujourd'hui";
    private Query query;
    private FirestoreRecyclerAdapter<Vente, VenteViewHolder> adapterVente;

    /**
     * Progress dialog shown by openSavDialog and dismissed by the Firestore callbacks in
     * sendServiceApresVente.
     */
    private AlertDialog loading;

    //date
    private String startDate, endDate;
    /**
     * Which picker is open, 1 for start and 2 for end, so the shared onDateSet knows which date to
     * fill.
     */
    private int dateShow;
    /**
     * Summed over all the documents of the query each time its result changes.
     */
    private int vente_total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_vente);

        Fonctions.initialiseUsersData(this);

        initialisation();
        setOnClickListner();
        getDaySelect();

    }


    /**
     * Every branch filters on the seller's phone inside the country collection from
     * Prevalent.onlineUsers. Single days use an equality on "date". Ranges order by "date" and
     * bound it with startAt/endAt, comparing the date strings as text. With a custom search, a
     * lone start or end date is queried as that one day.
     */
    private void getVenteData(){
        vente_total = 0;

        if (daySelect.equals("Aujourd'hui")){
            query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                    .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone())
                    .whereEqualTo("date", Ixreto.date.getCurrentDate());

        }else if (daySelect.equals("Hier")){
            query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                    .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone())
                    .whereEqualTo("date", Ixreto.date.getYerterday());
        }else if (daySelect.equals("Semaine")){
            query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                    .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone()).orderBy("date")
                    .startAt(Ixreto.date.getCurrentWeek()).endAt(Ixreto.date.getCurrentDate());
        }else if (daySelect.equals("Mois")){
            query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                    .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone()).orderBy("date")
                    .startAt(Ixreto.date.getCurrentMonth()).endAt(Ixreto.date.getCurrentDate());
        }else {
            // Reached for any label other than the four spinner entries; the search card only gets
            // here after checking that at least one date is set.
            if (startDate == null){
                query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                        .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone()).whereEqualTo("date", endDate);
            }else if (endDate == null){
                query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                        .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone()).whereEqualTo("date", startDate);
            }else {
                // Both dates set: an inclusive range, e.g. "2024-03-05" to "2024-03-20" takes
                // every document whose date string sorts between them.
                query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Vente").collection("List")
                        .whereEqualTo("evendeur_number", Prevalent.onlineUsers.getPhone()).orderBy("date")
                        .startAt(startDate).endAt(endDate);
            }
        }

        FirestoreRecyclerOptions<Vente> options = new FirestoreRecyclerOptions.Builder<Vente>().setQuery(query, Vente.class).build();
        // Each call makes a new adapter and starts it listening; the earlier one stops first.
        if (adapterVente != null) {
            adapterVente.stopListening();
        }
        // Binds one row per sale and shows the line amount as commission times quantity, e.g. 500
        // × 3 gives 1500.
        adapterVente = new FirestoreRecyclerAdapter<Vente, VenteViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull VenteViewHolder holder, int position, @NonNull Vente model) {

                // get date & set date text view
                holder.tv_dateVente.setText(Ixreto.date.getDateFormatWithDay(model.getDate()));

                holder.tv_nomProduit.setText("("+model.getQuantite()+") "+model.getNom() );

                // set cout unitaire vente
                holder.tv_prixProduit.setText( String.format(Locale.getDefault(), "%, d",(model.getCxVendeur()*model.getQuantite()) )+" Fcfa" );

                // set click listner
                holder.rl_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVenteOptionDialog(model);
                    }
                });

            }

            @Override
            public void onDataChanged() {
                // After every snapshot, even an empty one: the total covers all the sales of the
                // query, not only the rows bound on screen. Only the adapter shown sets it.
                if (recycler_vente.getAdapter() != this) return;
                // Restarted from zero so that repeated snapshots replace the sum rather than
                // adding to it; e.g. sales of 500×2 and 1000×1 give 2000.
                vente_total = 0;
                for (Vente vente : getSnapshots()) {
                    vente_total += (vente.getCxVendeur()*vente.getQuantite());
                }
                tv_total.setText("Commission total: "+String.format(Locale.getDefault(), "%, d",vente_total)+" Fcfa");

                //hide loading
                findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                findViewById(R.id.cv_search).setVisibility(View.VISIBLE);
            }

            @Override
            public VenteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(MainVente.this).inflate(R.layout.ligne_vente,parent, false);
                return new VenteViewHolder(view);
            }
        };

        // set up the RecyclerView
        recycler_vente.setHasFixedSize(false);
        recycler_vente.setLayoutManager(new LinearLayoutManager(MainVente.this));
        // The adapter must be attached before listening starts, since onDataChanged checks it
        // against recycler_vente.getAdapter().
        recycler_vente.setAdapter(adapterVente);

        //start litening
        adapterVente.startListening();
    }

    @Override
    protected void onDestroy() {
        // Removes the Firestore listener of the current adapter; earlier adapters were already
        // stopped in getVenteData.
        super.onDestroy();
        if (adapterVente != null) {
            adapterVente.stopListening();
        }
    }






    /**
     * Detail dialog for one sale built from the bound model. Its close icon only dismisses it. Its
     * after-sales card dismisses it and opens openSavDialog for the same sale.
     */
    private void openVenteOptionDialog(Vente vente){

        //initialisation alert Dailog
        AlertDialog.Builder builder = new AlertDialog.Builder(MainVente.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_vente_detail_main,null);

        // get widget
        TextView tvDetail = view.findViewById(R.id.tv_detail);
        CardView cvSav = view.findViewById(R.id.cv_sav);
        ImageView ivClose = view.findViewById(R.id.iv_close);


        builder.setView(view);
        final AlertDialog dialog = builder.create();


        //close icon on click
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // set text detail Vente
        tvDetail.setText( "Client: "+vente.getClient()+"\n\nProduit: "+vente.getNom()+"\n\nPrix unitaire: "+vente.getPrix()+" Fcfa"
        +"\n\nQuantité vendu: "+vente.getQuantite()+"\n\nVotre commission: "+vente.getCxVendeur()+" Fcfa");

        //cv sav on click
        cvSav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                openSavDialog(vente);
            }
        });

        // With outside taps disabled, the close icon, the after-sales card or the back key end the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }




    /**
     * Asks for a problem description. An empty message closes the dialog with a warning toast and
     * sends nothing.
     */
    private void openSavDialog(Vente vente){

        //initialisation alert Dailog
        AlertDialog.Builder builder = new AlertDialog.Builder(MainVente.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_sav,null);

        // get widget
        EditText et_message = view.findViewById(R.id.et_message);
        CardView cvEnvoyer = view.findViewById(R.id.cv_envoyer);

        builder.setView(view);
        final AlertDialog dialog = builder.create();


        //cv enoyer on click
        cvEnvoyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  message = et_message.getText().toString(); // message sav

                if (TextUtils.isEmpty(message)){
                    dialog.dismiss();
                    Toast.makeText(MainVente.this, "Veuillez renseigner votre problème...", Toast.LENGTH_SHORT).show();
                }else {

                    dialog.dismiss();

                    //show loading dialog
                    loading = Ixreto.dialog.showSimpleProgressDialog(MainVente.this,"Envoi en cours...");
                    loading.show();

                    //send after-sales request
                    sendServiceApresVente(vente,message);
                }
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Stores one after-sales claim for the sale in the country's ServiceAV list, copying the
     * sale's product, client, delivery and seller fields.
     */
    private void sendServiceApresVente(Vente vente, String message){


        // get reclamation id
        String id = firestore.collection(Prevalent.onlineUsers.getPays()).document("ServiceAV").collection("List").document().getId();

        //initialisation de HashMap
        HashMap map = new HashMap();
        map.put("id",id);  //initialisation id
        map.put("produit",vente.getNom());  //initialisation produit
        map.put("image",vente.getImage());  //initialisation  image produit
        map.put("quantite",vente.getQuantite());  //initialisation  quantité vente
        map.put("client",vente.getClient());  //initialisation client
        map.put("client_number",vente.getClient_number());  //initialisation  number client
        map.put("date_livrer",vente.getDate());  //initialisation  data vente
        map.put("date", Ixreto.date.getCurrentDate()); //initialisation date
        map.put("message",message);  //initialisation message reclamtion
        map.put("parrain_name",vente.getParrain_name());  //initialisation  parrain vendeur
        map.put("livreur",vente.getLivreur());  //initialisation  livreur vente
        map.put("evendeur_number",vente.getEvendeur_number());
        map.put("visible", true);
        // Firestore fills this with the server's time on write, not the device clock.
        map.put("timestamp", FieldValue.serverTimestamp());  // inialisation date

        //save reclamation
        firestore.collection(Prevalent.onlineUsers.getPays()).document("ServiceAV").collection("List").document(id)
                .set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // On success the loading dialog closes, MainSav opens and this screen finishes. On
                // failure only the error message is shown and the user stays here.
                loading.dismiss();
                Toast.makeText(MainVente.this, "Reclamation envoyée...", Toast.LENGTH_SHORT).show();
                Ixreto.fonctions.goToIntent(MainVente.this,MainSav.class);
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loading.dismiss();
                Toast.makeText(MainVente.this, "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }





    /**
     * Wires the back arrow, both date pickers and the search card.
     */
    private void setOnClickListner() {

        // iv back on click
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // card view start date on click
        findViewById(R.id.cv_startDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicketDialog();
            }
        });


        // card view end date on click
        findViewById(R.id.cv_endDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicketDialog();
            }
        });


        // card view search on click
        findViewById(R.id.cv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (startDate == null && endDate == null){
                    Toast.makeText(MainVente.this, "Veuillez sélectionner au moins une date", Toast.LENGTH_SHORT).show();
                }else {
                    // Any label other than "CBK par date" is replaced by "Date", so getVenteData
                    // takes its custom-date branch.
                    if (!daySelect.equals("CBK par date")){
                        daySelect = "Date";
                    }

                    // Hidden while loading; it is shown again from onDataChanged.
                    findViewById(R.id.cv_search).setVisibility(View.GONE);
                    findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
                    getVenteData();
                }
            }
        });

    }


    /**
     * Binds the views and the Firestore instance before getDaySelect and the listeners use them.
     */
    private void initialisation() {
        tv_vente = findViewById(R.id.tv_vente);
        spinner = findViewById(R.id.spinner);
        recycler_vente = findViewById(R.id.recycler_vente);
        tv_total = findViewById(R.id.tv_total);
        tv_personnel = findViewById(R.id.tv_personnel);
        tv_startDate = findViewById(R.id.tv_startDate);
        tv_endDate = findViewById(R.id.tv_endDate);
        firestore = FirebaseFirestore.getInstance();

        // Tints the spinner's background drawable with the app's white colour.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.myWhite), PorterDuff.Mode.SRC_ATOP);

        getDaySelect();
    }




    /**
     * Fills the spinner with the four fixed periods and reloads the list on each selection. The
     * spinner also reports its initial selection, which gives the first "Aujourd'hui" load.
     */
    public void getDaySelect(){

        String[]  datetype = {"Aujourd'hui", "Hier","Semaine", "Mois"};

        //ArrayAdapter control les sélection dans datetype
        ArrayAdapter adapter = new ArrayAdapter(MainVente.this, R.layout.spinner_item2, datetype);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Set ArrayAdapter
        spinner.setAdapter(adapter);



        //Control on itemClick
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a period drops any picked dates and resets their labels and the total
                // text, so a custom range never mixes with a spinner period.
                startDate = null;
                endDate = null;
                tv_startDate.setText("Début date");
                tv_endDate.setText("Fin date");
                tv_total.setText("Commission total: ");


                daySelect = adapterView.getItemAtPosition(position).toString();

                getVenteData();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }








    /**
     * Opens on today's date and marks the start field as the one to fill in onDateSet.
     */
    private void showStartDatePicketDialog(){

        dateShow = 1;

        DatePickerDialog datePickerDialog= new DatePickerDialog(MainVente.this,this,

                // Get the current date
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }


    /**
     * Same as the start picker but marks the end field.
     */
    private void showEndDatePicketDialog(){

        dateShow = 2;

        DatePickerDialog datePickerDialog= new DatePickerDialog(MainVente.this,this,

                // Get the current date
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    /**
     * DatePicker months run 0 to 11. The French name is read from the raw month and the stored
     * string uses month + 1, e.g. month 0 gives "Janvier" and m = 1.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        int m = month + 1; // le mois est zéroBase donc on ajoute 1
        String mois = "";


        if (month == 0){
            mois= "Janvier";
        }else     if (month == 1){
            mois= "Février";
        }else     if (month == 2){
            mois= "Mars";
        }else     if (month == 3){
            mois= "Avril";
        }else     if (month == 4){
            mois= "Mai";
        }else     if (month == 5){
            mois= "Juin";
        }else     if (month == 6){
            mois= "Juillet";
        }else     if (month == 7){
            mois= "Août";
        }else     if (month == 8){
            mois= "Septembre";
        }else     if (month == 9){
            mois= "Octobre";
        }else     if (month == 10){
            mois= "Novembre";
        }else     if (month == 11){
            mois= "Decembre";
        }


        // The four checks leave a zero-padded yyyy-MM-dd string. Later checks overwrite earlier
        // ones, e.g. m=3, day=5: "-03-5", then "-3-05", then "-03-05". With m=11, day=5 only the
        // second check applies, giving "-11-05".
        if (dateShow == 1){

            if (m <= 9){
                startDate = year+"-0"+m+"-"+dayOfMonth;
            }
            if (dayOfMonth <= 9){
                startDate = year+"-"+m+"-0"+dayOfMonth;
            }
            if (m <= 9 && dayOfMonth <= 9){
                startDate = year+"-0"+m+"-0"+dayOfMonth;
            }
            if (m > 9 && dayOfMonth > 9){
                startDate = year+"-"+m+"-"+dayOfMonth;
            }

            // The label shows the unpadded day with the month name, e.g. "5 Mars 2024", while
            // startDate keeps the padded form.
            String message = dayOfMonth+" "+ mois +" "+year;
            tv_startDate.setText(message);
        }

        // Same formatting as the start date, stored in endDate and shown on the end label.
        if (dateShow == 2){

            if (m <= 9){
                endDate = year+"-0"+m+"-"+dayOfMonth;
            }
            if (dayOfMonth <= 9){
                endDate = year+"-"+m+"-0"+dayOfMonth;
            }
            if (m <= 9 && dayOfMonth <= 9){
                endDate = year+"-0"+m+"-0"+dayOfMonth;
            }
            if (m > 9 && dayOfMonth > 9){
                endDate = year+"-"+m+"-"+dayOfMonth;
            }

            String message = dayOfMonth+" "+ mois +" "+year;
            tv_endDate.setText(message);
        }


    }
}
