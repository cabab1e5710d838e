/*
 * Shows the chat menu. On open it checks the user's rooms under Chat/Room to decide whether to
 * show the iv_new marker, and three rows open a conversation screen with the partner's name and
 * phone. The administrator and night rows pass the country administrator's phone without a room,
 * so the opened screen must find or create the room itself; only the sponsor row passes a room,
 * taken from the user's profile.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class MainChatRoom extends AppCompatActivity
{
    private String room;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chat_room);

        // Called before getChatRoom and the click handlers read Prevalent.onlineUsers.
        Fonctions.initialiseUsersData(this);

        firestore = FirebaseFirestore.getInstance();

        getChatRoom();

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        findViewById(R.id.llay_administrateur).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // No "room" extra is added, so the opened screen reads null for it.
                Intent intent = new Intent(getApplicationContext(), MainChatEvendeur.class);
                intent.putExtra("nom", "Administrateur");
                intent.putExtra("phone", Fonctions.getAdministrateurPays());
                startActivity(intent);
            }
        });

        findViewById(R.id.llay_parrain).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), MainChatEvendeur.class);
                intent.putExtra("nom", Prevalent.onlineUsers.getParrain_name());
                intent.putExtra("phone", Prevalent.onlineUsers.getParrain());
                // This is the only row that passes a room ID, the one stored on the user's
                // profile.
                intent.putExtra("room", Prevalent.onlineUsers.getRoom());
                startActivity(intent);
            }
        });

        findViewById(R.id.llay_nuit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Without a room extra, MainChatNuit searches ChatN/Room for a room shared with
                // this phone.
                Intent intent = new Intent(getApplicationContext(), MainChatNuit.class);
                intent.putExtra("nom", "Equipe de nuit");
                intent.putExtra("phone", Fonctions.getAdministrateurPays());
                startActivity(intent);
            }
        });
    }

    private void getChatRoom()
    {
        // Reads the Chat branch, not the ChatN branch used by the night chat, so night rooms never
        // affect the marker.
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Chat")
                .collection("Room")
                .whereArrayContains("users", Prevalent.onlineUsers.getPhone())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
                {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task)
                    {
                        // A failed query changes nothing, leaving the marker as the layout set it.
                        if(task.isSuccessful())
                        {
                            for(DocumentSnapshot doc : task.getResult())
                            {
                                String idReceiver = doc.getString("receiver");
                                String idSender = doc.getString("sender");
                                Boolean read = doc.getBoolean("read");

                                // Rooms missing either party field are skipped, which also keeps
                                // equals from being called on null.
                                if(idReceiver!=null && idSender!=null)
                                {
                                    // Both branches act alike: any matched room whose read field
                                    // is true shows the marker, whichever pair of phones it holds.
                                    if(idReceiver.equals(Prevalent.onlineUsers.getPhone()) && idSender.equals(Prevalent.onlineUsers.getParrain()))
                                    {
                                        // A missing "read" field gives null, which counts as not read.
                                        if(Boolean.TRUE.equals(read))
                                        {
                                            findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else
                                    {
                                        if(Boolean.TRUE.equals(read))
                                        {
                                            findViewById(R.id.iv_new).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }
}
