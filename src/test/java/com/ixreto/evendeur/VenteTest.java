/*
 * Robolectric tests of the agent's sales screen, after-sales claims and their chat, account
 * editing, challenge and sponsored agents. Before each test the store's local data is cleared, and
 * one agent, MOI, is stored and logged into online_data. Each test seeds documents under Togo
 * paths through small writers that all go through ecrire, launches a screen, and reads it back
 * through texte, lignes and Outils.textes, or reads the store back through compte and requete.
 * Several tests compare Outils.ecoutes before and after destroy, to check that a screen removes
 * the snapshot listeners it registered. The helpers run the main looper after acting, so each step
 * is write, idle, then assert.
 */
package com.ixreto.evendeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.adapter.MessageAdapter;
import com.ixreto.evendeur.model.Sav;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Sales, after-sales claims and their chat, account, challenge and sponsored agents. */
@RunWith(RobolectricTestRunner.class)
public class VenteTest {

    /**
     * The logged-in agent's phone. It is both its document id under Users and the evendeur_number
     * stamped on its own sales and claims.
     */
    private static final String MOI = "91000001";
    private FirebaseFirestore db;

    @Before
    public void preparer() {
        db = FirebaseFirestore.getInstance();
        // Clears locally persisted documents so data from earlier tests does not show. The idle
        // lets the returned task complete before the new writes.
        db.clearPersistence();
        Outils.idle();
        // Clears the static user so a value set in an earlier test of the same run does not carry
        // over.
        Prevalent.onlineUsers = null;
        Map<String, Object> agent = Outils.agent(MOI);
        Outils.enregistrer(agent);
        Outils.connecter(agent);
    }

    // ---- MainVente ----

