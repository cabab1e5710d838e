/*
 * Runs a two-person chat screen backed by Firestore, keeping room summaries under the user's
 * country at ChatN/Room and each room's messages at ChatN/Message/{room}/List. The partner's name,
 * phone and an optional room ID arrive as intent extras. With a room ID the screen starts
 * listening at once; without one it first searches the user's rooms for one shared with that
 * partner. The fields room and etatRoom carry this state between the lookup, the send callbacks
 * and the snapshot listener: a room ID is made on the first send when none exists, and the
 * listener is attached after that first write succeeds. A send writes the room summary before the
 * message, because the message path needs the room ID, and then calls
 * Fonctions.sendNotificationToUser.
 */
package com.ixreto.evendeur;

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

public class MainChatNuit extends AppCompatActivity
{
    private EditText et_message;
    private ImageView iv_send;
    private TextView tv_username;

    private MessageAdapter messageAdapter;
    /**
     * Backing list for the adapter; the snapshot listener clears and refills whichever list this
     * field holds when each event arrives, so replacing it elsewhere does not detach the listener.
     */
    private List<Message> mMessage;
    /**
     * Registration of the message snapshot listener; null until readMessage runs, removed in
     * onDestroy, and checked after each successful send so that send does not attach a second
     * listener.
     */
    private ListenerRegistration ecoute;

    private RecyclerView recyclerView;
    private FirebaseFirestore firestore;

    private ProgressBar progress_send;

    private String nameGet, phoneGet;
    private String newRoom;

