/*
 * Robolectric tests for the chat screens, the notification list with its badge, the FCM service
 * and outgoing push sends, all run against a Firestore instance emptied before each test. The
 * @Before method registers and signs in agent MOI through Outils. Each test then seeds rooms,
 * messages or notifications with salon, message and notification, and opens screens with
 * Outils.lancer, or by clicking a card and launching the Intent that the click recorded. envoyer
 * types and sends text, and the results are read back with lire, liste and bulles. The push tests
 * send the app's requests to a MockWebServer through the evendeur.fcm.url system property, which
 * is cleared before and after every test.
 */
package com.ixreto.evendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.RemoteMessage;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.notification.MyFirebaseMessaging;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The chat rooms, the four chats, the notifications list, FCM messages and sends. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * MOI is the signed-in agent. PARRAIN is the number the sponsor card opens, and ADMIN is the
     * number both the administrator card and the night-team card open.
     */
    private static final String MOI = "90123456", PARRAIN = "90111111", ADMIN = "90000001";
    /**
     * Expected toast text whenever the message field is empty or only whitespace at send time.
     */
    private static final String VIDE = "Impossible d'envoyer une message vide";

    private FirebaseFirestore db;
    /**
     * Stays null unless demarrerServeur runs, so apres shuts it down only for the tests that
     * started it.
     */
    private MockWebServer serveur;

    @Before
    public void avant() {
        // Every Firestore call in this class is followed by Outils.idle before its result is read
        // or the next step depends on it.
        db = FirebaseFirestore.getInstance();
        // Clears the local Firestore cache so no document written by an earlier test is seen here.
        db.clearPersistence();
        Outils.idle();
        // onlineUsers is a static field, so it is nulled here to stop one test's value reaching
        // the next.
        Prevalent.onlineUsers = null;
        // Cleared so only tests that call demarrerServeur point sends at the mock server.
        System.clearProperty("evendeur.fcm.url");
        // The stored agent record carries a "room" field of "room1", which the sponsor card passes
        // on; chatParrainSansSalonLeCreeAuPremierMessage removes it to test the no-room path.
        Map<String, Object> moi = Outils.agent(MOI);
        Outils.enregistrer(moi);
        Outils.connecter(moi);
    }

    @After
    public void apres() throws Exception {
        // Cleared again after the test, even if it failed, so a server URL cannot outlive its
        // shut-down server.
        System.clearProperty("evendeur.fcm.url");
        if (serveur != null) serveur.shutdown();
    }

    // ---- MainChatRoom ----

    @Test
    public void salonOuvreLesTroisChatsEtMarqueUnSalonLu() {
        // The room's receiver is MOI and its read flag is true, and that is what makes iv_new
        // visible. The next test shows that a room with read false, a room between two other
        // users, or a room with no read field leaves the marker gone.
        salon("Chat", "r1", PARRAIN, MOI, true);
        MainChatRoom salon = Outils.lancer(MainChatRoom.class, new Intent());
        assertEquals(View.VISIBLE, salon.findViewById(R.id.iv_new).getVisibility());

        // cliquer returns the Intent the click started. The administrator card sends no "room"
        // extra, while the sponsor card forwards the agent's stored "room1".
        Intent admin = cliquer(salon, R.id.llay_administrateur);
        assertEquals(MainChatEvendeur.class.getName(), admin.getComponent().getClassName());
        assertEquals("Administrateur", admin.getStringExtra("nom"));
        assertEquals(ADMIN, admin.getStringExtra("phone"));
        assertFalse(admin.hasExtra("room"));

        Intent parrain = cliquer(salon, R.id.llay_parrain);
        assertEquals(MainChatEvendeur.class.getName(), parrain.getComponent().getClassName());
        assertEquals("Parrain Kodjo", parrain.getStringExtra("nom"));
        assertEquals(PARRAIN, parrain.getStringExtra("phone"));
        assertEquals("room1", parrain.getStringExtra("room"));

        Intent nuit = cliquer(salon, R.id.llay_nuit);
        assertEquals(MainChatNuit.class.getName(), nuit.getComponent().getClassName());
        assertEquals("Equipe de nuit", nuit.getStringExtra("nom"));
        assertEquals(ADMIN, nuit.getStringExtra("phone"));
    }

    @Test
    public void salonSansMarqueurPourSalonNonLuOuDAutruiEtAdminPourChaquePays() {
        salon("Chat", "r1", PARRAIN, MOI, false);
        salon("Chat", "r2", "90222222", "90333333", true);
        // r3 has no "read" field at all, unlike the rooms built by salon.
        db.collection("Togo/Chat/Room").document("r3").set(carte("id", "r3", "sender", PARRAIN, "receiver", MOI,
                "users", Arrays.asList(PARRAIN, MOI)));
        MainChatRoom salon = Outils.lancer(MainChatRoom.class, new Intent());
        assertEquals(View.GONE, salon.findViewById(R.id.iv_new).getVisibility());

        // An agent whose pays is CoteDivoire still gets ADMIN behind both the administrator card
        // and the night card.
        Map<String, Object> ivoirien = Outils.agent("07123456");
        ivoirien.put("pays", "CoteDivoire");
        Outils.enregistrer(ivoirien);
        Outils.connecter(ivoirien);
        MainChatRoom salonCi = Outils.lancer(MainChatRoom.class, new Intent());
        assertEquals(ADMIN, cliquer(salonCi, R.id.llay_administrateur).getStringExtra("phone"));
        assertEquals(ADMIN, cliquer(salonCi, R.id.llay_nuit).getStringExtra("phone"));
    }

    // ---- MainChatEvendeur ----

    @Test
    public void chatParrainListeEnDirectEtEnvoie() {
        // The timestamps, 1000 ms and then 2000 ms, fix the display order. PARRAIN's line is on
        // the left and MOI's on the right.
        message("Chat", "room1", PARRAIN, "Bonjour", 1000);
        message("Chat", "room1", MOI, "Salut", 2000);
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_parrain));
        assertEquals("Parrain Kodjo", t(chat.findViewById(R.id.tv_username)));
        assertEquals(Arrays.asList("G:Bonjour", "D:Salut"), bulles(chat));

        // The text is trimmed, so "  Ca va ?  " is shown and stored as "Ca va ?". The field is
        // emptied, and the room's last, sender, receiver and read fields are rewritten with read
        // set back to false.
        envoyer(chat, "  Ca va ?  ");
        assertEquals(Arrays.asList("G:Bonjour", "D:Salut", "D:Ca va ?"), bulles(chat));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
        DocumentSnapshot room = lire("Togo/Chat/Room/room1");
        assertEquals("Ca va ?", room.getString("last"));
        assertEquals(PARRAIN, room.getString("receiver"));
        assertEquals(MOI, room.getString("sender"));
        assertEquals(Boolean.FALSE, room.getBoolean("read"));

        // Written after the screen opened and stamped a minute ahead. It shows up without
        // relaunching and lands last, which means the screen keeps a live query on the room's
        // messages.
        message("Chat", "room1", PARRAIN, "Oui", System.currentTimeMillis() + 60000);
        assertEquals(Arrays.asList("G:Bonjour", "D:Salut", "D:Ca va ?", "G:Oui"), bulles(chat));

        // Only whitespace, so nothing is written: the four messages are the two seeded, the one
        // sent and the one received live.
        envoyer(chat, "   ");
        assertEquals(VIDE, ShadowToast.getTextOfLatestToast());
        assertEquals(4, liste("Togo/Chat/Message/room1/List").size());
    }

    @Test
    public void chatParrainMontreLesCinquanteDerniersMessages() {
        // m1 to m50 are stamped at 1 s to 50 s, so their order is fixed.
        for (int i = 1; i <= 50; i++) message("Chat", "room1", PARRAIN, "m" + i, i * 1000L);
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_parrain));
        // Arrives while the screen is open. The adapter still holds 50 items and position 49 is
        // m51, so the list keeps the 50 latest and drops m1.
        message("Chat", "room1", PARRAIN, "m51", 51000L);
        RecyclerView rv = chat.findViewById(R.id.recycler_view);
        disposer(rv);
        assertEquals(50, rv.getAdapter().getItemCount());
        assertEquals("m51", t(rv.findViewHolderForAdapterPosition(49).itemView.findViewById(R.id.tv_message)));
    }

    @Test
    public void chatParrainSansSalonLeCreeAuPremierMessage() {
        // The agent is re-registered and signed in again without a "room" field, so the sponsor
        // card sends a null room.
        Map<String, Object> moi = Outils.agent(MOI);
        moi.remove("room");
        Outils.enregistrer(moi);
        Outils.connecter(moi);
        Intent intent = cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_parrain);
        assertNull(intent.getStringExtra("room"));
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class, intent);
        assertTrue(bulles(chat).isEmpty());

        // The first send creates exactly one room with users in the order [MOI, PARRAIN]. Its
        // generated id is written to both the user document and the "online_data" shared
        // preferences, and the bubble appears in the same screen.
        envoyer(chat, "Premier");
        List<DocumentSnapshot> rooms = liste("Togo/Chat/Room");
        assertEquals(1, rooms.size());
        String id = rooms.get(0).getId();
        assertEquals(PARRAIN, rooms.get(0).getString("receiver"));
        assertEquals(Arrays.asList(MOI, PARRAIN), rooms.get(0).get("users"));
        assertEquals(id, lire("Togo/Evendeur/Users/" + MOI).getString("room"));
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("online_data", Context.MODE_PRIVATE)
                .getString("room", null));
        assertEquals(Arrays.asList("D:Premier"), bulles(chat));
    }

    @Test
    public void chatAdministrateurTrouveOuCreeUnSeulSalon() {
        MainChatRoom salon = Outils.lancer(MainChatRoom.class, new Intent());
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class, cliquer(salon, R.id.llay_administrateur));
        // Two sends create only one room. The user document keeps "room1", so the administrator
        // room is never stored as the agent's own room.
        envoyer(chat, "Un");
        envoyer(chat, "Deux");
        List<DocumentSnapshot> rooms = liste("Togo/Chat/Room");
        assertEquals(1, rooms.size());
        String id = rooms.get(0).getId();
        assertEquals(ADMIN, rooms.get(0).getString("receiver"));
        assertEquals("Administrateur", rooms.get(0).getString("receiver_name"));
        assertEquals("Deux", rooms.get(0).getString("last"));
        assertEquals(Arrays.asList("D:Un", "D:Deux"), bulles(chat));
        assertEquals("room1", lire("Togo/Evendeur/Users/" + MOI).getString("room"));

        // reopened: the room is found and the admin's answer shows on the left
        message("Chat", id, ADMIN, "Reponse", System.currentTimeMillis() + 60000);
        // Relaunched from the same MainChatRoom instance. The four messages counted below are Un,
        // Deux, Reponse and Trois, all in the one room.
        MainChatEvendeur encore = Outils.lancer(MainChatEvendeur.class, cliquer(salon, R.id.llay_administrateur));
        assertEquals(Arrays.asList("D:Un", "D:Deux", "G:Reponse"), bulles(encore));
        envoyer(encore, "Trois");
        assertEquals(1, liste("Togo/Chat/Room").size());
        assertEquals(4, liste("Togo/Chat/Message/" + id + "/List").size());
    }

    // ---- MainChatNuit ----

    @Test
    public void chatNuitTrouveLeSalonChatNEtEnvoie() {
        // The night chat reads and writes under "ChatN" instead of "Chat". The final assertion
        // checks that nothing reached the day collection.
        salon("ChatN", "n1", MOI, ADMIN, false);
        message("ChatN", "n1", MOI, "Il y a quelqu'un ?", 1000);
        message("ChatN", "n1", ADMIN, "Oui", 2000);
        MainChatNuit chat = Outils.lancer(MainChatNuit.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_nuit));
        assertEquals("Equipe de nuit", t(chat.findViewById(R.id.tv_username)));
        assertEquals(Arrays.asList("D:Il y a quelqu'un ?", "G:Oui"), bulles(chat));

        envoyer(chat, "Merci");
        assertEquals(Arrays.asList("D:Il y a quelqu'un ?", "G:Oui", "D:Merci"), bulles(chat));
        assertEquals(1, liste("Togo/ChatN/Room").size());
        assertEquals("Merci", lire("Togo/ChatN/Room/n1").getString("last"));
        assertTrue(liste("Togo/Chat/Room").isEmpty());
    }

    @Test
    public void chatNuitSansSalonEnCreeUnSeulEtRefuseLeVide() {
        MainChatNuit chat = Outils.lancer(MainChatNuit.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_nuit));
        // An empty string is refused with the toast before any room exists. The two sends that
        // follow share one new room addressed to ADMIN.
        envoyer(chat, "");
        assertEquals(VIDE, ShadowToast.getTextOfLatestToast());
        envoyer(chat, "Un");
        envoyer(chat, "Deux");
        List<DocumentSnapshot> rooms = liste("Togo/ChatN/Room");
        assertEquals(1, rooms.size());
        assertEquals(ADMIN, rooms.get(0).getString("receiver"));
        assertEquals("Administrateur", rooms.get(0).getString("receiver_name"));
        assertEquals(Arrays.asList("D:Un", "D:Deux"), bulles(chat));
        // As with the administrator chat, the user's own room field is left at "room1".
        assertEquals("room1", lire("Togo/Evendeur/Users/" + MOI).getString("room"));
    }

    @Test
    public void chatNuitAvecUnAutreContactLeGardeDansLeSalon() {
        Fonctions.initialiseUsersData(RuntimeEnvironment.getApplication());
        salon("ChatN", "n2", MOI, "90444444", false);
        // Opened straight from extras for a contact other than ADMIN, with an explicit room. After
        // sending, the users list still names that contact, so the room is kept rather than
        // replaced.
        MainChatNuit chat = Outils.lancer(MainChatNuit.class, extras("Ama", "90444444").putExtra("room", "n2"));
        envoyer(chat, "Bonsoir");
        assertEquals(Arrays.asList(MOI, "90444444"), lire("Togo/ChatN/Room/n2").get("users"));
    }

    // ---- MainChat ----

    @Test
    public void chatValidationTrouveLeSalonEtEnvoie() {
        // The room was opened by ADMIN to MOI, and MainChat finds it with no "room" extra.
        salon("Chat", "v1", ADMIN, MOI, false);
        message("Chat", "v1", ADMIN, "Bienvenue", 1000);
        MainChat chat = Outils.lancer(MainChat.class, chatValidation());
        assertEquals("Service Validation", t(chat.findViewById(R.id.tv_username)));
        assertEquals(Arrays.asList("G:Bienvenue"), bulles(chat));
        envoyer(chat, "Ma demande");
        assertEquals(Arrays.asList("G:Bienvenue", "D:Ma demande"), bulles(chat));
        DocumentSnapshot room = lire("Togo/Chat/Room/v1");
        assertEquals(ADMIN, room.getString("receiver"));
        // receiver_name comes from the "nom" extra that chatValidation sets.
        assertEquals("Service Validation", room.getString("receiver_name"));
        assertEquals("Ma demande", room.getString("last"));
    }

    @Test
    public void chatValidationSansSalonLeCreeEtRefuseLeVide() {
        MainChat chat = Outils.lancer(MainChat.class, chatValidation());
        // A single space counts as empty. The two real sends then create one room with users [MOI,
        // ADMIN].
        envoyer(chat, " ");
        assertEquals(VIDE, ShadowToast.getTextOfLatestToast());
        envoyer(chat, "Un");
        envoyer(chat, "Deux");
        List<DocumentSnapshot> rooms = liste("Togo/Chat/Room");
        assertEquals(1, rooms.size());
        assertEquals(Arrays.asList(MOI, ADMIN), rooms.get(0).get("users"));
        assertEquals(Arrays.asList("D:Un", "D:Deux"), bulles(chat));
    }

    // ---- MainChatAdmin, as "90000000" ----

    @Test
    public void chatAdminTrouveOuCreeLeSalonAuNomDeLAdministrateur() {
        // The signed-in account becomes 90000000, which is a different number from ADMIN, and room
        // a1 is between MOI and that account.
        Outils.connecter(Outils.agent("90000000"));
        Fonctions.initialiseUsersData(RuntimeEnvironment.getApplication());
        salon("Chat", "a1", MOI, "90000000", false);
        message("Chat", "a1", MOI, "Question", 1000);
        message("Chat", "a1", "90000000", "Reponse", 2000);
        MainChatAdmin chat = Outils.lancer(MainChatAdmin.class, extras("Koffi Ama", MOI));
        assertEquals(Arrays.asList("G:Question", "D:Reponse"), bulles(chat));
        envoyer(chat, "Autre chose ?");
        assertEquals(Arrays.asList("G:Question", "D:Reponse", "D:Autre chose ?"), bulles(chat));
        // The admin's sends are written with sender 90000000 and sender_name "Administrateur",
        // with the contact as receiver.
        DocumentSnapshot room = lire("Togo/Chat/Room/a1");
        assertEquals("90000000", room.getString("sender"));
        assertEquals("Administrateur", room.getString("sender_name"));
        assertEquals(MOI, room.getString("receiver"));

        // A contact with no room. After the blank send is refused, the first real send adds a
        // second room, which makes two in the collection.
        MainChatAdmin nouveau = Outils.lancer(MainChatAdmin.class, extras("Ama", "90444444"));
        envoyer(nouveau, "");
        assertEquals(VIDE, ShadowToast.getTextOfLatestToast());
        envoyer(nouveau, "Bonjour Ama");
        assertEquals(2, liste("Togo/Chat/Room").size());
        assertEquals(Arrays.asList("D:Bonjour Ama"), bulles(nouveau));
    }

    // ---- One message listener per chat, whatever the sends; none left once the screen is gone ----

    @Test
    public void chatsEtNotificationsGardentUneEcouteEtLaRetirentALaFermeture() throws Exception {
        // One screen of each kind is checked in turn. Each uneEcoute call compares against its own
        // starting count, so their order does not matter as long as each screen is fully
        // destroyed.
        Fonctions.initialiseUsersData(RuntimeEnvironment.getApplication());
        salon("Chat", "v1", ADMIN, MOI, false);
        salon("Chat", "a1", MOI, "90000000", false);
        notification("n1", 1, false);
        // The three chat screens also send twice, to prove that sending, including the send that
        // creates a room, adds no further listener.
        uneEcoute(MainChat.class, chatValidation(), true);
        uneEcoute(MainChatAdmin.class, extras("Koffi Ama", MOI), true);
        uneEcoute(MainChatNuit.class, extras("Equipe de nuit", ADMIN), true);
        uneEcoute(NotificationMenu.class, new Intent(), false);
    }

    /**
     * Counts listeners with Outils.ecoutes. The count must be exactly one more after setup and any
     * sends, and back to the starting value after pause, stop and destroy. The screen's simple
     * name is the assertion message, so a failure says which screen leaked.
     */
    private static void uneEcoute(Class<? extends Activity> ecran, Intent intent, boolean envoie) throws Exception {
        int avant = Outils.ecoutes();
        // setup drives the activity through create, start and resume, so the listener is in place
        // before counting.
        ActivityController<? extends Activity> controleur = Robolectric.buildActivity(ecran, intent).setup();
        Outils.idle();
        if (envoie) {
            envoyer(controleur.get(), "Un");
            envoyer(controleur.get(), "Deux");
        }
        assertEquals(ecran.getSimpleName(), avant + 1, Outils.ecoutes());
        controleur.pause().stop().destroy();
        Outils.idle();
        assertEquals(ecran.getSimpleName(), avant, Outils.ecoutes());
    }

    // ---- NotificationMenu and MainMenu's badge ----

    @Test
    public void notificationsRecentesLuesALaFermetureEtBadgeQuiSuit() {
        // Twelve notifications for days 1 to 12, all read except n12, which is what makes
        // MainMenu's badge visible.
        for (int i = 1; i <= 12; i++) notification("n" + i, i, i != 12);
        MainMenu menu = Outils.lancer(MainMenu.class, new Intent());
        View badge = menu.findViewById(R.id.rl_notification);
        assertEquals(View.VISIBLE, badge.getVisibility());

        Intent intent = cliquer(menu, R.id.rl_icon_notification);
        assertEquals(NotificationMenu.class.getName(), intent.getComponent().getClassName());
        NotificationMenu liste = Outils.lancer(NotificationMenu.class, intent);
        RecyclerView rv = liste.findViewById(R.id.recycler_notification);
        disposer(rv);
        // Only the 10 newest are listed: position 0 is day 12 and position 9 is day 3, so days 1
        // and 2 are left out.
        assertEquals(10, rv.getAdapter().getItemCount());
        View premier = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Titre 12", t(premier.findViewById(R.id.tv_title)));
        assertEquals("Message 12", t(premier.findViewById(R.id.tv_content)));
        assertEquals(View.VISIBLE, premier.findViewById(R.id.iv_new).getVisibility());
        assertEquals("Titre 3", t(rv.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.tv_title)));
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_new).getVisibility());

        // Tapping the unread row opens a dialog showing the notification's date formatted with its
        // day, and its message.
        premier.findViewById(R.id.llay_notification).performClick();
        Outils.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Ixreto.date.getDateFormatWithDay("2024-05-12"), t(dialog.findViewById(R.id.tv_titre)));
        assertEquals("Message 12", t(dialog.findViewById(R.id.tv_notification_content)));
        // The detail button closes the dialog and marks n12 read in Firestore. After a fresh
        // layout the row's marker is gone, and so is the badge on the still-open MainMenu, which
        // therefore follows the data live.
        dialog.findViewById(R.id.tv_notification_detail).performClick();
        Outils.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Boolean.TRUE, lire("Togo/Notification/Evendeur/" + MOI + "/Notification/n12").getBoolean("read"));
        disposer(rv);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_new).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());

        // a read one opens and closes again and stays read; a new unread one brings the badge back
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking the read n11 row's own item view also opens a dialog; dismissing it leaves n11
        // read.
        Outils.idle();
        ShadowDialog.getLatestDialog().dismiss();
        Outils.idle();
        assertEquals(Boolean.TRUE, lire("Togo/Notification/Evendeur/" + MOI + "/Notification/n11").getBoolean("read"));
        // A new unread notification makes the same badge visible again without relaunching the
        // menu.
        notification("n13", 13, false);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    // ---- MyFirebaseMessaging ----

    @Test
    public void messageRecuNotifieEtOuvreLeChat() {
        salon("Chat", "r9", PARRAIN, MOI, false);
        message("Chat", "r9", PARRAIN, "Tu es la ?", 1000);
        // The service is started with the MESSAGING_EVENT action and the message data as extras.
        // type "Message" with a phone number as role produces a chat notification.
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT");
        fcm.putExtra("title", "Parrain Kodjo");
        fcm.putExtra("type", "Message");
        fcm.putExtra("role", PARRAIN);
        fcm.putExtra("target", "r9");
        fcm.putExtra("message", "Tu es la ?");
        fcm.putExtra("reciever", MOI);
        Robolectric.buildService(MyFirebaseMessaging.class, fcm).create().startCommand(0, 1);

        // The notification uses the title and message extras. Its content Intent opens MainChat
        // with nom taken from title, phone from role, and room from target.
        Notification notification = seuleNotification();
        assertEquals("Parrain Kodjo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tu es la ?", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent ouvre = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainChat.class.getName(), ouvre.getComponent().getClassName());
        assertEquals("Parrain Kodjo", ouvre.getStringExtra("nom"));
        assertEquals(PARRAIN, ouvre.getStringExtra("phone"));
        assertEquals("r9", ouvre.getStringExtra("room"));

        // tapped in a process where no screen has run yet
        Prevalent.onlineUsers = null;
        // Even with the static cache nulled, MainChat loads room r9 from the Intent and shows the
        // sponsor's line on the left.
        MainChat chat = Outils.lancer(MainChat.class, ouvre);
        assertEquals(Arrays.asList("G:Tu es la ?"), bulles(chat));
    }

    @Test
    public void messageRecuOuvreLEcranSelonRoleEtType() {
        // ouvertPar posts one message and returns the Intent its notification would start. Vente
        // opens MainVente with the target as "id".
        Intent vente = ouvertPar("Evendeur", "Vente", "v42");
        assertEquals(MainVente.class.getName(), vente.getComponent().getClassName());
        assertEquals("v42", vente.getStringExtra("id"));
        // each notification opens its own target
        assertEquals("v43", ouvertPar("Evendeur", "Vente", "v43").getStringExtra("id"));
        // Challenge opens MainChallenge. As asserted, target "c1" arrives as id "1".
        Intent challenge = ouvertPar("Evendeur", "Challenge", "c1");
        assertEquals(MainChallenge.class.getName(), challenge.getComponent().getClassName());
        assertEquals("1", challenge.getStringExtra("id"));
        // ProduitAdd opens MainMenu with the target as "id". Message with role "Evendeur", and
        // Vente with role "Parrain", both fall back to SplashScreen.
        Intent produit = ouvertPar("Evendeur", "ProduitAdd", "p7");
        assertEquals(MainMenu.class.getName(), produit.getComponent().getClassName());
        assertEquals("p7", produit.getStringExtra("id"));
        assertEquals(SplashScreen.class.getName(), ouvertPar("Evendeur", "Message", "x").getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), ouvertPar("Parrain", "Vente", "x").getComponent().getClassName());
    }

    @Test
    public void nouveauJetonEnregistrePourLUtilisateur() {
        Fonctions.initialiseUsersData(RuntimeEnvironment.getApplication());
        // A NEW_TOKEN start with a "token" extra stores the token in Togo/Token/Users under the
        // signed-in agent's number.
        Intent jeton = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "jeton-neuf");
        Robolectric.buildService(MyFirebaseMessaging.class, jeton).create().startCommand(0, 1);
        assertEquals("jeton-neuf", lire("Togo/Token/Users/" + MOI).getString("token"));
    }

    // ---- Fonctions.sendNotificationToUser ----

    @Test
    public void messageEnvoyeNotifieLeParrainEtSaReponseRevientALAgent() throws Exception {
        // Both users get a token, so each side's send has a device to reach, and the server has
        // one queued response per send.
        demarrerServeur();
        db.collection("Togo/Token/Users").document(PARRAIN).set(carte("token", "jeton-parrain"));
        db.collection("Togo/Token/Users").document(MOI).set(carte("token", "jeton-agent"));
        Outils.idle();
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_parrain));
        envoyer(chat, "Commande prete");

        // takeRequest waits up to 5 seconds and returns null if nothing was posted.
        RecordedRequest requete = serveur.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", requete.getMethod());
        assertEquals("/fcm/send", requete.getPath());
        assertEquals("key=YOUR_FCM_SERVER_KEY", requete.getHeader("Authorization"));
        JSONObject corps = new JSONObject(requete.getBody().readUtf8());
        // The request is addressed to the receiver's token, not the sender's.
        assertEquals("jeton-parrain", corps.getString("to"));
        JSONObject data = corps.getJSONObject("data");
        // The six data fields are joined with "|" into one assertion, so a failure shows them all
        // at once. title carries the sender's name, role the sender's number, and reciever the
        // receiver's number.
        assertEquals("Koffi Ama|Message|room1|Commande prete|" + MOI + "|" + PARRAIN, data.getString("title") + "|"
                + data.get("type") + "|" + data.get("target") + "|" + data.get("message") + "|" + data.get("role")
                + "|" + data.get("reciever"));

        // On the sponsor's phone: the push arrives, its notification is tapped, and he replies.
        Map<String, Object> parrain = Outils.agent(PARRAIN);
        // The sponsor is registered under the name that the agent's screen shows for him.
        parrain.put("nom", "Parrain Kodjo");
        Outils.enregistrer(parrain);
        Outils.connecter(parrain);
        Prevalent.onlineUsers = null;
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Every data key from the posted request becomes an extra, as if the same push were
        // delivered to this device.
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String cle = it.next();
            fcm.putExtra(cle, data.getString(cle));
        }
        Robolectric.buildService(MyFirebaseMessaging.class, fcm).create().startCommand(0, 1);
        // Sending the PendingIntent starts the activity, which the application's shadow records
        // for the launch that follows.
        seuleNotification().contentIntent.send();
        MainChat reponse = Outils.lancer(MainChat.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The reply screen is titled with the agent's name, taken from the push title.
        assertEquals("Koffi Ama", t(reponse.findViewById(R.id.tv_username)));
        envoyer(reponse, "Merci");

        // The reply rewrites room1 with the sponsor as sender and the agent as receiver, while the
        // users order stays [PARRAIN, MOI].
        DocumentSnapshot room = lire("Togo/Chat/Room/room1");
        assertEquals(PARRAIN + ">" + MOI + " " + Arrays.asList(PARRAIN, MOI),
                room.getString("sender") + ">" + room.getString("receiver") + " " + room.get("users"));
        // The second queued response answers the reply's push, which goes to the agent's token
        // with the sponsor's name and number.
        JSONObject retour = new JSONObject(serveur.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        assertEquals("jeton-agent", retour.getString("to"));
        assertEquals("Parrain Kodjo|" + PARRAIN, retour.getJSONObject("data").getString("title") + "|"
                + retour.getJSONObject("data").getString("role"));
        assertEquals(Arrays.asList("G:Commande prete", "D:Merci"), bulles(reponse));
    }

    @Test
    public void sansJetonRienNEstPoste() throws Exception {
        // No tokens are seeded, so the send has no device to target.
        demarrerServeur();
        MainChatEvendeur chat = Outils.lancer(MainChatEvendeur.class,
                cliquer(Outils.lancer(MainChatRoom.class, new Intent()), R.id.llay_administrateur));
        envoyer(chat, "Allo");
        // A one-second wait finds nothing, and the server's count confirms that no request
        // arrived.
        assertNull(serveur.takeRequest(1, TimeUnit.SECONDS));
        assertEquals(0, serveur.getRequestCount());
    }

    // ---- helpers ----

    private static Map<String, Object> carte(Object... kv) {
        // Takes alternating keys and values, such as carte("a", 1, "b", 2). Keys must be Strings
        // and the count must be even, or the cast or the index i + 1 fails.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void demarrerServeur() throws Exception {
        serveur = new MockWebServer();
        // Two responses are queued, one for each push that
        // messageEnvoyeNotifieLeParrainEtSaReponseRevientALAgent expects.
        serveur.enqueue(new MockResponse().setBody("{\"success\":1}"));
        serveur.enqueue(new MockResponse().setBody("{\"success\":1}"));
        serveur.start();
        // The property is set to the server's base URL ending in "/", and the request path
        // asserted for each push is "/fcm/send".
        System.setProperty("evendeur.fcm.url", serveur.url("/").toString());
    }

    private void salon(String base, String id, String sender, String receiver, boolean read) {
        // The document id equals the "id" field, users lists [sender, receiver] in that order, and
        // "last" holds a placeholder text that the sends replace.
        db.collection("Togo/" + base + "/Room").document(id).set(carte("id", id, "sender", sender,
                "receiver", receiver, "users", Arrays.asList(sender, receiver), "read", read, "last", "..."));
        Outils.idle();
    }

    private void message(String base, String room, String sender, String texte, long temps) {
        // Messages get generated ids and fixed date and heure strings, so only the timestamp
        // decides their order.
        db.collection("Togo/" + base + "/Message/" + room + "/List").document().set(carte(
                "sender", sender, "message", texte, "date", "2024-05-10", "heure", "10:00",
                "timestamp", new Date(temps)));
        Outils.idle();
    }

    private void notification(String id, int jour, boolean read) {
        db.collection("Togo/Notification/Evendeur/" + MOI + "/Notification").document(id).set(carte(
                "id", id, "title", "Titre " + jour, "message", "Message " + jour,
                "date", String.format("2024-05-%02d", jour), "read", read, "timestamp", new Date(jour * 1000L)));
        Outils.idle();
    }

    private DocumentSnapshot lire(String chemin) {
        // Splits at the last slash: "Togo/Chat/Room/room1" gives collection "Togo/Chat/Room" and
        // document "room1".
        int i = chemin.lastIndexOf('/');
        Task<DocumentSnapshot> t = db.collection(chemin.substring(0, i)).document(chemin.substring(i + 1)).get();
        Outils.idle();
        // getResult throws if the task has not finished, which is why the idle call comes first.
        return t.getResult();
    }

    private List<DocumentSnapshot> liste(String chemin) {
        Task<QuerySnapshot> t = db.collection(chemin).get();
        Outils.idle();
        // Copied into a new list so callers can hold the documents independently of the snapshot.
        return new ArrayList<>(t.getResult().getDocuments());
    }

    private static String t(View vue) {
        return ((TextView) vue).getText().toString();
    }

    private static Intent cliquer(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Outils.idle();
        // Returns the next Intent the activity started, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent extras(String nom, String phone) {
        return new Intent().putExtra("nom", nom).putExtra("phone", phone);
    }

    /** What InscriptionValidationScreen's chat card gives MainChat. */
    private static Intent chatValidation() {
        return extras("Service Validation", ADMIN);
    }

    /**
     * Sets the text, presses send, and idles so the Firestore writes and the list update finish
     * before the caller asserts.
     */
    private static void envoyer(Activity chat, String texte) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(texte);
        chat.findViewById(R.id.iv_send).performClick();
        Outils.idle();
    }

    private static void disposer(RecyclerView rv) {
        Outils.idle();
        // Measures at exactly 1080 by 4000 and lays out, so the RecyclerView binds view holders.
        // Without this, findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    /** The chat's bubbles in order: "D:" on the right (ligne_message_droite), "G:" on the left. */
    private static List<String> bulles(Activity chat) {
        RecyclerView rv = chat.findViewById(R.id.recycler_view);
        List<String> bulles = new ArrayList<>();
        // A chat that has no room yet may not have set an adapter, and that counts as no bubbles.
        if (rv.getAdapter() == null) return bulles;
        disposer(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            LinearLayout ligne = (LinearLayout) rv.findViewHolderForAdapterPosition(i).itemView;
            // Only the horizontal part of the row's gravity is compared: END means a right-hand
            // bubble, anything else a left-hand one.
            boolean droite = (ligne.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
            bulles.add((droite ? "D:" : "G:") + ((TextView) ligne.findViewById(R.id.tv_message)).getText());
        }
        return bulles;
    }

    private static NotificationManager gestionnaire() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification seuleNotification() {
        List<Notification> toutes = shadowOf(gestionnaire()).getAllNotifications();
        // Fails unless exactly one notification was posted, so a duplicate or missing post shows
        // up here.
        assertEquals(1, toutes.size());
        return toutes.get(0);
    }

    private static Intent ouvertPar(String role, String type, String target) {
        // Clears earlier notifications so the single-notification check only sees this message's
        // notification.
        gestionnaire().cancelAll();
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, Object> e : carte("title", "Titre", "type", type, "role", role, "target", target,
                "message", "Texte", "reciever", MOI).entrySet()) data.put(e.getKey(), (String) e.getValue());
        // Calls onMessageReceived directly with a RemoteMessage built from the string map, without
        // starting the service through an Intent.
        Robolectric.buildService(MyFirebaseMessaging.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf(seuleNotification().contentIntent).getSavedIntent();
    }
}