    @Test
    public void venteDuJourPuisReclamationEnvoyeeOuvreMainSav() {
        // Two sales dated today, one of them by another agent. Only the own sale is listed. Its
        // total of 1000 is quantity 2 times commission 500.
        vente("v1", MOI, aujourdhui(), "Savon", 2, 5000, 500);
        vente("v2", "92000002", aujourdhui(), "Parfum d'un autre", 1, 9000, 900);
        Activity ecran = Outils.lancer(MainVente.class, new Intent());
        String textes = Outils.textes(ecran);
        assertTrue(textes, textes.contains("(2) Savon"));
        assertFalse(textes.contains("Parfum d'un autre"));
        assertEquals(total(1000), texte(ecran, R.id.tv_total));

        Dialog detail = detail(ecran);
        // Every line of the detail dialog comes from the seeded sale fields.
        assertEquals("Client: Client v1\n\nProduit: Savon\n\nPrix unitaire: 5000 Fcfa\n\nQuantité vendu: 2"
                + "\n\nVotre commission: 500 Fcfa", ((TextView) detail.findViewById(R.id.tv_detail)).getText().toString());
        // Opening the claim form closes the detail dialog.
        Dialog sav = formulaireSav(detail);
        assertFalse(detail.isShowing());
        // With an empty message, the form shows a toast, closes, and writes nothing.
        sav.findViewById(R.id.cv_envoyer).performClick();
        Outils.idle();
        assertEquals("Veuillez renseigner votre problème...", ShadowToast.getTextOfLatestToast());
        assertFalse(sav.isShowing());
        assertTrue(requete(reclamations().get()).isEmpty());

        // A fresh detail dialog is needed, because the earlier one closed.
        sav = formulaireSav(detail(ecran));
        ((EditText) sav.findViewById(R.id.et_message)).setText("Le savon est arrivé cassé");
        sav.findViewById(R.id.cv_envoyer).performClick();
        Outils.idle();
        List<DocumentSnapshot> docs = requete(reclamations().get());
        assertEquals(1, docs.size());
        Map<String, Object> r = docs.get(0).getData();
        // timestamp and id vary from run to run, so they are removed and checked apart. id must
        // equal the document's own id.
        assertNotNull(r.remove("timestamp"));
        assertEquals(docs.get(0).getId(), r.remove("id"));
        // Key/value pairs. The sale's nom is stored as produit. quantite comes back as 2L because
        // the store returns integers as Long.
        Object[] attendu = {"produit", "Savon", "image", "img-v1", "quantite", 2L, "client", "Client v1",
                "client_number", "97000001", "date_livrer", aujourdhui(), "date", aujourdhui(), "message",
                "Le savon est arrivé cassé", "parrain_name", "Parrain Kodjo", "livreur", "Livreur Yao",
                "evendeur_number", MOI, "visible", true};
        for (int i = 0; i < attendu.length; i += 2) {
            assertEquals((String) attendu[i], attendu[i + 1], r.remove(attendu[i]));
        }
        // Once every expected key is removed, anything left is an unexpected field, and the
        // message shows it.
        assertTrue(r.toString(), r.isEmpty());
        assertEquals("Reclamation envoyée...", ShadowToast.getTextOfLatestToast());
        // After a claim is sent, the screen opens MainSav and finishes itself.
        assertEquals(MainSav.class.getName(), shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void periodesDuSpinner() throws Exception {
        // Sales are dated today, yesterday, the week's Monday, the month's first day, the day
        // before that first day, and the day before Monday. Their commissions are 100 to 600, so
        // each total shows exactly which sales were counted.
        String lundi = Ixreto.date.getCurrentWeek();
        String premier = Ixreto.date.getCurrentMonth();
        String[][] jeu = {{"Vente du jour", aujourdhui()}, {"Vente d'hier", Ixreto.date.getYerterday()},
                {"Vente du lundi", lundi}, {"Vente du premier", premier},
                {"Vente du mois passé", decale(premier, -1)}, {"Vente d'avant lundi", decale(lundi, -1)}};
        for (int i = 0; i < jeu.length; i++) {
            vente("p" + i, MOI, jeu[i][1], jeu[i][0], 1, 1000, 100 * (i + 1));
        }
        // Another agent's sale, dated today, must appear in no period.
        vente("autre", "92000002", aujourdhui(), "Vente d'un autre", 1, 1000, 50);
        Activity ecran = Outils.lancer(MainVente.class, new Intent());
        Spinner spinner = ecran.findViewById(R.id.spinner);
        // The ranges of spinner positions 0 to 3: today, yesterday, Monday to today, and first of
        // month to today.
        String[] debuts = {aujourdhui(), Ixreto.date.getYerterday(), lundi, premier};
        String[] fins = {aujourdhui(), Ixreto.date.getYerterday(), aujourdhui(), aujourdhui()};
        for (int p = 0; p < 4; p++) {
            // Position 0 is the initial selection, so the first pass checks the screen as it
            // opened.
            if (p > 0) {
                spinner.setSelection(p);
                Outils.idle();
            }
            String textes = ventes(ecran);
            int total = 0;
            for (int i = 0; i < jeu.length; i++) {
                // yyyy-MM-dd strings compare lexically in date order, so the expected set is
                // computed rather than fixed. For example, on Wednesday the 10th, position 2
                // covers the 8th to the 10th: today 100 + yesterday 200 + Monday 300 = 600.
                boolean dedans = jeu[i][1].compareTo(debuts[p]) >= 0 && jeu[i][1].compareTo(fins[p]) <= 0;
                assertEquals(spinner.getSelectedItem() + ": " + jeu[i][0], dedans, textes.contains(jeu[i][0]));
                total += dedans ? 100 * (i + 1) : 0;
            }
            assertFalse(textes.contains("Vente d'un autre"));
            assertEquals(total(total), texte(ecran, R.id.tv_total));
        }
    }

    @Test
    public void leTotalCompteToutesLesVentesMemeHorsEcran() {
        // 15 sales today, each with commission 100. The adapter must hold all 15, and the total
        // must be 1500, whether or not the rows fit on screen.
        for (int i = 0; i < 15; i++) {
            vente("n" + i, MOI, aujourdhui(), "Article " + i, 1, 1000, 100);
        }
        Activity ecran = Outils.lancer(MainVente.class, new Intent());
        assertEquals(15, liste(ecran, R.id.recycler_vente).getAdapter().getItemCount());
        assertEquals(total(1500), texte(ecran, R.id.tv_total));
    }

    @Test
    public void datesChoisiesAuxSelecteurs() {
        // A and C fall in March; B, E and F fall in November; X belongs to another agent.
        vente("a", MOI, "2025-03-05", "Vente A", 1, 1000, 100);
        vente("c", MOI, "2025-03-15", "Vente C", 1, 1000, 200);
        vente("b", MOI, "2025-11-05", "Vente B", 1, 1000, 300);
        vente("e", MOI, "2025-11-20", "Vente E", 1, 1000, 400);
        vente("f", MOI, "2025-11-21", "Vente F", 1, 1000, 500);
        vente("x", "92000002", "2025-06-01", "Vente X", 1, 1000, 600);

        Activity ecran = Outils.lancer(MainVente.class, new Intent());
        // Searching with no date picked gives only a toast.
        rechercher(ecran);
        assertEquals("Veuillez sélectionner au moins une date", ShadowToast.getTextOfLatestToast());

        // The month is zero-based, as in DatePicker: 2 is March and 10 is November. With only a
        // start date, the search returns that single day: A, but not C on the 15th.
        choisirDate(ecran, R.id.cv_startDate, 2025, 2, 5);
        assertEquals("5 Mars 2025", texte(ecran, R.id.tv_startDate));
        rechercher(ecran);
        assertEquals("Vente A", ventes(ecran));
        assertEquals(total(100), texte(ecran, R.id.tv_total));

        ecran = Outils.lancer(MainVente.class, new Intent());
        // With only an end date, the search likewise returns that single day: B.
        choisirDate(ecran, R.id.cv_endDate, 2025, 10, 5);
        assertEquals("5 Novembre 2025", texte(ecran, R.id.tv_endDate));
        rechercher(ecran);
        assertEquals("Vente B", ventes(ecran));

        // Both dates give an inclusive range from 15 March to 20 November. That keeps C, B and E,
        // drops A and F, and leaves out X as another agent's sale, for a total of 200 + 300 + 400
        // = 900.
        choisirDate(ecran, R.id.cv_startDate, 2025, 2, 15);
        choisirDate(ecran, R.id.cv_endDate, 2025, 10, 20);
        rechercher(ecran);
        assertEquals("Vente C, Vente B, Vente E", ventes(ecran));
        assertEquals(total(900), texte(ecran, R.id.tv_total));

        // A range without sales empties the list and the total, and the search stays usable.
        choisirDate(ecran, R.id.cv_startDate, 2024, 0, 1);
        choisirDate(ecran, R.id.cv_endDate, 2024, 0, 31);
        rechercher(ecran);
        assertEquals("", ventes(ecran));
        assertEquals(total(0), texte(ecran, R.id.tv_total));
        assertEquals(View.VISIBLE, ecran.findViewById(R.id.cv_search).getVisibility());
        assertEquals(View.GONE, ecran.findViewById(R.id.progress_bar_bottom).getVisibility());
    }

    @Test
    public void periodesEtRecherchesGardentUneEcoute() throws Exception {
        // Spinner changes and a search must leave exactly one listener more than the baseline.
        // Each new query replaces the last listener rather than adding one, and destroy returns
        // the count to the baseline.
        int avant = Outils.ecoutes();
        ActivityController<MainVente> c = Robolectric.buildActivity(MainVente.class).setup();
        Outils.idle();
        for (int p = 1; p < 4; p++) {
            ((Spinner) c.get().findViewById(R.id.spinner)).setSelection(p);
            Outils.idle();
        }
        choisirDate(c.get(), R.id.cv_startDate, 2025, 2, 5);
        rechercher(c.get());
        assertEquals(avant + 1, Outils.ecoutes());
        c.pause().stop().destroy();
        Outils.idle();
        assertEquals(avant, Outils.ecoutes());
    }

    // ---- MainSav, MainSavMessage ----

    @Test
    public void savSansReclamationPuisFermeture() throws Exception {
        // With no claims, the progress bar is hidden, and destroying the screen releases its
        // listener.
        int avant = Outils.ecoutes();
        ActivityController<MainSav> c = Robolectric.buildActivity(MainSav.class).setup();
        Outils.idle();
        assertEquals(View.GONE, c.get().findViewById(R.id.progressBar).getVisibility());
        c.pause().stop().destroy();
        Outils.idle();
        assertEquals(avant, Outils.ecoutes());
    }

    @Test
    public void reclamationsVisiblesDeLAgentOuvrentLeurConversation() {
        // s1 is own and visible, s2 is own but hidden, and s3 belongs to another agent, so only s1
        // is listed. Its date of today shows as "Aujourd'hui".
        reclamation("s1", MOI, "Ama", true);
        reclamation("s2", MOI, "Cachée", false);
        reclamation("s3", "92000002", "Autre agent", true);
        Activity ecran = Outils.lancer(MainSav.class, new Intent());
        String textes = Outils.textes(ecran);
        assertTrue(textes, textes.contains("Client: Ama") && textes.contains("Produit: Produit s1")
                && textes.contains("Message: Message s1") && textes.contains("Envoyée: Aujourd'hui"));
        assertFalse(textes.contains("Cachée") || textes.contains("Autre agent"));
        assertEquals(1, liste(ecran, R.id.recycler_commande).getAdapter().getItemCount());

        // A tap starts MainSavMessage with the claim serialized under "sav", carrying its id and
        // product.
        liste(ecran, R.id.recycler_commande).getChildAt(0).findViewById(R.id.llay_click).performClick();
        Intent suivant = shadowOf(ecran).getNextStartedActivity();
        assertEquals(MainSavMessage.class.getName(), suivant.getComponent().getClassName());
        Sav sav = (Sav) suivant.getSerializableExtra("sav");
        assertEquals("s1 Produit s1", sav.getId() + " " + sav.getProduit());

        // The chat screen, opened with that same intent, shows the claim's product and client.
        Activity chat = Outils.lancer(MainSavMessage.class, suivant);
        assertEquals("Produit: Produit s1 Client: Ama", texte(chat, R.id.tv_produit) + " " + texte(chat, R.id.tv_clientNom));
    }

    @Test
    public void messagesDeLaReclamationDansLOrdreEnDirectEtEnvoi() throws Exception {
        // Only id s9 and the agent's number are set. The id selects the messagesRef path.
        Sav sav = new Sav();
        sav.setId("s9");
        sav.setEvendeur_number(MOI);
        long t = System.currentTimeMillis() - 60000;
        // m2 is written before m1 but with a later timestamp, so the expected order shows sorting
        // by timestamp rather than by write order.
        message("m2", "90000001", "Deuxième", new Date(t + 1000));
        message("m1", MOI, "Premier", new Date(t));
        // Opened from MainSav, after MainMenu has loaded the user.
        Fonctions.initialiseUsersData(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainSavMessage.class).putExtra("sav", sav);
        // Baseline taken before the chat registers its listener.
        int ecoutes = Outils.ecoutes();
        var controleur = org.robolectric.Robolectric.buildActivity(MainSavMessage.class, intent).setup();
        Activity chat = controleur.get();
        Outils.idle();
        assertEquals("Premier, Deuxième", lignes(chat, R.id.recycler_view, R.id.tv_message));

        // Written after the screen opened, it appears through the live listener without reopening
        // the screen.
        message("m3", "90000001", "Troisième", new Date(t + 2000));
        assertEquals("Premier, Deuxième, Troisième", lignes(chat, R.id.recycler_view, R.id.tv_message));

        EditText saisie = chat.findViewById(R.id.et_message);
        // Sending from an empty field gives a toast and adds nothing: the store still holds three
        // messages.
        chat.findViewById(R.id.iv_send).performClick();
        Outils.idle();
        assertEquals("Impossible d'envoyer une méssage vide...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, requete(messagesRef().get()).size());

        saisie.setText("Merci");
        chat.findViewById(R.id.iv_send).performClick();
        Outils.idle();
        // After a send, the field is cleared and the new message is appended last.
        assertEquals("", saisie.getText().toString());
        assertEquals("Premier, Deuxième, Troisième, Merci", lignes(chat, R.id.recycler_view, R.id.tv_message));
        RecyclerView.Adapter<?> adapter = liste(chat, R.id.recycler_view).getAdapter();
        // The own message at row 3 takes the right-hand type; the other party's message at row 1
        // takes the left.
        assertEquals(MessageAdapter.MSG_TYPE_RIGHT, adapter.getItemViewType(3));
        assertEquals(MessageAdapter.MSG_TYPE_LEFT, adapter.getItemViewType(1));
        DocumentSnapshot envoye = requete(messagesRef().whereEqualTo("message", "Merci").get()).get(0);
        // One joined string compares the id, sender, receiver and date together. The id must equal
        // the document id.
        assertEquals(envoye.getId() + MOI + "90000001" + aujourdhui(), envoye.getString("id")
                + envoye.getString("sender") + envoye.getString("receiver") + envoye.getString("date"));
        assertNotNull(envoye.getString("heure"));
        controleur.pause().stop().destroy();
        Outils.idle();
        // Destroying the chat must remove its listener.
        assertEquals(ecoutes, Outils.ecoutes());
    }

    // ---- MainCompte ----

    @Test
    public void compteAfficheEtEnregistreSansNouveauMotDePasse() {
        Activity ecran = Outils.lancer(MainCompte.class, new Intent());
        // The stored nom is split at the space: the first word goes to et_nom and the rest to
        // et_prenom. The commission shows the stored money.
        assertEquals("Koffi Ama", texte(ecran, R.id.tv_bienvenue));
        assertEquals("Koffi", texte(ecran, R.id.et_nom));
        assertEquals("Ama", texte(ecran, R.id.et_prenom));
        assertEquals("99000000", texte(ecran, R.id.et_payNumber));
        assertEquals("Commission total: 1500000 Fcfa", texte(ecran, R.id.tv_commission));
        assertEquals("Votre code: " + MOI, texte(ecran, R.id.tv_code));

        // Leaving the new-password fields empty keeps the old password. The lowercase first name
        // is stored capitalized, and verifierCompte checks both the store and the preferences.
        enregistrer(ecran, "98000000", "kodjo", "Ama", "1234", "", "");
        verifierCompte("Kodjo Ama", "Flooz", "98000000", "1234");
        assertEquals("Enrégistrement terminée...", ShadowToast.getTextOfLatestToast());
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void compteAvecNouveauMotDePasseEtAutreModeDePaiement() {
        Activity ecran = Outils.lancer(MainCompte.class, new Intent());
        ((Spinner) ecran.findViewById(R.id.spinner_payement)).setSelection(1);
        Outils.idle();
        enregistrer(ecran, "98111111", "Koffi", "Ama", "1234", "5678", "5678");
        verifierCompte("Koffi Ama", "T-Money", "98111111", "5678");
        assertTrue(ecran.isFinishing());
    }

    @Test
    public void modesDePaiementSelonLePays() {
        // Burkina Faso offers its two modes; Cameroun none: its list opens and the agent's mode is kept.
        // An agent of Togo with no mode yet takes the first one chosen.
        String[][] cas = {{"BurkinaFaso", "2", "MobiCash"}, {"Cameroun", null, "Flooz"}, {"Togo", "1", "T-Money"}};
        for (String[] c : cas) {
            // The same phone is reused in each pass. Each country is its own top collection, and
            // connecter rewrites the preferences for that country.
            Map<String, Object> autre = Outils.agent("95000001");
            autre.put("pays", c[0]);
            // The Togo agent has no pay field, so it starts with no mode.
            if (c[0].equals("Togo")) autre.remove("pay");
            Outils.enregistrer(autre);
            Outils.connecter(autre);
            Activity ecran = Outils.lancer(MainCompte.class, new Intent());
            Spinner modes = ecran.findViewById(R.id.spinner_payement);
            // Opens the mode list. In the null case nothing is selected, so the stored mode must
            // stay as it was.
            modes.performClick();
            Outils.idle();
            if (c[1] != null) {
                modes.setSelection(Integer.parseInt(c[1]));
                Outils.idle();
            }
            enregistrer(ecran, "99000000", "Koffi", "Ama", "1234", "", "");
            // The country is the failure message, so a failing pass names its case.
            assertEquals(c[0], c[2], compte(c[0], "95000001").get("pay"));
        }
    }

    @Test
    public void compteRefuseLesChampsVidesEtLesMotsDePasseFaux() {
        Activity ecran = Outils.lancer(MainCompte.class, new Intent());
        // Each row holds six field values and the toast expected for them. A name made only of a
        // space is refused like an empty one.
        String[][] cas = {
                {"", "Koffi", "Ama", "1234", "", "", "Veuillez entrer votre numéro de payement Flooz"},
                {"98000000", " ", "Ama", "1234", "", "", "Veuillez entrer votre nom..."},
                {"98000000", "Koffi", "", "1234", "", "", "Veuillez entrer votre prenom..."},
                {"98000000", "Koffi", "Ama", "", "", "", "Entrer votre mot de passe avant d'enregistrer les modifications..."},
                {"98000000", "Koffi", "Ama", "0000", "", "", "Votre mot de passe est incorrect..."},
                {"98000000", "Koffi", "Ama", "1234", "", "5678", "Veuillez dabord remplir le champ nouveau mot de passe..."},
                {"98000000", "Koffi", "Ama", "1234", "5678", "", "Veuillez retaper votre nouveau mot de passe..."},
                {"98000000", "Koffi", "Ama", "1234", "5678", "5679", "Les deux mot de passe ne correspondent pas..."},
                {"98000000", "Koffi", "Ama", "0000", "5678", "5678", "Votre ancien mot de passe est incorrect..."}};
        for (String[] c : cas) {
            // Only the first six entries fill fields; the seventh is the expected toast.
            enregistrer(ecran, c);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            // No refused save may close the screen.
            assertFalse(c[6], ecran.isFinishing());
        }
        // After all the refusals, the store and the preferences still hold the original account.
        verifierCompte("Koffi Ama", "Flooz", "99000000", "1234");

        // The account is gone: the update fails, the dialog closes and says so.
        db.collection("Togo").document("Evendeur").collection("Users").document(MOI).delete();
        Outils.idle();
        enregistrer(ecran, "98000000", "Koffi", "Ama", "1234", "", "");
        // Updating a deleted document fails, and the error toast carries the store's message after
        // "Erreur: ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ecran.isFinishing());
    }

    // ---- MainChallenge ----

    @Test
    public void challengeDuRoleEnFcfaOuEnNombreOuAbsent() {
        // The active Evendeur challenge has no type. Its goal of 50000, its reward of 20000 and
        // the agent's 12500 of progress all show in Fcfa.
        challenge("Evendeur", true, null);
        progression(MOI, 12500L);
        Activity ecran = Outils.lancer(MainChallenge.class, new Intent());
        // The stored "2030-06-30" is shown as a long date.
        assertTrue(texte(ecran, R.id.tv_date_limite).endsWith("30 Juin 2030"));
        assertEquals(fcfa(50000) + fcfa(20000) + fcfa(12500), texte(ecran, R.id.tv_vente_fixe)
                + texte(ecran, R.id.tv_recompense) + texte(ecran, R.id.tv_vente_effectue));

        // type_evendeur set: the goal and the progress are counts, the reward stays in Fcfa.
        challenge("Evendeur", true, 1L);
        // With a type set, a progress of 7 shows as a plain count.
        progression(MOI, 7L);
        ecran = Outils.lancer(MainChallenge.class, new Intent());
        assertEquals("50000" + fcfa(20000) + "7", texte(ecran, R.id.tv_vente_fixe)
                + texte(ecran, R.id.tv_recompense) + texte(ecran, R.id.tv_vente_effectue));

        // With no progress document, the progress shows 0.
        db.collection("Togo").document("Challenge").collection("Evendeur").document(MOI).delete();
        ecran = Outils.lancer(MainChallenge.class, new Intent());
        assertEquals("0", texte(ecran, R.id.tv_vente_effectue));

        // Only the role's own challenge counts: another role's active one leaves "Pas de challenge".
        challenge("Evendeur", false, null);
        challenge("Parrain", true, null);
        ecran = Outils.lancer(MainChallenge.class, new Intent());
        assertEquals("Pas de challenge00", texte(ecran, R.id.tv_date_limite) + texte(ecran, R.id.tv_vente_fixe)
                + texte(ecran, R.id.tv_recompense));

        // With no state document for the role, only "Pas de challenge" is shown.
        db.collection("Togo").document("Challenge").collection("Etat").document("Evendeur").delete();
        ecran = Outils.lancer(MainChallenge.class, new Intent());
        assertEquals("Pas de challenge", texte(ecran, R.id.tv_date_limite));
    }

    // ---- MainEvendeur ----

    @Test
    public void agentsParrainesComptes() throws Exception {
        // Twelve agents, 93000010 to 93000021, name MOI as venparrain. The extra agent keeps its
        // default venparrain and must not be listed.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> filleul = Outils.agent("930000" + (10 + i));
            filleul.put("nom", "Filleul " + i);
            filleul.put("venparrain", MOI);
            Outils.enregistrer(filleul);
        }
        Map<String, Object> autre = Outils.agent("94000000");
        autre.put("nom", "Filleul d'un autre");
        Outils.enregistrer(autre);
        int avant = Outils.ecoutes();
        ActivityController<MainEvendeur> c = Robolectric.buildActivity(MainEvendeur.class).setup();
        Outils.idle();
        Activity ecran = c.get();
        String textes = Outils.textes(ecran);
        // Each agent's name and phone sit in consecutive text views.
        assertTrue(textes, textes.contains("Filleul 0\n93000010"));
        assertFalse(textes.contains("Filleul d'un autre"));
        assertEquals(12, liste(ecran, R.id.recycler_personel).getAdapter().getItemCount());
        // The header counts the 12 listed agents.
        assertEquals("Evendeur: 12", texte(ecran, R.id.tv_personnel));
        c.pause().stop().destroy();
        Outils.idle();
        // Destroying the screen must remove its listener.
        assertEquals(avant, Outils.ecoutes());
    }

    private void vente(String id, String phone, String date, String nom, int quantite, int prix, int cx) {
        // image and client are derived from the id, so assertions can predict them, as with
        // "img-v1" and "Client v1".
        ecrire(db.collection("Togo").document("Vente").collection("List").document(id), "id", id, "nom", nom,
                "image", "img-" + id, "client", "Client " + id, "client_number", "97000001", "date", date,
                "parrain_name", "Parrain Kodjo", "livreur", "Livreur Yao", "evendeur_number", phone,
                "quantite", quantite, "prix", prix, "cxVendeur", cx);
    }

    private void reclamation(String id, String phone, String client, boolean visible) {
        // Claims go in the same collection that reclamations() reads.
        ecrire(reclamations().document(id), "id", id, "produit", "Produit " + id, "client", client, "message", "Message " + id, "date", aujourdhui(),
                "quantite", 1, "evendeur_number", phone, "visible", visible);
    }

    private CollectionReference messagesRef() {
        // The chat for claim s9, matching the Sav id used in the message test.
        return db.collection("Togo").document("ServiceAV").collection("Chat").document("s9").collection("Message");
    }

    private void message(String id, String sender, String texte, Date quand) {
        // Every message is dated today at 10:00, so only the timestamp sets their order.
        ecrire(messagesRef().document(id), "id", id, "sender", sender, "message", texte, "date", aujourdhui(),
                "heure", "10:00", "timestamp", quand);
    }

    private void challenge(String role, boolean actif, Long type) {
        // The keys carry the _evendeur suffix for any role. A null type is dropped by ecrire, so
        // the field is then absent.
        ecrire(db.collection("Togo").document("Challenge").collection("Etat").document(role), "etat_evendeur", actif,
                "date_evendeur", "2030-06-30", "vente_evendeur", 50000, "recompense_evendeur", 20000,
                "type_evendeur", type);
    }

    private void progression(String phone, long money) {
        // Challenge progress is kept per agent phone.
        ecrire(db.collection("Togo").document("Challenge").collection("Evendeur").document(phone), "money", money);
    }

    private static void ecrire(DocumentReference ref, Object... clesValeurs) {
        Map<String, Object> doc = new HashMap<>();
        // Arguments come in key, value pairs. Null values are skipped, so the field is absent
        // rather than null. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < clesValeurs.length; i += 2) {
            if (clesValeurs[i + 1] != null) {
                doc.put((String) clesValeurs[i], clesValeurs[i + 1]);
            }
        }
        // set replaces any earlier document with the same id.
        ref.set(doc);
        Outils.idle();
    }

    /** The first sale's detail dialog. */
    private Dialog detail(Activity ecran) {
        // Row 0 is the first sale shown.
        liste(ecran, R.id.recycler_vente).getChildAt(0).findViewById(R.id.rl_click).performClick();
        Outils.idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog formulaireSav(Dialog detail) {
        // The cv_sav button in the detail dialog opens the claim form as the newest dialog.
        detail.findViewById(R.id.cv_sav).performClick();
        Outils.idle();
        return ShadowDialog.getLatestDialog();
    }

    private void choisirDate(Activity ecran, int carte, int annee, int mois, int jour) {
        ecran.findViewById(carte).performClick();
        Outils.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based. The positive button hands the date to the screen's listener.
        picker.updateDate(annee, mois, jour);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Outils.idle();
    }

    private void rechercher(Activity ecran) {
        ecran.findViewById(R.id.cv_search).performClick();
        Outils.idle();
    }

    /** The texts of a list's rows, in order, scrolling down the list as the user does. */
    private String lignes(Activity ecran, int listeId, int texteId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < liste(ecran, listeId).getAdapter().getItemCount(); i++) {
            // Scrolling first makes RecyclerView bind row i; an unbound row has no view holder and
            // would give null.
            liste(ecran, listeId).scrollToPosition(i);
            View ligne = liste(ecran, listeId).findViewHolderForAdapterPosition(i).itemView;
            sb.append(i > 0 ? ", " : "").append(((TextView) ligne.findViewById(texteId)).getText());
        }
        // Strips the "(1) " quantity prefix, so rows for single items compare by name alone.
        return sb.toString().replace("(1) ", "");
    }

    private RecyclerView liste(Activity ecran, int id) {
        // The idle applies pending adapter updates before the lookup.
        Outils.idle();
        return ecran.findViewById(id);
    }

    private static String texte(Activity ecran, int id) {
        return ((TextView) ecran.findViewById(id)).getText().toString();
    }

    /** Fills payment number, name, first name, password, new password and its copy, then saves. */
    private static void enregistrer(Activity ecran, String... champs) {
        // The order of the field ids matches the order of the values in champs.
        int[] ids = {R.id.et_payNumber, R.id.et_nom, R.id.et_prenom, R.id.et_password, R.id.et_passwordNew,
                R.id.et_passwordNewConfirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) ecran.findViewById(ids[i])).setText(champs[i]);
        }
        ecran.findViewById(R.id.tv_enregistrer).performClick();
        Outils.idle();
    }

