/*
 * Main screen after login. It sets up the toolbar and navigation drawer, loads the session user,
 * and writes an "autoLogin" marker to the "online_data" preferences. It keeps a live
 * unread-notification badge and records the day's first connection on the user's Firestore
 * document. It then shows the MainHome fragment. Every Firestore path is built from
 * Prevalent.onlineUsers (country, role, phone), and "online_data" is shared by launch, daily
 * connection tracking and logout. The options menu opens the account screen, the commission dialog
 * or logout; the drawer opens the other sections.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the drawer's item listener in onCreate, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class MainMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Handle to "online_data", assigned in checkLastConnection.
     */
    private SharedPreferences preferences;

    /**
     * Progress dialog shown while logging out; both outcomes of deleteMyToken dismiss it.
     */
    private AlertDialog loading;

    private FirebaseFirestore firestore;
    /**
     * Date of the last recorded connection read from "online_data"; null when none was ever saved
     * or after logout cleared the file.
     */
    private String online;
    /**
     * rl_notification is the badge toggled by the unread-notification listener;
     * rl_icon_notification is the tap target that opens NotificationMenu.
     */
    private RelativeLayout rl_notification, rl_icon_notification;
    private TextView tv_notification_count;

    private ImageView pays_icon;
    /**
     * Live query registration created in getNotificationCount and removed in onDestroy.
     */
    private ListenerRegistration notificationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The calls below read Prevalent.onlineUsers for their paths. initialisation must precede
        // getNotificationCount, because it assigns firestore before the listener query is built.
        Fonctions.initialiseUsersData(this);
        initialisation();
        initialiseAutologin();
        setOnClickListner();
        getNotificationCount();
        checkLastConnection();
        setDefaultFragment();

    }

    private void initialiseAutologin() {
        // Rewritten on every launch of this screen; logout clears it together with the rest of
        // "online_data".
        SharedPreferences.Editor editor = getSharedPreferences("online_data", MODE_PRIVATE).edit();
        editor.putString("autoLogin", "Evendeur");
        editor.apply();
    }


    private void getNotificationCount() {
        // Path is {pays}/Notification/{role}/{phone}/Notification, filtered to unread entries.
        // limit(1) is enough because the badge only shows whether at least one exists, not how
        // many. The listener fires again on every change, so the badge disappears once the last
        // entry is marked read.
        notificationListener = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Notification")
                .collection(Prevalent.onlineUsers.getRole())
                .document(Prevalent.onlineUsers.getPhone())
                .collection("Notification")
                .whereEqualTo("read", false)
                .limit(1)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        // On a listener error value is null, so the badge is hidden rather than
                        // left stale.
                        if (value != null && !value.isEmpty()) {
                            rl_notification.setVisibility(View.VISIBLE);
                        } else {
                            rl_notification.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the snapshot listener so no further events try to update views of this finished
        // screen.
        notificationListener.remove();
    }


    private void setOnClickListner() {

        findViewById(R.id.rl_icon_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), NotificationMenu.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Writes the connection date to Firestore only when a stored date exists and differs from
     * today. A stored date equal to today, or no stored date at all, causes no write.
     */
    private void checkLastConnection() {
        try {
            preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        } catch (Exception ignore) {
        }
        online = preferences.getString("online", null);
        firestore = FirebaseFirestore.getInstance();
        if (online != null) {
            if (!online.equals(Ixreto.date.getCurrentDate())) {
                saveLastConnection();
            }
        }

    }

    /**
     * Called only after the server update succeeds, so a failed update leaves the old date in
     * place and the next launch tries again.
     */
    private void saveOnlineData() {
        SharedPreferences.Editor editor = getSharedPreferences("online_data", MODE_PRIVATE).edit();
        editor.putString("online", Ixreto.date.getCurrentDate());
        editor.apply();
    }

    /**
     * update() writes only the "online" field on {pays}/Evendeur/Users/{phone} and fails if that
     * document does not exist. No failure listener is attached, so a failure shows nothing and
     * skips saveOnlineData.
     */
    private void saveLastConnection() {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("online", Ixreto.date.getCurrentDate());
        firestore.collection(Prevalent.onlineUsers.getPays()).document("Evendeur")
                .collection("Users").document(Prevalent.onlineUsers.getPhone())
                .update(dataMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                saveOnlineData();
                Toast.makeText(MainMenu.this, "Connection...", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void initialisation() {
        rl_notification = findViewById(R.id.rl_notification);
        tv_notification_count = findViewById(R.id.tv_notification_count);
        rl_icon_notification = findViewById(R.id.rl_icon_notification);

        pays_icon = findViewById(R.id.pays_icon);
        Fonctions.setPaysIcon(pays_icon);

        // The shared basket list is created once and kept if another screen already filled it.
        if (Prevalent.mPanier == null) {
            Prevalent.mPanier = new ArrayList<>();
        }
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Puts MainHome into frame_main_menu as the screen's first content.
     */
    private void setDefaultFragment() {
        // Default Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_main_menu, new MainHome())
                .commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Account and logout fall through to the superclass result; only the commission item
        // reports the event as handled itself.
        if (id == R.id.option_compte) {
            Ixreto.fonctions.goToIntent(this, MainCompte.class);
        } else if (id == R.id.option_commission) {
            openCommissionDialog();
            return true;
        } else if (id == R.id.option_deconnecter) {
            deconnectUser();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog shows a progress bar until the commission arrives. Outside touches are ignored, so it
     * closes through tv_fermer or the back key.
     */
    private void openCommissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_commission, null);

        TextView tv_commission = view.findViewById(R.id.tv_commission);
        TextView tv_fermer = view.findViewById(R.id.tv_fermer);
        ProgressBar progress_bar = view.findViewById(R.id.progress_bar);

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        tv_fermer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The fetch starts before the dialog is shown; its callbacks write into this dialog's
        // views whenever they return.
        getUserCommissionTotal(tv_commission, progress_bar);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Reads the "money" field of {pays}/Evendeur/Users/{phone}. On success the progress bar is
     * swapped for the formatted amount; on failure only the bar is hidden and the amount stays
     * invisible behind a toast.
     */
    private void getUserCommissionTotal(TextView tv_commission, ProgressBar progress_bar) {
        firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Evendeur")
                .collection("Users")
                .document(Prevalent.onlineUsers.getPhone())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot value) {
                Long commission = value.getLong("money");
                progress_bar.setVisibility(View.GONE);
                tv_commission.setVisibility(View.VISIBLE);
                tv_commission.setText(Ixreto.fonctions.moneyFormat(commission));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(MainMenu.this, "Erreur " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home needs no action because MainHome is already the content; the drawer still closes
        // below.
        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_vente) {
            Ixreto.fonctions.goToIntent(this, MainVente.class);
        } else if (id == R.id.nav_evendeur) {
            // getParrainage is a Boolean, so null is checked before unboxing; null or false both
            // lead to the refusal toast.
            if (Prevalent.onlineUsers.getParrainage() != null && Prevalent.onlineUsers.getParrainage()) {
                Ixreto.fonctions.goToIntent(this, MainEvendeur.class);
            } else {
                Toast.makeText(getApplicationContext(), "Vous n'etes pas encore autoriser à parrainer des evendeurs...", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_sav) {
            Ixreto.fonctions.goToIntent(this, MainSav.class);
        } else if (id == R.id.nav_message) {
            Ixreto.fonctions.goToIntent(this, MainChatRoom.class);
        }

        // The drawer is closed for every item, including the refused one.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Logout goes through deleteMyToken, with the progress dialog shown until it answers: the
     * device's token is removed first, then all of online_data (including "online" and
     * "autoLogin") is cleared, the session user dropped, and the screen finished so back does not
     * return here.
     */
    private void deconnectUser() {
        loading = Ixreto.dialog.showSimpleProgressDialog(this, "Deconnection en cours...");
        loading.show();
        deleteMyToken();
    }


    /**
     * A merge set with FieldValue.delete removes only the "token" field and keeps any other
     * fields. It creates {pays}/Token/Users/{phone} if absent, so logout does not depend on a
     * token having been stored. On failure the user stays logged in on this screen.
     */
    private void deleteMyToken() {
        DocumentReference documentReference = firestore.collection(Prevalent.onlineUsers.getPays())
                .document("Token")
                .collection("Users")
                .document(Prevalent.onlineUsers.getPhone());
        Map<String, Object> updates = new HashMap<>();
        updates.put("token", FieldValue.delete());
        documentReference.set(updates, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loading.dismiss();
                        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);
                        preferences.edit().clear().apply();
                        // Cleared after the preferences, so the next screen starts with no session
                        // user.
                        Prevalent.onlineUsers = null;
                        Intent intent = new Intent(MainMenu.this, ChooseScreen.class);
                        startActivity(intent);
                        finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loading.dismiss();
                Toast.makeText(MainMenu.this, "Erreur " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Back first closes an open drawer; only a closed drawer lets back leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