    /**
     * Starts from the room stored on the user's profile, but getIntentData always overwrites it
     * with the "room" extra, which is null when the caller passes none, as MainChatRoom does for
     * this screen.
     */
    private String room = Prevalent.onlineUsers.getRoom();
    /**
     * 0 when the room came from the intent or the lookup has not finished, 1 when the lookup
     * matched a room, 2 when it found none; only 2 lets a successful send attach the listener.
     */
    private int etatRoom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chat_evendeur);

        // Called before any of the Firestore paths below read Prevalent.onlineUsers.
        Fonctions.initialiseUsersData(this);
        // Extras are read before initialisation because initialisation puts nameGet into the title
        // view.
        getIntentData();
        initialisation();

        // A room passed in needs no lookup. In both branches the send button only gets its
        // listener once the room question is settled, so nothing can be sent while the lookup is
        // pending.
        if(room!=null)
        {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            readMessage();
            setOnClickListner();
        }
        else
        {
            checkRecieverOnMyRoom();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stays null when no listener was ever attached, for example when the lookup found no room
        // and no send succeeded.
        if(ecoute != null)
        {
            ecoute.remove();
        }
    }

    private void checkRecieverOnMyRoom()
    {
        // Fetches every room whose users array holds this user's phone, then keeps the one where
        // the partner is sender or receiver. Both fields are checked because either party may have
        // created the room.
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Room")
                .whereArrayContains("users", Prevalent.onlineUsers.getPhone())
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>()
                {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots)
                    {
                        for (DocumentSnapshot snapshot : queryDocumentSnapshots)
                        {
                            String idReceiver = snapshot.getString("receiver");
                            String idSender = snapshot.getString("sender");

                            if(idReceiver.equals(phoneGet) || idSender.equals(phoneGet))
                            {
                                // The id field holds the same value as the document's own ID,
                                // since the room writers store both from the same room variable.
                                room = snapshot.getString("id");

                                findViewById(R.id.progressBar).setVisibility(View.GONE);
                                etatRoom = 1;

                                readMessage();
                            }
                        }

                        // Listeners are set whether or not a room matched; with no match, the
                        // first send creates the room.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        setOnClickListner();

                        // No existing room found: messages are read once the first one is sent
                        if(etatRoom==0)
                        {
                            etatRoom = 2;

                        }
                    }
                });
    }

    private void setOnClickListner()
    {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        iv_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimmed first, so a message of only spaces counts as empty and is rejected; the
                // trimmed text is what gets sent.
                String message = et_message.getText().toString().trim();
                if(TextUtils.isEmpty(message))
                {
                    Toast.makeText(MainChatNuit.this, "Impossible d'envoyer une message vide", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    sendMessage(message);
                    // Cleared as soon as the write starts; if the write fails, the toast reports
                    // it but the text is not put back.
                    et_message.setText("");
                }
            }
        });
    }

    private void initialisation()
    {
        et_message = findViewById(R.id.et_message);
        iv_send = findViewById(R.id.iv_send);
        tv_username = findViewById(R.id.tv_username);
        recyclerView = findViewById(R.id.recycler_view);

        progress_send = findViewById(R.id.progress_send);
        // Tints the send spinner white by multiplying its drawable's colour with white.
        progress_send.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);

        firestore = FirebaseFirestore.getInstance();
        tv_username.setText(nameGet);
    }

    private void getIntentData()
    {
        // getExtras() is dereferenced directly, so every caller must put at least one extra on the
        // intent. A missing key reads as null, and a null "room" makes onCreate run the lookup.
        nameGet = getIntent().getExtras().getString("nom");
        phoneGet = getIntent().getExtras().getString("phone");
        room = getIntent().getExtras().getString("room");
    }

    private void sendMessage(String message)
    {
        // The send button stays hidden until the message write succeeds or fails, so another send
        // cannot start meanwhile.
        iv_send.setVisibility(View.GONE);
        progress_send.setVisibility(View.VISIBLE);

        // The room update runs before the message write and before the notification, because it
        // may set room for the first time and both of those use it. The admin path stores a fixed
        // receiver name and leaves the user's profile and preferences untouched.
        if(phoneGet.equals(Fonctions.getAdministrateurPays()))
        {
            updateChatRoomAdmin(message);
            sendMainMessageAdmin(message);

            Fonctions.sendNotificationToUser(phoneGet, "Message", Prevalent.onlineUsers.getPhone(), room, Prevalent.onlineUsers.getNom(), message);
        }
        else
        {
            updateChatRoom(message);
            sendMainMessage(message);

            Fonctions.sendNotificationToUser(phoneGet, "Message", Prevalent.onlineUsers.getPhone(), room, Prevalent.onlineUsers.getNom(), message);
        }
    }

    private void sendMainMessage(String message)
    {
        // Swaps in an empty list; the live listener keeps working because its callback reads the
        // field again at each event.
        mMessage = new ArrayList<>();

        ArrayList<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);

        // document().getId() creates a random ID on the device without a network call, so the
        // message path is known before the write.
        String messageId = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Message")
                .document(room)
                .collection("List")
                .document().getId();

        //Envoyer le message dans Message/room/List
        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("date", Ixreto.date.getCurrentDate());
        messageMap.put("heure", Ixreto.date.getCurrentTime());
        messageMap.put("sender", Prevalent.onlineUsers.getPhone());
        messageMap.put("message", message);
        messageMap.put("users", users);
        // The server fills in this value, and readMessage orders by it; date and heure come from
        // the device instead.
        messageMap.put("timestamp", FieldValue.serverTimestamp());
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Message")
                .document(room)
                .collection("List")
                .document(messageId)
                .set(messageMap).addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        // Restored only here and in the failure callback, so both outcomes bring
                        // the send button back.
                        iv_send.setVisibility(View.VISIBLE);
                        progress_send.setVisibility(View.GONE);

                        // When etatRoom is 2 no listener is attached yet, so the first confirmed
                        // write starts one; later sends find it attached.
                        if(etatRoom==2 && ecoute==null)
                        {
                            readMessage();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        // The room summary was already overwritten with this text as its last
                        // message before this write failed.
                        iv_send.setVisibility(View.VISIBLE);
                        progress_send.setVisibility(View.GONE);
                        Toast.makeText(MainChatNuit.this, "Erreur " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateChatRoom(String message)
    {
        // A null room here means neither the extra nor the lookup gave one and this is the first
        // send. The new ID is then stored in three places: the room document, the user's profile
        // under Evendeur/Users, and local preferences.
        if(room == null)
        {
            room = firestore.collection(Prevalent.onlineUsers.getPays())
                    .document("ChatN")
                    .collection("Room")
                    .document().getId();

            HashMap<String, Object> mTempUser = new HashMap<>();
            mTempUser.put("room", room);

            ArrayList<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(phoneGet);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", room);
            hashMap.put("last", message);
            hashMap.put("timestamp", FieldValue.serverTimestamp());
            hashMap.put("receiver", phoneGet);
            hashMap.put("receiver_name", nameGet);
            hashMap.put("sender", Prevalent.onlineUsers.getPhone());
            hashMap.put("sender_name", Prevalent.onlineUsers.getNom());
            hashMap.put("users", users);
            hashMap.put("read", false);
            // set replaces the whole document, so every send resets read to false and records the
            // current user as sender, even when the partner created the room.
            firestore.collection(Prevalent.onlineUsers.getPays()).document("ChatN").collection("Room").document(room).set(hashMap);

            // update, unlike set, needs the profile document to exist already; it adds or replaces
            // only the room field.
            firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur").collection("Users").document(Prevalent.onlineUsers.getPhone()).update(mTempUser);

            saveOnlineData();
        }
        else
        {
            // Known room: only the summary is rewritten with the latest text; the profile and
            // preferences are left as they are.
            ArrayList<String> users = new ArrayList<>();
            users.add(Prevalent.onlineUsers.getPhone());
            users.add(phoneGet);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", room);
            hashMap.put("last", message);
            hashMap.put("timestamp", FieldValue.serverTimestamp());
            hashMap.put("receiver", phoneGet);
            hashMap.put("receiver_name", nameGet);
            hashMap.put("sender", Prevalent.onlineUsers.getPhone());
            hashMap.put("sender_name", Prevalent.onlineUsers.getNom());
            hashMap.put("users", users);
            hashMap.put("read", false);
            firestore.collection(Prevalent.onlineUsers.getPays()).document("ChatN").collection("Room").document(room).set(hashMap);
        }
    }

    private void sendMainMessageAdmin(String message)
    {
        // Same message write as sendMainMessage; only the preceding room update differs.
        mMessage = new ArrayList<>();

        ArrayList<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);

        String messageId = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Message")
                .document(room)
                .collection("List")
                .document().getId();

        //Envoyer le message dans Message/room/List
        HashMap<String, Object> messageMap = new HashMap<>();
        messageMap.put("date", Ixreto.date.getCurrentDate());
        messageMap.put("heure", Ixreto.date.getCurrentTime());
        messageMap.put("sender", Prevalent.onlineUsers.getPhone());
        messageMap.put("message", message);
        messageMap.put("users", users);
        messageMap.put("timestamp", FieldValue.serverTimestamp());
        // Written under the same Message/{room}/List path that readMessage listens to, so the new
        // message shows up through the listener rather than being added to the list here.
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Message")
                .document(room)
                .collection("List")
                .document(messageId)
                .set(messageMap).addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void aVoid)
                    {
                        iv_send.setVisibility(View.VISIBLE);
                        progress_send.setVisibility(View.GONE);

                        if(etatRoom==2 && ecoute==null)
                        {
                            readMessage();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(Exception e)
                    {
                        iv_send.setVisibility(View.VISIBLE);
                        progress_send.setVisibility(View.GONE);
                        Toast.makeText(MainChatNuit.this, "Erreur " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A new room ID is made only while no room is known (none passed in, matched by the lookup or
     * made by an earlier send), so the later messages go to the same room and message list.
     */
    private void updateChatRoomAdmin(String message)
    {
        if(room == null)
        {
            room = firestore.collection(Prevalent.onlineUsers.getPays())
                    .document("ChatN")
                    .collection("Room")
                    .document().getId();
        }

        // Same summary fields as updateChatRoom, except receiver_name is fixed to
        // "Administrateur".
        ArrayList<String> users = new ArrayList<>();
        users.add(Prevalent.onlineUsers.getPhone());
        users.add(phoneGet);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", room);
        hashMap.put("last", message);
        hashMap.put("timestamp", FieldValue.serverTimestamp());
        hashMap.put("receiver", phoneGet);
        hashMap.put("receiver_name", "Administrateur");
        hashMap.put("sender", Prevalent.onlineUsers.getPhone());
        hashMap.put("sender_name", Prevalent.onlineUsers.getNom());
        hashMap.put("users", users);
        hashMap.put("read", false);
        // Overwrites the whole room document on every admin send, as in updateChatRoom.
        firestore.collection(Prevalent.onlineUsers.getPays()).document("ChatN").collection("Room").document(room).set(hashMap);
    }

    private void saveOnlineData()
    {
        // Saves the new room ID in the private online_data preferences; apply writes to disk in
        // the background.
        SharedPreferences sharedPreferences = getSharedPreferences("online_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("room", room);
        editor.apply();
    }

    /**
     * Needs room to be non-null, since it becomes a document ID in the listened path.
     */
    private void readMessage()
    {
        mMessage = new ArrayList<>();

        // Only the newest 50 messages by server timestamp are shown, oldest first.
        ecoute = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("ChatN")
                .collection("Message")
                .document(room)
                .collection("List")
                .orderBy("timestamp", Query.Direction.ASCENDING)
                .limitToLast(50)
                .addSnapshotListener(new EventListener<QuerySnapshot>()
                {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error)
                    {
                        // Each event carries the full current result of up to 50 messages, so the
                        // list is rebuilt from scratch rather than patched.
                        mMessage.clear();
                        for (DocumentSnapshot snapshot : value.getDocuments())
                        {
                            // Firestore maps the document's fields onto Message by name.
                            Message message = snapshot.toObject(Message.class);
                            mMessage.add(message);

                            messageAdapter = new MessageAdapter(MainChatNuit.this, mMessage);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainChatNuit.this);
                            // Stacking from the end keeps the newest message, last in ascending
                            // order, in view at the bottom.
                            linearLayoutManager.setStackFromEnd(true);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            messageAdapter.notifyDataSetChanged();
                            recyclerView.setAdapter(messageAdapter);
                        }
                    }
                });
    }
}
