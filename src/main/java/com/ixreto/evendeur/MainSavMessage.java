/*
 * Displays and sends chat messages for one after-sales record received as the "sav" intent extra.
 * Messages live under {country}/ServiceAV/Chat/{sav id}/Message. readMessage listens to that
 * collection ordered by server timestamp, and sendMessage writes new documents there. The record
 * must be read from the intent before initialisation and readMessage, since both use it. The
 * listener registration is kept in ecoute and removed in onDestroy.
 */
package com.ixreto.evendeur;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.MessageAdapter;
import com.ixreto.evendeur.model.Message;
import com.ixreto.evendeur.model.Sav;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainSavMessage extends AppCompatActivity {


    /**
     * Read from the intent in getIntentData. Its id selects the chat document, and its product and
     * client fill the header.
     */
    private Sav sav;

    private RecyclerView recyclerView;
    private TextView tv_evendeurNom,tv_produit,tv_clientNom;
    private ImageView iv_send;
    private EditText et_message;

    private FirebaseFirestore firestore;
    private MessageAdapter messageAdapter;
    private List<Message> mMessage;
    /**
     * Registration returned by addSnapshotListener, kept so onDestroy can detach it.
     */
    private ListenerRegistration ecoute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_sav_message);

        // Must come first: initialisation and readMessage dereference sav.
        getIntentData();
        initialisation();
        setOnClickListner();
        readMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snapshot listener so it no longer updates this activity's views.
        ecoute.remove();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = et_message.getText().toString();
                // isEmpty is true only for zero-length text, so a message of spaces is still sent.
                if(TextUtils.isEmpty(message)){
                    Toast.makeText(MainSavMessage.this, "Impossible d'envoyer une méssage vide...", Toast.LENGTH_SHORT).show();
                }else {
                    // The sender is the signed-in user's phone number.
                    sendMessage(Prevalent.onlineUsers.getPhone(),sav.getEvendeur_number(),message);
                }

            }
        });
    }

    private void getIntentData() {
        sav = (Sav) getIntent().getSerializableExtra("sav");
    }

    private void initialisation() {
        tv_evendeurNom = findViewById(R.id.tv_evendeurNom);
        tv_produit = findViewById(R.id.tv_produit);
        tv_clientNom = findViewById(R.id.tv_clientNom);
        et_message = findViewById(R.id.et_message);
        iv_send = findViewById(R.id.iv_send);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(MainSavMessage.this);
        // Stacks items from the bottom, so the newest message sits next to the input field, as in
        // a chat.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        firestore = FirebaseFirestore.getInstance();
        tv_produit.setText("Produit: "+sav.getProduit());
        tv_clientNom.setText("Client: "+sav.getClient());
    }


    private void sendMessage(String sender,String receiver,String message){
        String pays = Prevalent.onlineUsers.getPays();
        // document().getId() creates a random ID locally without writing anything, so the same ID
        // can be stored inside the document.
        String doc = firestore.collection(pays).document("ServiceAV").collection("Chat").document(sav.getId()).collection("Message").document().getId();
        HashMap<String,Object> map = new HashMap<>();
        map.put("id",doc);
        map.put("date",Ixreto.date.getCurrentDate());
        map.put("heure",Ixreto.date.getCurrentTime());
        map.put("sender",sender);
        // The receiver stored is the value from Fonctions.getAdministrateurPays().
        map.put("receiver", Fonctions.getAdministrateurPays());
        map.put("message",message);
        // The server fills this field on commit; readMessage orders the conversation by it.
        map.put("timestamp", FieldValue.serverTimestamp());
        // The write is not awaited. The input is cleared next, and the message appears through
        // readMessage's snapshot listener.
        firestore.collection(pays).document("ServiceAV").collection("Chat").document(sav.getId()).collection("Message").document(doc).set(map);
        et_message.setText("");
    }

    private void readMessage(){
        mMessage = new ArrayList<>();
        String pays = Prevalent.onlineUsers.getPays();
        ecoute = firestore.collection(pays).document("ServiceAV").collection("Chat").document(sav.getId()).collection("Message").orderBy("timestamp", Query.Direction.ASCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null snapshot comes with an error, and returning leaves the displayed list
                // unchanged.
                if (value == null) {
                    return;
                }
                // Each snapshot holds the whole query result, so the list is rebuilt. With 3
                // stored messages and 1 new one, it is cleared and refilled with 4.
                mMessage.clear();
                for (DocumentSnapshot snapshot : value.getDocuments()){
                    Message message = snapshot.toObject(Message.class);
                    mMessage.add(message);
                    messageAdapter = new MessageAdapter(MainSavMessage.this,mMessage);
                    recyclerView.setAdapter(messageAdapter);
                }
            }
        });


    }
}
