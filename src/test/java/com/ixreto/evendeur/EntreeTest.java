/*
 * Drives each entry screen under Robolectric against Firestore and the online_data preferences,
 * checking where each screen routes and what it writes. Every test starts from the reset in vider.
 * It then seeds accounts through Outils, launches a screen and clicks its cards. Finally it reads
 * the next started intent, the latest toast, preferences and stored documents. The private helpers
 * pair each click or store task with Outils.idle before any result is read. suivant consumes
 * started intents one at a time, so checks must follow the order in which screens were opened.
 */
package com.ixreto.evendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.prevalent.Prevalent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Splash, choice, login, registration, validation, lock, update, internet screens. */
@RunWith(RobolectricTestRunner.class)
public class EntreeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs before every test: clears Firestore's local data, waits on it through idle, and nulls
     * the static session and ChooseScreen fields so no test starts with an account or screen left
     * by an earlier one.
     */
    @Before
    public void vider() {
        db.clearPersistence();
        Outils.idle();
        Prevalent.onlineUsers = null;
        ChooseScreen.chooseScreen = null;
    }

    // ---- SplashScreen ----

    @Test
    public void splashJourPrecedentRelitLeCompteEcritLeTokenEtOuvreMainMenu() throws Exception {
        // A session dated yesterday, a matching stored account and version 17: the splash must
        // reload the account, stamp connect with today's date, set autoLogin to Evendeur and write
        // this device's token under Togo/Token/Users.
        Map<String, Object> user = Outils.agent("90100001");
        Outils.enregistrer(user);
        version(17);
        connecteHier(user);

        Intent suivant = splash();
        assertEquals(MainMenu.class.getName(), suivant.getComponent().getClassName());
        assertEquals(Ixreto.date.getCurrentDate(), prefs().getString("connect", null));
        assertEquals("Evendeur", prefs().getString("autoLogin", null));
        assertEquals(token(), lire("Togo/Token/Users/90100001").getString("token"));
    }

    /**
     * Walks the splash through its other branches step by step, each step changing one thing in
     * the session, the stored account or the version document.
     */
    @Test
    public void splashSuitLesAutresRoutes() throws Exception {
        Map<String, Object> user = Outils.agent("90100002");
        // A session as Outils.connecter leaves it, without back-dating, goes straight to MainMenu.
        Outils.connecter(user);
        assertEquals(MainMenu.class.getName(), splash().getComponent().getClassName());

        prefs().edit().putString("autoLogin", "Inscription").commit();
        assertEquals(InscriptionValidationScreen.class.getName(), splash().getComponent().getClassName());

        connecteHier(user); // not in the store
        assertEquals(ChooseScreen.class.getName(), splash().getComponent().getClassName());

        // The store now holds password autre while the session is saved from a fresh agent map, so
        // the passwords differ and the splash falls back to ChooseScreen.
        user.put("password", "autre");
        Outils.enregistrer(user);
        connecteHier(Outils.agent("90100002"));
        assertEquals(ChooseScreen.class.getName(), splash().getComponent().getClassName());

        // Password matches again but inscrit is false; no new session is saved, so this step
        // relies on what online_data holds after the previous splash, and the splash both routes
        // to validation and sets autoLogin to Inscription.
        user.put("password", "1234");
        user.put("inscrit", false);
        Outils.enregistrer(user);
        assertEquals(InscriptionValidationScreen.class.getName(), splash().getComponent().getClassName());
        assertEquals("Inscription", prefs().getString("autoLogin", null));

        user.put("inscrit", true);
        user.put("active", false);
        Outils.enregistrer(user);
        // The session is saved again because the previous step set autoLogin to Inscription, which
        // on its own routes to validation as shown above.
        connecteHier(user);
        assertEquals(LockActivity.class.getName(), splash().getComponent().getClassName());

        user.put("active", true);
        Outils.enregistrer(user);
        // The account is now valid and only the version document changes, from 17 to 18, which the
        // splash answers with UpdateScreen.
        version(18);
        assertEquals(UpdateScreen.class.getName(), splash().getComponent().getClassName());
    }

    // ---- ChooseScreen ----

    @Test
    public void chooseOuvreInscriptionEtConnexion() {
        // Each click is followed by its own suivant, since intents are popped in the order they
        // were started.
        ChooseScreen choose = Outils.lancer(ChooseScreen.class, new Intent());
        choose.findViewById(R.id.cv_inscription).performClick();
        assertEquals(InscriptionScreen.class.getName(), suivant(choose));
        choose.findViewById(R.id.cv_connection).performClick();
        assertEquals(LoginScreen.class.getName(), suivant(choose));
    }

    // ---- LoginScreen ----

    @Test
    public void loginReussiEnregistreLaSessionLeTokenEtOuvreMainMenu() {
        // Successful login: an account with parrainage true, permissions granted, Togo selected
        // and the number typed with spaces.
        Map<String, Object> user = Outils.agent("90200001");
        user.put("parrainage", true);
        Outils.enregistrer(user);
        permissions();

        LoginScreen login = Outils.lancer(LoginScreen.class, new Intent());
        pays(login, R.id.cv_togo);
        assertEquals("Togo", texte(login, R.id.tv_pays_select));
        assertEquals("+228", texte(login, R.id.tv_index));
        // The flag is checked through the resource id the ImageView's drawable was created from.
        assertEquals(R.drawable.ic_pays_togo,
                shadowOf(((ImageView) login.findViewById(R.id.iv_pays)).getDrawable()).getCreatedFromResId());
        // The number typed as 90 200 001 ends up as 90200001 in the phone key, so spaces are
        // removed before the account is looked up.
        connexion(login, "90 200 001", "1234");

        assertEquals(MainMenu.class.getName(), suivant(login));
        assertEquals("90200001", prefs().getString("phone", null));
        assertEquals("Evendeur", prefs().getString("autoLogin", null));
        assertEquals("Koffi Ama", prefs().getString("nom", null));
        assertTrue(prefs().getBoolean("parrainage", false));
        assertEquals(token(), lire("Togo/Token/Users/90200001").getString("token"));
    }

    @Test
    public void loginRefuseOuDevieSelonLeCompte() {
        Map<String, Object> user = Outils.agent("90200002");
        Outils.enregistrer(user);

        LoginScreen login = Outils.lancer(LoginScreen.class, new Intent());
        // Without overlay permission the connection click opens the overlay settings screen
        // instead of checking the form; permissions() then grants it along with
        // WRITE_EXTERNAL_STORAGE.
        login.findViewById(R.id.tv_connection).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(login).getNextStartedActivity().getAction());
        permissions();

        // Checks run in a fixed order: country, number, password, existence of the number, then
        // the password itself; each call keeps the earlier inputs valid and breaks only the next
        // one.
        connexion(login, "", "");
        assertEquals("Veuillez sélectionner votre pays", ShadowToast.getTextOfLatestToast());
        // Benin sets the prefix to +229; Togo is picked back because the account lives under Togo.
        pays(login, R.id.cv_benin);
        assertEquals("+229", texte(login, R.id.tv_index));
        pays(login, R.id.cv_togo);
        connexion(login, "", "1234");
        assertEquals("Veuillez entrer votre numéro", ShadowToast.getTextOfLatestToast());
        connexion(login, "90200002", "");
        assertEquals("Veuillez entrer votre mot de passe", ShadowToast.getTextOfLatestToast());
        connexion(login, "90299999", "1234");
        assertEquals("Votre numéro n'existe pas dans la base de données...", ShadowToast.getTextOfLatestToast());
        connexion(login, "90200002", "0000");
        assertEquals("Votre mot de passe est incorrecte...", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started a screen; the overlay settings intent was already
        // consumed above.
        assertNull(shadowOf(login).getNextStartedActivity());

        // An inactive account still gets its token written before being sent to LockActivity.
        user.put("active", false);
        Outils.enregistrer(user);
        connexion(login, "90200002", "1234");
        assertEquals(LockActivity.class.getName(), suivant(login));
        assertEquals(token(), lire("Togo/Token/Users/90200002").getString("token"));

        user.put("inscrit", false);
        Outils.enregistrer(user);
        // A new LoginScreen is launched for each remaining case, so the country is chosen again
        // every time.
        login = Outils.lancer(LoginScreen.class, new Intent());
        pays(login, R.id.cv_togo);
        connexion(login, "90200002", "1234");
        assertEquals(InscriptionValidationScreen.class.getName(), suivant(login));
        assertEquals("Inscription", prefs().getString("autoLogin", null));

        user.put("inscrit", true);
        user.put("active", true);
        Outils.enregistrer(user);
        version(18);
        login = Outils.lancer(LoginScreen.class, new Intent());
        pays(login, R.id.cv_togo);
        connexion(login, "90200002", "1234");
        assertEquals(UpdateScreen.class.getName(), suivant(login));
    }

    // ---- InscriptionScreen ----

    @Test
    public void inscriptionAvecUnParrainEcritLUtilisateurEtAttendLaValidation() {
        // Sponsor code found under Togo/Parrain/Users: the new account takes parrain and
        // parrain_name from that document and gets no venparrain.
        Map<String, Object> parrain = new HashMap<>();
        parrain.put("nom", "Parrain Kodjo");
        db.collection("Togo").document("Parrain").collection("Users").document("90555555").set(parrain);

        InscriptionScreen inscription = remplie("90300001", "90555555");
        // The first click sends the SMS code, hiding the form and showing the code layout.
        inscription.findViewById(R.id.cv_inscription).performClick();
        Outils.idle();
        assertEquals(View.VISIBLE, inscription.findViewById(R.id.linearLayoutCode).getVisibility());
        assertEquals(View.GONE, inscription.findViewById(R.id.linearLayoutInscription).getVisibility());

        String code = codeEnvoye("+22890300001");
        // Types a code certain to differ from the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        valider(inscription, code.equals("000000") ? "111111" : "000000");
        assertEquals("The sms verification code used to create the phone auth credential is invalid.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner goes, the code can be typed again
        assertNull(shadowOf(inscription).getNextStartedActivity());

        // The real code creates the account; the name typed as kOFFI plus Ama is stored as Koffi
        // Ama, and the payment number 99 111 111 as 99111111.
        valider(inscription, code);
        assertEquals(InscriptionValidationScreen.class.getName(), suivant(inscription));
        DocumentSnapshot doc = lire("Togo/Evendeur/Users/90300001");
        assertEquals("Koffi Ama", doc.getString("nom"));
        assertEquals("secret", doc.getString("password"));
        assertEquals("Tmoney", doc.getString("pay"));
        assertEquals("99111111", doc.getString("pay_number"));
        assertEquals("Lomé", doc.getString("ville"));
        assertEquals(Boolean.FALSE, doc.getBoolean("inscrit"));
        assertEquals(Boolean.TRUE, doc.getBoolean("active"));
        assertEquals("90555555", doc.getString("parrain"));
        assertEquals("Parrain Kodjo", doc.getString("parrain_name"));
        assertFalse(doc.contains("venparrain"));
        assertEquals("Inscription", prefs().getString("autoLogin", null));
        assertEquals(token(), lire("Togo/Token/Users/90300001").getString("token"));
    }

    @Test
    public void inscriptionParrainneeParUnEvendeurAutorise() {
        // The sponsor is an Evendeur with parrainage true: its number goes into venparrain, while
        // parrain and parrain_name are carried over from the sponsor's own fields, 90111111 and
        // Parrain Kodjo as the assertions show.
        Map<String, Object> sponsor = Outils.agent("90666666");
        sponsor.put("parrainage", true);
        Outils.enregistrer(sponsor);

        InscriptionScreen inscription = remplie("90300002", "90666666");
        inscription.findViewById(R.id.cv_inscription).performClick();
        Outils.idle();
        valider(inscription, codeEnvoye("+22890300002"));

        assertEquals(InscriptionValidationScreen.class.getName(), suivant(inscription));
        DocumentSnapshot doc = lire("Togo/Evendeur/Users/90300002");
        assertEquals("90666666", doc.getString("venparrain"));
        assertEquals("90111111", doc.getString("parrain"));
        assertEquals("Parrain Kodjo", doc.getString("parrain_name"));
        assertEquals(Boolean.FALSE, doc.getBoolean("inscrit"));
    }

    @Test
    public void inscriptionRefuseLesChampsEtCodesFautifs() {
        InscriptionScreen ins = Outils.lancer(InscriptionScreen.class, new Intent());
        // The payment-mode picker refuses to open before a country is chosen.
        ins.findViewById(R.id.cv_mode_select).performClick();
        assertEquals("Veuillez d'abord sélectionner votre pays...", ShadowToast.getTextOfLatestToast());

        // Each row names the field filled in this pass and the toast expected after clicking;
        // inputs accumulate, so the toast names the first field still empty, ending with the
        // password mismatch.
        String[][] etapes = {
                {"", "Veuillez selectionner votre pays..."},
                {"pays", "Veuillez renseigner votre numéro de téléphone..."},
                {"et_number", "Veuillez renseigner votre code parrain..."},
                {"et_code", "Veuillez renseigner votre nom..."},
                {"et_nom", "Veuillez renseigner votre prénom..."},
                {"et_prenom", "Veuillez selectionner votre mode de payement..."},
                {"mode", "Veuillez renseigner votre ville..."},
                {"et_ville", "Veuillez renseigner votre profession..."},
                {"et_profession", "Veuillez renseigner votre numéro de payement..."},
                {"et_payement_number", "Veuillez renseigner votre mot de passe..."},
                {"et_password", "Veuillez retaper votre mot de passe..."},
                {"et_password_retype", "Les mots de passe ne correspond pas..."}};
        for (String[] etape : etapes) {
            if (etape[0].equals("pays")) {
                pays(ins, R.id.cv_burkina);
            } else if (etape[0].equals("mode")) {
                mode(ins, R.id.cv_payement1);
                assertEquals("Orange Money", texte(ins, R.id.tv_mode_select));
            } else if (!etape[0].isEmpty()) {
                // Resolves the row's id name to its R.id value; every field gets x1 except the
                // retype, which gets autre so it differs from the password.
                saisir(ins, ins.getResources().getIdentifier(etape[0], "id", ins.getPackageName()),
                        etape[0].equals("et_password_retype") ? "autre" : "x1");
            }
            ins.findViewById(R.id.cv_inscription).performClick();
            assertEquals(etape[1], ShadowToast.getTextOfLatestToast());
        }
        // Switching to Cameroun sets the prefix to +237 and resets the chosen mode to its
        // placeholder text.
        pays(ins, R.id.cv_cameroun);
        assertEquals("+237", texte(ins, R.id.tv_index));
        assertEquals("Mode de payement", texte(ins, R.id.tv_mode_select));

        // Store-backed refusals, each leaving the form visible: a number already registered, a
        // sponsor whose account lacks parrainage, an unknown code, and a malformed number.
        Outils.enregistrer(Outils.agent("90300003"));
        Map<String, Object> nonAutorise = Outils.agent("90300004");
        Outils.enregistrer(nonAutorise);
        assertEquals("Ce numéro de téléphone existe déja", inscrire("90300003", "90300004"));
        assertEquals("Cet evendeur n'est pas encore autoriser à vous parrainner...", inscrire("90300005", "90300004"));
        assertEquals("Code de parrainage incorrect...", inscrire("90300005", "90399999"));
        // An empty Parrain document makes 90555556 a known code, so the refusal of 123 comes from
        // the number.
        db.collection("Togo").document("Parrain").collection("Users").document("90555556").set(new HashMap<>());
        assertEquals("Numéro incorrect", inscrire("123", "90555556"));
    }

    // ---- InscriptionValidationScreen ----

    @Test
    public void validationAfficheLeCompteAttendPuisOuvreMainMenu() {
        // An account pending validation, with parrainage true; online_data gets only the keys
        // listed below plus autoLogin.
        Map<String, Object> user = Outils.agent("90400001");
        user.put("inscrit", false);
        user.put("parrainage", true);
        Outils.enregistrer(user);
        // online_data as InscriptionScreen leaves it
        SharedPreferences.Editor inscrit = prefs().edit().clear();
        for (String cle : new String[]{"pays", "nom", "role", "password", "phone"}) inscrit.putString(cle, (String) user.get(cle));
        inscrit.putString("autoLogin", "Inscription").commit();

        InscriptionValidationScreen ecran = Outils.lancer(InscriptionValidationScreen.class, new Intent());
        // Name and number are shown on two lines, a pending toast appears, and nothing is started
        // while inscrit is false.
        assertEquals("Koffi Ama\n90400001", texte(ecran, R.id.tv_text));
        assertEquals("Inscription en attente...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ecran).getNextStartedActivity());

        // The chat card opens MainChat with the validation service as the contact.
        ecran.findViewById(R.id.cv_chat).performClick();
        Intent chat = shadowOf(ecran).getNextStartedActivity();
        assertEquals(MainChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("Service Validation", chat.getStringExtra("nom"));
        assertEquals("90000001", chat.getStringExtra("phone"));

        // Once inscrit is true, a new launch goes straight to MainMenu.
        user.put("inscrit", true);
        Outils.enregistrer(user);
        ecran = Outils.lancer(InscriptionValidationScreen.class, new Intent());
        assertEquals(MainMenu.class.getName(), suivant(ecran));
        // the account is saved before MainMenu reads it
        StringBuilder compte = new StringBuilder();
        // Joins the copied account fields with a bar; a key left unsaved would show as null, e.g.
        // 90111111|null|..., pointing at the missing field.
        for (String cle : new String[]{"parrain", "parrain_name", "venparrain", "pay", "pay_number", "room"}) {
            compte.append(prefs().getString(cle, null)).append('|');
        }
        assertEquals("90111111|Parrain Kodjo|90111111|Flooz|99000000|room1|", compte.toString());
        assertTrue(prefs().getBoolean("parrainage", false));
    }

    /**
     * An account from CoteDivoire gets the same validation contact 90000001; the exit card clears
     * the phone key and the static session and finishes the screen.
     */
    @Test
    public void validationChatDuPaysEtSortieEffaceLaSession() {
        Map<String, Object> user = Outils.agent("90400002");
        user.put("pays", "CoteDivoire");
        Outils.connecter(user);
        InscriptionValidationScreen ecran = Outils.lancer(InscriptionValidationScreen.class, new Intent());
        assertEquals("Inscription en attente...", ShadowToast.getTextOfLatestToast());
        ecran.findViewById(R.id.cv_chat).performClick();
        assertEquals("90000001", shadowOf(ecran).getNextStartedActivity().getStringExtra("phone"));

        ecran.findViewById(R.id.cv_exit).performClick();
        assertNull(prefs().getString("phone", null));
        assertNull(Prevalent.onlineUsers);
        assertTrue(ecran.isFinishing());
    }

    // ---- LockActivity ----

    @Test
    public void lockContacteParWhatsappSinonToastEtSortieEffaceLaSession() throws Exception {
        // With no WhatsApp activity known to the package manager, the contact card only shows a
        // toast.
        Outils.connecter(Outils.agent("90500001"));
        LockActivity lock = Outils.lancer(LockActivity.class, new Intent());
        lock.findViewById(R.id.cv_contact).performClick();
        assertEquals("Veuillez dabord vous assurer que Whatsapp est installer sur votre téléphone",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lock).getNextStartedActivity());

        // Registers a WhatsApp activity accepting VIEW on https links; after that the same click
        // starts a VIEW intent for package com.whatsapp on api.whatsapp.com and finishes
        // LockActivity.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filtre = new IntentFilter(Intent.ACTION_VIEW);
        filtre.addCategory(Intent.CATEGORY_DEFAULT);
        filtre.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filtre);
        lock.findViewById(R.id.cv_contact).performClick();
        Intent vue = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vue.getAction());
        assertEquals("com.whatsapp", vue.getPackage());
        assertTrue(vue.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
        assertTrue(lock.isFinishing());

        // A fresh LockActivity is used for the exit card because the first one is finishing.
        lock = Outils.lancer(LockActivity.class, new Intent());
        lock.findViewById(R.id.cv_exit).performClick();
        assertNull(prefs().getString("phone", null));
        assertTrue(lock.isFinishing());
    }

    // ---- UpdateScreen ----

    @Test
    public void updateAfficheLaVersionEtOuvreLeStore() {
        // The version extra is put into the text, and the update card opens the Play Store market
        // URI for this package.
        UpdateScreen update = Outils.lancer(UpdateScreen.class, new Intent().putExtra("version", "1.6"));
        assertEquals("Installez la version 1.6", texte(update, R.id.tv_text2));
        update.findViewById(R.id.cv_update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixreto.evendeur", store.getDataString());

        // Without the version extra, a generic two-line text is shown.
        update = Outils.lancer(UpdateScreen.class, new Intent());
        assertEquals("Installez la nouvelle version\ndisponible sur le PlayStore", texte(update, R.id.tv_text2));
    }

    // ---- InternetScreen ----

    @Test
    public void internetSansReseauPuisSansInternet() throws Exception {
        Outils.connecter(Outils.agent("90600001"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: retrying toasts, keeps the explanation visible and hides the spinner.
        shadowOf(cm).setActiveNetworkInfo(null);
        InternetScreen ecran = Outils.lancer(InternetScreen.class, new Intent());
        ecran.findViewById(R.id.cv_reessayer).performClick();
        assertEquals("Veuillez activer votre connection...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.tv_text).getVisibility());
        assertEquals(View.GONE, ecran.findViewById(R.id.progressBar).getVisibility());

        // With a network, the app pings via /system/bin/ping, which this host does not have.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ecran.findViewById(R.id.cv_reessayer).performClick();
        // The click does not wait for the ping: the spinner turns while a worker thread pings.
        assertEquals("Veuillez activer votre connection...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.progressBar).getVisibility());
        // Waits for the worker: at most 100 passes of a 50 ms sleep followed by Outils.idle,
        // stopping once the latest toast no longer starts with Veuillez.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast().startsWith("Veuillez"); i++) {
            Thread.sleep(50);
            Outils.idle();
        }
        // The ping fails, so the no-internet toast replaces the earlier one and no screen is
        // started.
        assertEquals("Vous n'avez pas de connection internet...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ecran).getNextStartedActivity());
    }

    // ---- FirstOpenScreen, InscriptionScreenCode ----

    @Test
    public void premierEcranEtEcranCodeMontrentLeurLayout() {
        // These two screens are checked only through one text each from their layout.
        assertTrue(Outils.textes(Outils.lancer(FirstOpenScreen.class, new Intent())).contains("Bienvenue sur eVendeur"));
        assertTrue(Outils.textes(Outils.lancer(InscriptionScreenCode.class, new Intent()))
                .contains("Un code de vérification vous a été envoyé par SMS."));
    }

    // ---- helpers ----

    private Intent splash() throws InterruptedException {
        // Launches SplashScreen and returns the intent it starts, waiting at most 5000; the extra
        // Outils.idle runs before callers read prefs or the store.
        Activity splash = Outils.lancer(SplashScreen.class, new Intent());
        Intent suivant = Outils.attendreEcran(splash, 5000);
        Outils.idle();
        return suivant;
    }

    /**
     * Saves the session as Outils.connecter does, then back-dates connect so the splash takes its
     * reload path instead of going straight to MainMenu.
     */
    private void connecteHier(Map<String, Object> user) {
        Outils.connecter(user);
        prefs().edit().putString("connect", Ixreto.date.getYerterday()).commit();
    }

    /**
     * Writes Version/Info with users set to the given number; in these tests 17 lets the screens
     * continue and 18 sends them to UpdateScreen.
     */
    private void version(long users) {
        Map<String, Object> info = new HashMap<>();
        info.put("users", users);
        db.collection("Version").document("Info").set(info);
        Outils.idle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("online_data", Context.MODE_PRIVATE);
    }

    /**
     * Reads a document from a four-part path collection/document/collection/document, e.g.
     * Togo/Token/Users/90100001 becomes Togo, Token, Users, 90100001; getResult throws if the task
     * is still unfinished after idle.
     */
    private DocumentSnapshot lire(String chemin) {
        String[] p = chemin.split("/");
        Task<DocumentSnapshot> t = db.collection(p[0]).document(p[1]).collection(p[2]).document(p[3]).get();
        Outils.idle();
        return t.getResult();
    }

    /**
     * This device's Firebase instance ID token, the value the screens are expected to store under
     * Togo/Token/Users.
     */
    private String token() {
        Task<InstanceIdResult> t = FirebaseInstanceId.getInstance().getInstanceId();
        Outils.idle();
        return t.getResult().getToken();
    }

    /**
     * Pops the next started intent and returns its class name, or null when none was started, so
     * assertEquals reports the mismatch instead of failing on a null intent.
     */
    private static String suivant(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String texte(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events or focus changes are simulated.
     */
    private static void saisir(Activity activity, int id, String texte) {
        ((EditText) activity.findViewById(id)).setText(texte);
    }

    /**
     * Grants overlay drawing and external storage writing, without which LoginScreen sends the
     * user to the overlay settings.
     */
    private void permissions() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the country picker and clicks the given card in the most recent dialog; mode below
     * does the same for the payment picker.
     */
    private static void pays(Activity activity, int carte) {
        activity.findViewById(R.id.cv_pays_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(carte).performClick();
    }

    private static void mode(Activity activity, int carte) {
        activity.findViewById(R.id.cv_mode_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(carte).performClick();
    }

    /**
     * Fills number and password, clicks connection, then idles before the caller asserts on
     * toasts, prefs or the store.
     */
    private static void connexion(LoginScreen login, String phone, String password) {
        saisir(login, R.id.et_number, phone);
        saisir(login, R.id.et_password, password);
        login.findViewById(R.id.tv_connection).performClick();
        Outils.idle();
    }

    /** InscriptionScreen for Togo, Tmoney, every field filled. */
    private static InscriptionScreen remplie(String phone, String code) {
        InscriptionScreen ins = Outils.lancer(InscriptionScreen.class, new Intent());
        pays(ins, R.id.cv_togo);
        mode(ins, R.id.cv_payement2);
        saisir(ins, R.id.et_number, phone);
        saisir(ins, R.id.et_code, code);
        saisir(ins, R.id.et_nom, "kOFFI");
        saisir(ins, R.id.et_prenom, "Ama");
        saisir(ins, R.id.et_ville, "Lomé");
        saisir(ins, R.id.et_profession, "Commerçante");
        saisir(ins, R.id.et_payement_number, "99 111 111");
        saisir(ins, R.id.et_email, "ama@exemple.tg");
        saisir(ins, R.id.et_password, "secret");
        saisir(ins, R.id.et_password_retype, "secret");
        return ins;
    }

    /**
     * Fills a valid form, clicks once and returns the toast; the visible form confirms the refusal
     * came before the SMS code step.
     */
    private static String inscrire(String phone, String code) {
        InscriptionScreen ins = remplie(phone, code);
        ins.findViewById(R.id.cv_inscription).performClick();
        Outils.idle();
        assertEquals(View.VISIBLE, ins.findViewById(R.id.linearLayoutInscription).getVisibility());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Takes the last PhoneAuthProvider log line, checks it names the full number such as
     * +22890300001, and returns its last six characters, so a line ending in 123456 gives 123456.
     */
    private static String codeEnvoye(String numero) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String message = logs.get(logs.size() - 1).msg;
        assertTrue(message.startsWith("Code de vérification pour " + numero + ": "));
        return message.substring(message.length() - 6);
    }

    /**
     * Types the code into the verification field and clicks valider, then idles before the caller
     * checks the outcome.
     */
    private static void valider(InscriptionScreen ins, String code) {
        saisir(ins, R.id.et_codeVerification, code);
        ins.findViewById(R.id.cv_valider).performClick();
        Outils.idle();
    }
}