    private void verifierCompte(String nom, String pay, String payNumber, String password) {
        // Each field is checked both in the stored document and in online_data.
        Map<String, Object> compte = compte("Togo", MOI);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("online_data", Context.MODE_PRIVATE);
        for (String[] c : new String[][]{{"nom", nom}, {"pay", pay}, {"pay_number", payNumber}, {"password", password}}) {
            assertEquals(c[0], c[1], compte.get(c[0]));
            assertEquals(c[0], c[1], prefs.getString(c[0], null));
        }
    }

    private Map<String, Object> compte(String pays, String phone) {
        Task<DocumentSnapshot> t = db.collection(pays).document("Evendeur").collection("Users").document(phone).get();
        Outils.idle();
        // The idle lets the task complete; getResult throws if it has not. getData is null for a
        // missing document.
        return t.getResult().getData();
    }

    private static List<DocumentSnapshot> requete(Task<QuerySnapshot> t) {
        Outils.idle();
        // The idle lets the query complete before its result is read.
        return t.getResult().getDocuments();
    }

    private static String aujourdhui() {
        return Ixreto.date.getCurrentDate();
    }

    private static String decale(String date, int jours) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Noon is used before shifting, so a day of 23 or 25 hours still lands on the intended
        // date. For example, "2025-03-01" with -1 gives noon on 28 February, which formats as
        // "2025-02-28".
        return f.format(new Date(f.parse(date).getTime() + 12 * 3600000L + jours * 86400000L));
    }

    private static String total(long n) {
        return "Commission total: " + fcfa(n);
    }

    private String ventes(Activity ecran) {
        // The product names of the sales list, in row order.
        return lignes(ecran, R.id.recycler_vente, R.id.tv_nomProduit);
    }

    private CollectionReference reclamations() {
        return db.collection("Togo").document("ServiceAV").collection("List");
    }

    private static String fcfa(long n) {
        // Grouping follows the default locale. The space flag adds a leading space before
        // non-negative numbers: in a US locale, 12500 gives " 12,500 Fcfa".
        return String.format(Locale.getDefault(), "%, d", n) + " Fcfa";
    }
}
