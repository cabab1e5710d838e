/*
 * Shows the signed-in user's notifications from Firestore, newest first, in a live list. The path
 * is built from the user's country, role and phone. Roles Evendeur, Parrain and Livreur see only
 * the ten latest, and any other role sees all of them. Tapping one opens its text in a dialog.
 * Closing the dialog marks an unread notification as read, which the listening adapter then
 * reflects by hiding the new marker.
 */
package com.ixreto.evendeur;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.NotificationModel;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.ixreto.evendeur.viewHolder.NotificationViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.HashMap;

public class NotificationMenu extends AppCompatActivity {

    private RecyclerView recycler_notification;
    private FirebaseFirestore firestore;
    private FirestoreRecyclerAdapter<NotificationModel, NotificationViewHolder> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_menu);

        Fonctions.initialiseUsersData(NotificationMenu.this); // load all user information data

        inititalisation();
        setOnClickListner();
        getNotificationData();
    }

    /**
     * The adapter is created in onCreate through getNotificationData, so it exists here and its
     * snapshot listener is removed with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.stopListening();
    }




    private void getNotificationData() {

        Query query;

        // The limit of ten applies only when the role is one of these three names; any other role
        // string gets the unlimited query.
        if (!Prevalent.onlineUsers.getRole().equals("Evendeur") && !Prevalent.onlineUsers.getRole().equals("Parrain") && !Prevalent.onlineUsers.getRole().equals("Livreur")){

          query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Notification").collection(Prevalent.onlineUsers.getRole())
                    .document(Prevalent.onlineUsers.getPhone())
                    .collection("Notification").orderBy("timestamp", Query.Direction.DESCENDING);
        }else {

            query = firestore.collection(Prevalent.onlineUsers.getPays()).document("Notification").collection(Prevalent.onlineUsers.getRole())
                    .document(Prevalent.onlineUsers.getPhone())
                    .collection("Notification").orderBy("timestamp", Query.Direction.DESCENDING).limit(10);
        }

        // init adapterNotification
        FirestoreRecyclerOptions<NotificationModel> options = new FirestoreRecyclerOptions.Builder<NotificationModel>()
                .setQuery(query,NotificationModel.class).build();

        adapter = new FirestoreRecyclerAdapter<NotificationModel, NotificationViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull NotificationViewHolder holder, int position, @NonNull NotificationModel model) {

                //set message title and content
                holder.tv_title.setText(model.getTitle());
                holder.tv_content.setText(model.getMessage());


                // The new marker shows only while the stored read flag is false.
                if (model.getRead()){
                    holder.iv_new.setVisibility(View.GONE);
                }else {
                    holder.iv_new.setVisibility(View.VISIBLE);
                }

                holder.llay_notification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotificationContent(model);
                    }
                });
            }

            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


                View view = LayoutInflater.from(NotificationMenu.this).inflate(R.layout.ligne_notification,parent,false);

                return new NotificationViewHolder(view);


            }
        };

        recycler_notification.setLayoutManager(new LinearLayoutManager(NotificationMenu.this));
        recycler_notification.setAdapter(adapter);
        adapter.startListening();


    }


    /**
     * The title shows the notification's date with its weekday, not the model's title, and the
     * detail text only closes the dialog.
     */
    private void showNotificationContent(NotificationModel model) {

        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationMenu.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_notification_show,null);

        //get widget
        TextView tvContent = view.findViewById(R.id.tv_notification_content);
        TextView tvTitle = view.findViewById(R.id.tv_titre);
        TextView tvDetail = view.findViewById(R.id.tv_notification_detail);


        builder.setView(view);
        final AlertDialog dialog = builder.create();

        tvTitle.setText(Ixreto.date.getDateFormatWithDay(model.getDate()));
        tvContent.setText(model.getMessage());


        //tv detail on click
        tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // mark the notification as read once the dialog is closed
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Already-read notifications skip the write. Otherwise only "read" is updated on
                // the document whose id the model carries, at the same role and phone path the
                // list queries.
                if (!model.getRead()){

                    HashMap<String, Object> mapRead = new HashMap<>();
                    mapRead.put("read", true);


                    firestore.collection(Prevalent.onlineUsers.getPays()).document("Notification").collection(Prevalent.onlineUsers.getRole())
                            .document(Prevalent.onlineUsers.getPhone())
                            .collection("Notification").document(model.getId()).update(mapRead) ;

                }


            }
        });



        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

    private void setOnClickListner() {

        // iv back  on click
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Must run before getNotificationData, which uses both the recycler view and the Firestore
     * instance.
     */
    private void inititalisation() {

        recycler_notification = findViewById(R.id.recycler_notification);
        firestore = FirebaseFirestore.getInstance();

    }
}
