/*
 * One-to-one chat screen between the signed-in user and the person whose name and phone arrive in
 * the intent. If the intent also carries a room id, messages stream at once. Otherwise
 * checkRecieverOnMyRoom searches the user's rooms for one shared with that phone. Each send
 * rewrites the room summary, then stores the message under that room, then sends a notification;
 * the room id is created on the first send when none was found. The fields room, etatRoom and
 * ecoute tie these steps together, and the live listener held in ecoute is removed in onDestroy.
 */
package com.ixreto.evendeur;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.MessageAdapter;
import com.ixreto.evendeur.model.Message;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import java.util.Map;

public class MainChat extends AppCompatActivity {

    private EditText et_message;
    private ImageView iv_send;
    private TextView tv_username;

    private ProgressBar progress_send;
    private RecyclerView recyclerView;

    private FirebaseFirestore firestore;

    /**
     * 0 while the room came from the intent, 1 once the lookup has matched a room, and 2 after the
     * lookup callback finishes. sendMainMessage checks for 2 to know the room went through the
     * lookup path.
     */
    private int etatRoom = 0;

    /**
     * room is the Firestore id shared by the room summary and its message list. Null means no
     * conversation is known yet.
     */
    private String nameGet, phoneGet, room;

    private MessageAdapter messageAdapter;
    private List<Message> mMessage;
    /**
     * The live listener on the message list. It is kept so onDestroy can stop it and so
     * sendMainMessage can tell whether one is already running.
     */
    private ListenerRegistration ecoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chat);

        Fonctions.initialiseUsersData(this);
        getIntentData();

        initialisation();

        // With a known room, the send button is wired at once. Otherwise it is wired only after
        // the lookup answers, so nothing is sent before room is either resolved or left null for
        // the first send to create.
        if (room != null) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            readMessage();
            setOnClickListner();
        }else {
            checkRecieverOnMyRoom();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ecoute != null) {
            // Stops snapshot callbacks that would otherwise keep updating this activity's views
            // after it is gone.
            ecoute.remove();
        }
    }

    /**
     * Lists the rooms whose users array contains the current phone and picks the one where
     * phoneGet appears as receiver or as sender, because either side may have opened it. When
     * nothing matches, room stays null and the first send creates it.
     */
    private void checkRecieverOnMyRoom() {
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room")
                .whereArrayContains("users",Prevalent.onlineUsers.getPhone()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for ( DocumentSnapshot snapshot : queryDocumentSnapshots) {
                    if (snapshot.getString("receiver").equals(phoneGet)) {
                        room = snapshot.getString("id");

                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        etatRoom = 1;
                        readMessage();

                    }else if ( snapshot.getString("sender").equals(phoneGet)) {
                        room = snapshot.getString("id");

                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        etatRoom = 1;
                        readMessage();
                    }
                }
                // Reached whether or not a room matched, so etatRoom ends at 2 here in every case.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                setOnClickListner();
                etatRoom = 2;
            }
        });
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
            public void onClick(View view) {
                String message = et_message.getText().toString().trim();

                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(MainChat.this, "Impossible d'envoyer une message vide", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(message);
                    et_message.setText("");
                }
            }
        });
    }


    private void initialisation() {
        et_message = findViewById(R.id.et_message);
        iv_send = findViewById(R.id.iv_send);
        tv_username = findViewById(R.id.tv_username);

        recyclerView = findViewById(R.id.recycler_view);
        progress_send = findViewById(R.id.progress_send);

        // Tints the sending spinner white by multiplying its drawable's colour.
        progress_send.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        firestore = FirebaseFirestore.getInstance();

        tv_username.setText(nameGet);

    }

    private void getIntentData() {
        // getExtras() must be non-null. The screen expects nom and phone, while room may be
        // absent.
        nameGet = getIntent().getExtras().getString("nom");
        phoneGet = getIntent().getExtras().getString("phone");
        room = getIntent().getExtras().getString("room");
    }

    /**
     * updateChatRoom must run first. It assigns room when room is still null, and both the message
     * write and the notification then use that id.
     */
    private void sendMessage(String message) {

        iv_send.setVisibility(View.GONE);
        progress_send.setVisibility(View.VISIBLE);

        updateChatRoom(message);
        sendMainMessage(message);
        Fonctions.sendNotificationToUser(phoneGet, "Message", Prevalent.onlineUsers.getPhone(), room, Prevalent.onlineUsers.getNom(), message);
    }

    private void sendMainMessage(String message) {
        mMessage = new ArrayList<>();

        ArrayList<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);

        // document() with no path only generates a random id locally; the actual write happens
        // below with set.
        String docId = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message").document(room).collection("List").document().getId();

        Map<String, Object> data = new HashMap<>();
        data.put("date", Ixreto.date.getCurrentDate());
        data.put("heure", Ixreto.date.getCurrentTime());
        data.put("sender", Prevalent.onlineUsers.getPhone());
        data.put("message", message);
        data.put("users", users);
        // The server timestamp is the field readMessage sorts on, so ordering does not depend on
        // device clocks. The date and heure strings are stored alongside it.
        data.put("timestamp", FieldValue.serverTimestamp());

        firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message").document(room).collection("List").document(docId).set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);

                // A conversation created by this send has no listener yet, so its first successful
                // write starts streaming. Rooms from the intent, or found by the lookup, already
                // have a listener.
                if (etatRoom == 2 && ecoute == null) {
                    readMessage();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);
                Toast.makeText(MainChat.this, "Erreur " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the room summary document with set, replacing it whole on every message: the last
     * text, a fresh timestamp, read reset to false, and this user as sender. Both branches build
     * the same map; the null branch first allocates a new room id.
     */
    private void updateChatRoom(String message) {

        if (room == null) {
            // Only generates an id; nothing is written until the set call below.
            room = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room").document().getId();

            ArrayList<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(phoneGet);

            Map<String, Object> dataLast = new HashMap<>();
            dataLast.put("id", room);
            dataLast.put("last", message);
            dataLast.put("timestamp", FieldValue.serverTimestamp());
            dataLast.put("receiver", phoneGet);
            dataLast.put("receiver_name", nameGet);
            dataLast.put("sender", Prevalent.onlineUsers.getPhone());
            dataLast.put("sender_name", Prevalent.onlineUsers.getNom());
            dataLast.put("users", users);
            dataLast.put("read", false);
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room").document(room).set(dataLast);


        }else {

            ArrayList<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(phoneGet);

            Map<String, Object> dataLast = new HashMap<>();
            dataLast.put("id", room);
            dataLast.put("last", message);
            dataLast.put("timestamp", FieldValue.serverTimestamp());
            dataLast.put("receiver", phoneGet);
            dataLast.put("receiver_name", nameGet);
            dataLast.put("sender", Prevalent.onlineUsers.getPhone());
            dataLast.put("sender_name", Prevalent.onlineUsers.getNom());
            dataLast.put("users", users);
            dataLast.put("read", false);

            firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room").document(room).set(dataLast);
        }

    }


    private void readMessage() {
        mMessage = new ArrayList<>();

        // Sorting ascending and keeping the last 50 gives the newest 50 messages, oldest first.
        // With 120 messages, for example, the list holds numbers 71 to 120.
        ecoute = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message").document(room).collection("List")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .limitToLast(50)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {

                        // the snapshot is null when the listener reports an error
                        if (value == null) {
                            return;
                        }

                        // Each snapshot carries the whole query result, so the list is rebuilt
                        // from scratch rather than appended to.
                        mMessage.clear();

                        for (DocumentSnapshot snapshot : value.getDocuments()) {

                            Message message = snapshot.toObject(Message.class);

                            mMessage.add(message);

                            messageAdapter = new MessageAdapter(MainChat.this, mMessage);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(MainChat.this);
                            // Stacking from the end keeps the latest message at the bottom of the
                            // visible list.
                            layoutManager.setStackFromEnd(true);
                            recyclerView.setLayoutManager(layoutManager);
                            messageAdapter.notifyDataSetChanged();
                            recyclerView.setAdapter(messageAdapter);
                        }
                    }
                });
    }

}
