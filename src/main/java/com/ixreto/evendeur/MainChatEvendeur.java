/*
 * A chat screen for one conversation between the signed-in user and a contact whose name, phone
 * and optional room id arrive as intent extras. With a room id it starts listening to that room's
 * messages at once. Without one, it queries the rooms that list the user's phone and adopts the
 * one whose sender or receiver is the contact. A send writes the room metadata first, then the
 * message into the room's List subcollection, then asks Fonctions to notify the contact. The room
 * field is shared state: the intent, the lookup or the first send may set it, and both message
 * writers and readMessage build their Firestore paths from it.
 */
package com.ixreto.evendeur;

import android.content.Context;
import android.content.SharedPreferences;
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

public class MainChatEvendeur extends AppCompatActivity {

    /**
     * The initializer reads Prevalent.onlineUsers.getRoom(), but getIntentData in onCreate
     * overwrites room with the intent's room extra, so that first value never reaches any
     * Firestore path.
     */
    private String nameGet, phoneGet, room = Prevalent.onlineUsers.getRoom(), newRoom;
    private EditText et_message;
    private ProgressBar progress_send;
    private ImageView iv_send;
    private TextView tv_username;
    private FirebaseFirestore firestore;
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private List<Message> mMessage;
    /**
     * Holds the snapshot listener started by readMessage. onDestroy removes it, and the send
     * callbacks treat null as meaning no listener is running yet.
     */
    private ListenerRegistration ecoute;
    /**
     * Room lookup state. 0 means not resolved yet, 1 means an existing room was found for this
     * contact, and 2 means the lookup finished without a match. With 2, the first successful send
     * starts the message listener.
     */
    private int etatRoom = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chat_evendeur);

        Fonctions.initialiseUsersData(this);
        // getIntentData must run before initialisation, which shows nameGet as the title, and
        // before the room test below, which reads the room extra.
        getIntentData();
        initialisation();


        // A room passed in skips the lookup, so the buttons are wired at once. Otherwise the back
        // and send buttons are wired only after the lookup query succeeds.
        if (room != null){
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
        // The listener exists only once a room is known, so it is still null if the activity
        // closes before that.
        if (ecoute != null) {
            ecoute.remove();
        }
    }

    /**
     * Looks for an existing conversation with the contact among the country's Chat/Room documents
     * whose users array contains the current user's phone.
     */
    private void checkRecieverOnMyRoom() {
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Chat")
                .collection("Room")
                .whereArrayContains("users",Prevalent.onlineUsers.getPhone())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        // Each returned room is tested against the contact's phone as receiver or
                        // as sender. On a match, room takes the document's id field and
                        // readMessage starts listening to it.
                        for (DocumentSnapshot snapshot :queryDocumentSnapshots){
                            if (snapshot.getString("receiver").equals(phoneGet) || snapshot.getString("sender").equals(phoneGet)){
                                room = snapshot.getString("id");
                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                etatRoom = 1;
                                readMessage();
                            }

                        }
                        // This runs whether or not a match was found, so sending works in both
                        // cases. etatRoom moves from 0 to 2 only when nothing matched, which tells
                        // the first successful send to start the listener.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        setOnClickListner();
                        if (etatRoom == 0){
                            etatRoom = 2;
                        }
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
            public void onClick(View v) {
                // The text is trimmed before the emptiness check, so a message of only spaces is
                // refused with a toast.
                String message = et_message.getText().toString().trim();

                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(MainChatEvendeur.this, "Impossible d'envoyer une message vide", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(message);
                    // The field is cleared as soon as sendMessage has started the asynchronous
                    // writes; the captured string is what gets sent.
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
        progress_send.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
        firestore = FirebaseFirestore.getInstance();

        tv_username.setText(nameGet);
    }

    private void getIntentData() {
        // The activity must be started with extras holding nom and phone. The room extra may be
        // missing, in which case room is null and onCreate runs the lookup.
        nameGet = getIntent().getExtras().getString("nom");
        phoneGet = getIntent().getExtras().getString("phone");
        room = getIntent().getExtras().getString("room");
    }

    /**
     * The send button is hidden and the spinner shown until the message write succeeds or fails.
     * Room metadata is written before the message, because updateChatRoom* may assign room, and
     * the message path is built from room.
     */
    private void sendMessage(String message) {

        iv_send.setVisibility(View.GONE);
        progress_send.setVisibility(View.VISIBLE);
        // The contact counts as administrator when their phone equals
        // Fonctions.getAdministrateurPays(). In both branches the notification gets room after the
        // room writer has run, so a room id created by this send is included.
        if (phoneGet.equals(Fonctions.getAdministrateurPays())) {

            updateChatRoomAdmin(message);
            sendMainMessageAdmin(message);
            Fonctions.sendNotificationToUser(phoneGet, "Message", Prevalent.onlineUsers.getPhone(), room, Prevalent.onlineUsers.getNom(), message);
        } else {
            updateChatRoom(message);
            sendMainMessage(message);
            Fonctions.sendNotificationToUser(phoneGet, "Message", Prevalent.onlineUsers.getPhone(), room, Prevalent.onlineUsers.getNom(), message);
        }
    }

    /**
     * Builds the message with client-side date and heure strings plus a server timestamp, which
     * readMessage orders by. The message id comes from a new document reference made locally,
     * before any write.
     */
    private void sendMainMessage(String message) {

        mMessage = new ArrayList<>();
        List<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);
        String messageId = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message")
                .document(room).collection("List").document().getId();

        HashMap<String, Object> mess = new HashMap<>();
        mess.put("date", Ixreto.date.getCurrentDate());
        mess.put("heure", Ixreto.date.getCurrentTime());
        mess.put("sender", Prevalent.onlineUsers.getPhone());
        mess.put("message", message);
        mess.put("users", users);
        mess.put("timestamp", FieldValue.serverTimestamp());

        firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message").document(room)
                .collection("List").document(messageId).set(mess).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);
                // If the lookup found no room and no listener exists, this first message has just
                // created the room, so listening starts now. The ecoute check stops later sends
                // from adding a second listener.
                if (etatRoom == 2 && ecoute == null) {
                    readMessage();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The button returns so the user can try again, though the text was already
                // cleared from the field.
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);
                Toast.makeText(MainChatEvendeur.this, "Erreur " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the room document for a contact who is not the administrator. The receiver fields
     * come from the user's parrain data in Prevalent.onlineUsers, not from phoneGet.
     */
    private void updateChatRoom(String message) {

        // With no room yet, an id is generated on the client. The room document is created, the id
        // is stored under room in the user's Evendeur/Users document, and saveOnlineData keeps it
        // in preferences. In this branch users holds the current phone and phoneGet.
        if (room == null) {
            room = firestore.collection(Prevalent.onlineUsers.getPays())
                    .document("Chat")
                    .collection("Room")
                    .document().getId();

            HashMap<String, Object> mTempUser = new HashMap<>();
            mTempUser.put("room", room);

            List<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(phoneGet);

            HashMap<String, Object> mChat = new HashMap<>();
            mChat.put("id", room);
            mChat.put("last", message);
            mChat.put("timestamp", FieldValue.serverTimestamp());
            mChat.put("receiver", Prevalent.onlineUsers.getParrain());
            mChat.put("receiver_name", Prevalent.onlineUsers.getParrain_name());
            mChat.put("sender", Prevalent.onlineUsers.getPhone());
            mChat.put("sender_name", Prevalent.onlineUsers.getNom());
            mChat.put("users", users);
            mChat.put("read", false);

            // The set and update calls are not awaited. sendMainMessage can still use room right
            // away, because the id was generated locally.
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room").document(room).set(mChat);
            firestore.collection(Prevalent.onlineUsers.getPays())
                    .document("Evendeur")
                    .collection("Users")
                    .document(Prevalent.onlineUsers.getPhone())
                    .update(mTempUser);
            saveOnlineData();
        } else {

            // An existing room is replaced with set, not merged, so its fields are rewritten on
            // every send. In this branch users holds the current phone and the parrain's phone.
            List<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(Prevalent.onlineUsers.getParrain());

            HashMap<String, Object> mChat = new HashMap<>();
            mChat.put("id", room);
            mChat.put("last", message);
            mChat.put("timestamp", FieldValue.serverTimestamp());
            mChat.put("receiver", Prevalent.onlineUsers.getParrain());
            mChat.put("receiver_name", Prevalent.onlineUsers.getParrain_name());
            mChat.put("sender", Prevalent.onlineUsers.getPhone());
            mChat.put("sender_name", Prevalent.onlineUsers.getNom());
            mChat.put("users", users);
            mChat.put("read", false);
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Room").document(room).set(mChat);
        }
    }

    /**
     * Same write as sendMainMessage, with the same fields and callbacks, under the room that
     * updateChatRoomAdmin has just resolved.
     */
    private void sendMainMessageAdmin(String message) {
        mMessage = new ArrayList<>();
        List<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);
        String messageId = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message")
                .document(room).collection("List").document().getId();

        HashMap<String, Object> mMessg = new HashMap<>();
        mMessg.put("date", Ixreto.date.getCurrentDate());
        mMessg.put("heure", Ixreto.date.getCurrentTime());
        mMessg.put("sender", Prevalent.onlineUsers.getPhone());
        mMessg.put("message", message);
        mMessg.put("users", users);
        mMessg.put("timestamp", FieldValue.serverTimestamp());

        firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat").collection("Message").document(room)
                .collection("List").document(messageId).set(mMessg).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);
                if (etatRoom == 2 && ecoute == null) {
                    readMessage();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                iv_send.setVisibility(View.VISIBLE);
                progress_send.setVisibility(View.GONE);
                Toast.makeText(MainChatEvendeur.this, "Erreur " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Room writer for the administrator contact: receiver is phoneGet with the fixed name
     * Administrateur, and set replaces the whole room document on each send. Unlike
     * updateChatRoom, a newly generated id is not stored on the user document or in preferences.
     */
    private void updateChatRoomAdmin(String message) {

        // Without a known room (passed in, found, or made by an earlier send), a fresh room id is
        // generated.
        if (room == null) {
            room = firestore.collection(Prevalent.onlineUsers.getPays()).document("Chat")
                    .collection("Room").document().getId();

        }

        List<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);

        HashMap<String, Object> mChat = new HashMap<>();
        mChat.put("id", room);
        mChat.put("last", message);
        mChat.put("timestamp", FieldValue.serverTimestamp());
        mChat.put("receiver", phoneGet);
        mChat.put("receiver_name", "Administrateur");
        mChat.put("sender", Prevalent.onlineUsers.getPhone());
        mChat.put("sender_name", Prevalent.onlineUsers.getNom());
        mChat.put("users", users);
        mChat.put("read", false);

        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Chat")
                .collection("Room")
                .document(room).set(mChat);

    }

    private void saveOnlineData() {
        // Saves room under the key room in the private online_data preferences file. apply writes
        // it to disk in the background.
        SharedPreferences sharedPreferences = getSharedPreferences("online_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("room", room);
        editor.apply();
    }

    /**
     * Listens to the room's List subcollection, ordered by timestamp ascending and limited to the
     * last 50 messages. room must be non-null here, since it is part of the path.
     */
    private void readMessage() {
        mMessage = new ArrayList<>();

        ecoute = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Chat")
                .collection("Message")
                .document(room)
                .collection("List")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .limitToLast(50)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                        // The snapshot is null when the listener reports an error
                        if (value == null) {
                            return;
                        }
                        // Each event carries the full current result set, so the list is cleared
                        // and rebuilt instead of appended to. For example, with 60 stored
                        // messages, limitToLast(50) delivers messages 11 to 60, oldest first.
                        mMessage.clear();
                        for (DocumentSnapshot documentSnapshot : value.getDocuments()) {
                            Message message = documentSnapshot.toObject(Message.class);

                            mMessage.add(message);
                            // A new adapter and layout manager are attached for each document
                            // added. stackFromEnd makes the list fill from the bottom, so the
                            // newest message stays in view.
                            messageAdapter = new MessageAdapter(MainChatEvendeur.this, mMessage);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainChatEvendeur.this);
                            linearLayoutManager.setStackFromEnd(true);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            messageAdapter.notifyDataSetChanged();
                            recyclerView.setAdapter(messageAdapter);
                        }
                    }
                });
    }
}
