/*
 * Runs the menu, catalogue, cart and order screens under Robolectric with Firestore, and checks
 * what they show, which screen they start and what they write. Each test seeds documents through
 * collection() or produit() and launches a screen. It then advances the main looper with
 * laisserPasser, or polls with attendre for work on real threads, and reads views, toasts and
 * started intents. Screens are compared through the string suivant builds from the next started
 * intent. Several tests compare Outils.ecoutes() before and after a screen's life, so what a
 * screen starts listening to is released when it is destroyed. preparer resets the static cart and
 * user in Prevalent.
 */
package com.ixreto.evendeur;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.Client;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.*;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.*;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Home screen, catalogue, cart and orders. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Phone of the signed-in agent. It is also the document id under its notifications and token,
     * and the number placed in shared links.
     */
    private static final String MOI = "90222222";
    /**
     * Toast expected when an agent without the sponsoring right taps an entry that would open the
     * sponsoring screen; that tap starts nothing.
     */
    private static final String PAS_PARRAIN = "Vous n'etes pas encore autoriser à parrainer des evendeurs...";
    /**
     * The cart's minimum-quantity toast, written with Unicode escapes for its accented letters.
     */
    private static final String QUANTITE = "La quantite ne peut \u00e8tre inf\u00e9rieur \u00e0 1";
    /**
     * The agent of the current test; tests change its fields, then register and sign in again to
     * try another role or country.
     */
    private Map<String, Object> user;

    @Before
    public void preparer() {
        FirebaseFirestore.getInstance().clearPersistence();
        // Static fields keep their values between tests in the same JVM, so the cart and the user
        // are cleared before each test.
        Prevalent.mPanier = null;
        Prevalent.onlineUsers = null;
        // The agent is registered and signed in through Outils before any screen starts.
        user = Outils.agent(MOI);
        Outils.enregistrer(user);
        Outils.connecter(user);
        // Robolectric does not create the manifest's providers; Picasso.get() needs this one.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixreto.evendeur.com.squareup.picasso");
    }

    @Test
    public void menuTiroirBadgeEtDerniereConnexion() {
        // A saved day older than today: the menu then writes today's date to both the user
        // document and the preferences, and shows "Connection...".
        preferences().edit().putString("online", "2020-01-01").commit();
        MainMenu menu = lancer(MainMenu.class);
        assertEquals(Ixreto.date.getCurrentDate(), docs("Togo/Evendeur/Users").get(0).getString("online"));
        assertEquals(Ixreto.date.getCurrentDate(), preferences().getString("online", null));
        assertEquals("Connection...", toast());
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // Parallel arrays. The null for nav_evendeur means nothing is started, because this agent
        // may not sponsor; the toast checked after the loop comes from that tap.
        int[] items = {R.id.nav_vente, R.id.nav_evendeur, R.id.nav_sav, R.id.nav_message};
        String[] ecrans = {"MainVente", null, "MainSav", "MainChatRoom"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(ecrans[i], suivant(menu));
        }
        assertEquals(PAS_PARRAIN, toast());

        // With no unread notification the badge layout is hidden. Writing one with read false
        // shows it, and setting read to true hides it again, each after the looper runs.
        assertFalse(visible(menu, R.id.rl_notification));
        CollectionReference notifs = collection("Togo/Notification/Evendeur/" + MOI + "/Notification");
        notifs.document("n1").set(map("title", "Vente", "read", false));
        Outils.idle();
        assertTrue(visible(menu, R.id.rl_notification));
        notifs.document("n1").update("read", true);
        Outils.idle();
        assertFalse(visible(menu, R.id.rl_notification));
    }

    @Test
    public void menuEtAccueilLiberentLeursEcoutesALaFermeture() throws Exception {
        // The listener count must rise once the menu and its home page are set up, and return to
        // its starting value after destroy.
        int avant = Outils.ecoutes();
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class, new Intent()).setup();
        Outils.idle();
        assertTrue(Outils.ecoutes() > avant);
        menu.pause().stop().destroy();
        Outils.idle();
        assertEquals(avant, Outils.ecoutes());
    }

    @Test
    public void menuOptionsCompteCommissionDeconnexion() {
        MainMenu menu = lancer(MainMenu.class);
        shadowOf(menu).clickMenuItem(R.id.option_compte);
        assertEquals("MainCompte", suivant(menu));

        shadowOf(menu).clickMenuItem(R.id.option_commission);
        Outils.idle();
        // The commission dialog is the latest dialog shown; its amount text is read, and the
        // dialog is then closed with its own button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // moneyFormat's French grouping: U+202F in this locale data.
        assertEquals("1\u202F500\u202F000 Fcfa", texte(dialog, R.id.tv_commission));
        clic(dialog, R.id.tv_fermer);
        assertFalse(dialog.isShowing());

        // A token document for the agent, so the test can check that logout removes its token
        // field while the document itself remains.
        collection("Togo/Token/Users").document(MOI).set(map("token", "jeton-agent"));
        shadowOf(menu).clickMenuItem(R.id.option_deconnecter);
        Outils.idle();
        assertFalse(docs("Togo/Token/Users").get(0).contains("token"));
        assertEquals("ChooseScreen", suivant(menu));
        assertTrue(menu.isFinishing());
        // After logout the chooser screen is started, the menu finishes and the saved preferences
        // are emptied.
        assertTrue(preferences().getAll().isEmpty());
    }

    @Test
    public void menuReglesPaysParrainageJourDeConnexion() {
        // Another country and the sponsoring right, saved and signed in again before the menu
        // starts.
        user.put("pays", "CoteDivoire");
        user.put("parrainage", true);
        Outils.enregistrer(user);
        Outils.connecter(user);
        preferences().edit().putString("online", Ixreto.date.getCurrentDate()).commit();
        MainMenu menu = lancer(MainMenu.class);
        ImageView pays = menu.findViewById(R.id.pays_icon);
        // The flag drawable follows the country, checked by the resource id it was created from.
        assertEquals(R.drawable.ic_pays_cote_ivoire, shadowOf(pays.getDrawable()).getCreatedFromResId());
        // Saved day is today: nothing written.
        assertFalse(docs("CoteDivoire/Evendeur/Users").get(0).contains("online"));
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_evendeur, 0);
        assertEquals("MainEvendeur", suivant(menu));
    }

    @Test
    public void accueilSliderEtGrillesDeProduits() throws Exception {
        Map<String, Object> slides = new HashMap<>();
        // Five slide URLs in one document, under keys slider1 to slider5.
        for (int i = 1; i <= 5; i++) slides.put("slider" + i, "file:///s" + i + ".jpg");
        collection("Togo/Produit/Slider").document("Image").set(slides);
        // position = timestamp = i, commission i*100; 7 and 14 are hidden.
        for (int i = 1; i <= 14; i++) produit("p" + (char) ('a' + i), "Produit " + i, i * 1000, i % 7 != 0, i);
        // The products seeded above have ids 'b' to 'o' ('a' + i) and prices 1000 to 14000.
        MainMenu menu = lancer(MainMenu.class);
        // Gives the first loads 300 ms of looper time; after 5000 ms more, the slider must show
        // the second image.
        laisserPasser(300);

        assertEquals("file:///s1.jpg", slideChargee(menu));
        laisserPasser(5000);
        assertEquals("file:///s2.jpg", slideChargee(menu));

        // First grid: positions 9 to 14 in ascending order, so commissions 900 to 1400.
        assertEquals(asList(900, 1000, 1100, 1200, 1300, 1400), commissions(menu.findViewById(R.id.recycler_produit)));
        // Promo grid: only visible products, highest position first, ten of them. That is 13 down
        // to 3 with the hidden 7 skipped, times 100.
        assertEquals(asList(1300, 1200, 1100, 1000, 900, 800, 600, 500, 400, 300),
                commissions(menu.findViewById(R.id.recycler_produit_promo)));
        // Tapping the first promo tile passes the product at position 13.
        assertEquals("Produit 13", produitsOuverts(menu, R.id.recycler_produit_promo).get(0));

        // A recreated view (rotation, back) lists again without the old view's listeners.
        int ecoutes = Outils.ecoutes();
        // Detaching then attaching the home fragment destroys and rebuilds its view inside the
        // same activity.
        FragmentManager fm = menu.getSupportFragmentManager();
        fm.beginTransaction().detach(fm.findFragmentById(R.id.frame_main_menu)).commitNow();
        fm.beginTransaction().attach(fm.findFragmentById(R.id.frame_main_menu)).commitNow();
        laisserPasser(100);
        assertEquals(ecoutes, Outils.ecoutes());
        // The rebuilt first grid shows its six tiles again.
        assertEquals(6, ((RecyclerView) menu.findViewById(R.id.recycler_produit)).getChildCount());
    }

    @Test
    public void accueilCategoriesEtLiens() {
        MainMenu menu = lancer(MainMenu.class);
        // Parallel arrays. Category tiles open MainCategorie with the category as an extra,
        // several links open MainProduit, and cv_evendeur starts nothing for this agent.
        int[] ids = {R.id.cv_homme, R.id.cv_sante, R.id.cv_femme, R.id.cv_accessoire, R.id.llay_commande,
                R.id.llay_cathegorie, R.id.llay_produit, R.id.llay_compte, R.id.cv_promo, R.id.cv_challenge,
                R.id.llay_chat, R.id.cv_all_produit, R.id.cv_search, R.id.cv_evendeur};
        String[] ecrans = {"MainCategorie Hommes", "MainCategorie Sport", "MainCategorie Mode Femme",
                "MainCategorie Gadgets", "MainCommande", "MainCategorie", "MainProduit", "MainCompte", "MainPromo",
                "MainChallenge", "MainChatRoom", "MainProduit", "MainProduit", null};
        for (int i = 0; i < ids.length; i++) {
            clic(menu, ids[i]);
            assertEquals(ecrans[i], suivant(menu));
        }
        assertEquals(PAS_PARRAIN, toast());
    }

    @Test
    public void categoriePreselectionneeEtSesProduits() {
        // Three categories, listed by name as Hommes, Mode Femme, Sport.
        for (String nom : asList("Hommes", "Sport", "Mode Femme")) collection("Togo/Categorie/Produit").document(nom).set(map("nom", nom));
        produit("a", "Ballon", 100, true, 1, "Sport");
        // Raquette is hidden, and Survetement belongs to both Sport and Hommes.
        produit("b", "Raquette", 100, false, 2, "Sport");
        produit("c", "Chemise", 100, true, 3, "Hommes");
        produit("d", "Survetement", 100, true, 4, "Sport", "Hommes");
        MainCategorie ecran = Outils.lancer(MainCategorie.class, new Intent().putExtra("categorie", "Sport"));
        laisserPasser(100);
        RecyclerView categories = ecran.findViewById(R.id.recycler_categorie);
        assertTrue(Outils.textes(ecran).contains("Hommes\nMode Femme\nSport\n"));
        // Row 2 is Sport, chosen by the extra and highlighted; it lists Ballon and Survetement but
        // not the hidden Raquette.
        assertTrue(visible(categories.getChildAt(2), R.id.llay_select));
        assertEquals(asList("Ballon", "Survetement"), produitsOuverts(ecran, R.id.recycler_produit));

        // Choosing row 0 (Hommes) moves the highlight there and lists Chemise and Survetement.
        clic(categories.getChildAt(0), R.id.llay_click);
        laisserPasser(100);
        assertTrue(visible(categories.getChildAt(0), R.id.llay_select));
        assertEquals(asList("Chemise", "Survetement"), produitsOuverts(ecran, R.id.recycler_produit));
    }

    @Test
    public void categoriesDefileesEtChoisiesTourATour() throws Exception {
        // Twenty categories, C10 to C29, enough for the list to scroll.
        for (int i = 10; i < 30; i++) collection("Togo/Categorie/Produit").document("C" + i).set(map("nom", "C" + i));
        int avant = Outils.ecoutes();
        ActivityController<MainCategorie> c = Robolectric.buildActivity(MainCategorie.class,
                new Intent().putExtra("categorie", "C10")).setup();
        laisserPasser(100);
        RecyclerView categories = c.get().findViewById(R.id.recycler_categorie);
        // The product adapter is kept so the test can check later that it was not replaced.
        Object produits = ((RecyclerView) c.get().findViewById(R.id.recycler_produit)).getAdapter();
        // While the list scrolls (holders recycled), only the chosen row is highlighted.
        for (int s = 0; s < 30; s++) {
            // Scrolls 50 px per step, 30 times, checking every visible row each time.
            categories.scrollBy(0, 50);
            for (int i = 0; i < categories.getChildCount(); i++) {
                View ligne = categories.getChildAt(i);
                assertEquals(texte(ligne, R.id.tv_nom).equals("C10"), visible(ligne, R.id.llay_select));
            }
        }
        // Back in view it is highlighted again, and its products are not listed anew.
        for (int i = 0; i < 30; i++) categories.scrollBy(0, -100);
        // Scrolling back by 100 px, 30 times, returns to the top row, which is C10.
        laisserPasser(100);
        assertTrue(visible(categories.getChildAt(0), R.id.llay_select));
        assertSame(produits, ((RecyclerView) c.get().findViewById(R.id.recycler_produit)).getAdapter());

        // Two further choices; the listener count must then be exactly two above its start.
        clic(categories.getChildAt(1), R.id.llay_click);
        clic(categories.getChildAt(2), R.id.llay_click);
        laisserPasser(100);
        assertEquals(avant + 2, Outils.ecoutes());
        // Destroying the screen must bring the count back to its starting value.
        c.pause().stop().destroy();
        Outils.idle();
        assertEquals(avant, Outils.ecoutes());
    }

    @Test
    public void produitGrillePagineeEtRecherche() throws Exception {
        // x2 is hidden, and only x1 and x2 are added to the search index.
        produit("x1", "Catalogx13 Casque", 8000, true, 1);
        produit("x2", "Catalogx13 Radio", 9000, false, 2);
        produit("x3", "Lampe", 3000, true, 3);
        indexer("x1", "Catalogx13 Casque");
        indexer("x2", "Catalogx13 Radio");
        MainProduit ecran = lancer(MainProduit.class);
        RecyclerView grille = ecran.findViewById(R.id.recycler_produit);
        // The grid loads pages on real threads, so attendre polls until the two visible products
        // are shown.
        attendre(() -> grille.getChildCount() == 2);
        // x3 (3000 / 10 = 300) comes before x1 (8000 / 10 = 800): highest position first, with the
        // hidden x2 left out.
        assertEquals(asList(300, 800), commissions(grille));

        // The lower-case search must list both indexed names, including the hidden Radio.
        chercher(ecran, "catalogx13");
        assertTrue(Outils.textes(ecran).contains("Catalogx13 Casque\nCatalogx13 Radio\n"));
        // Tapping a hit opens its product's detail.
        clic(grille.getChildAt(0), R.id.cv_personnel_click);
        Outils.idle();
        assertEquals("MainProduitDetail Catalogx13 Casque", suivant(ecran));
    }

    @Test
    public void produitReglesRoleRechercheVideStockEpuise() throws Exception {
        produit("y1", "Catalogy13 Tablette", 8000, false, 1);
        produit("y2", "Catalogy13 Lampe", 3000, true, 2);
        indexer("y1", "Catalogy13 Tablette");
        indexer("y2", "Catalogy13 Lampe");
        // The Parrain role is set, then the agent signs in again.
        user.put("role", "Parrain");
        Outils.connecter(user);
        MainProduit ecran = lancer(MainProduit.class);
        RecyclerView grille = ecran.findViewById(R.id.recycler_produit);
        // Only y2 is visible; its sponsor commission is 3000 / 5 = 600.
        attendre(() -> grille.getChildCount() == 1);
        // A Parrain sees cxParrainSpecial (prix / 5).
        assertEquals(asList(600), commissions(grille));

        // A search of only spaces is refused with a toast.
        chercher(ecran, "   ");
        assertEquals("Le champ de rechercher est vide...", toast());
        chercher(ecran, "catalogy13 lampe");
        // A new search lists only its own hits.
        chercher(ecran, "catalogy13 tablette");
        // A second search replaces the first results, leaving one row.
        assertEquals(1, grille.getChildCount());
        clic(grille.getChildAt(0), R.id.cv_personnel_click);
        Outils.idle();
        // The hidden product starts no screen and shows the out-of-stock toast.
        assertNull(suivant(ecran));
        assertEquals("Stock épuisé pour le moment...", toast());

        // A hit whose product was deleted, or has no visibility field, is out of stock too.
        collection("Togo/Produit/List").document("y3").set(map("id", "y3", "nom", "Catalogy13 Radio"));
        // y3 has a document without a visibility field, and y4 is indexed but has no document at
        // all.
        indexer("y3", "Catalogy13 Radio");
        indexer("y4", "Catalogy13 Ancien");
        for (String mot : asList("radio", "ancien")) {
            ShadowToast.reset();
            chercher(ecran, "catalogy13 " + mot);
            clic(grille.getChildAt(0), R.id.cv_personnel_click);
            Outils.idle();
            assertEquals("Stock épuisé pour le moment...", toast());
        }
    }

    @Test
    public void promoListeLesProduitsVisiblesEnPromo() throws Exception {
        // Four products: hidden Montre and Chapeau, which is not in Promo, must both be left out.
        produit("q1", "Sac", 2000, true, 1, "Promo");
        produit("q2", "Valise", 4000, true, 2, "Mode Femme", "Promo");
        produit("q3", "Montre", 5000, false, 3, "Promo");
        produit("q4", "Chapeau", 6000, true, 4, "Hommes");
        MainPromo ecran = lancer(MainPromo.class);
        RecyclerView grille = ecran.findViewById(R.id.recycler_produit);
        attendre(() -> grille.getChildCount() == 2);
        // Valise (4000 / 10 = 400) comes before Sac (2000 / 10 = 200): highest position first.
        assertEquals(asList(400, 200), commissions(grille));
        assertEquals(asList("Valise", "Sac"), produitsOuverts(ecran, R.id.recycler_produit));
    }

    @Test
    public void detailAjoutAuPanierMessageEtPanier() {
        // An empty cart, so the first added line sits at index 0.
        Prevalent.mPanier = new ArrayList<>();
        MainProduitDetail ecran = lancer(MainProduitDetail.class, montre(null));
        // The name is shown in capitals, and the commission is cxVendeur, 5000 / 10 = 500.
        assertTrue(Outils.textes(ecran).contains("MONTRE\n5000 Fcfa\nCommission: 500 Fcfa\n"));
        clic(ecran, R.id.cv_message);
        // The message button opens the chat with the sponsor's details as extras, listed in key
        // order by suivant.
        assertEquals("MainChatEvendeur Parrain Kodjo 90111111 room1", suivant(ecran));
        clic(ecran, R.id.rl_panier);
        assertEquals("MainPanier", suivant(ecran));

        // The add-to-cart sheet starts at quantity 1, so minus is refused and plus makes 2.
        clic(ecran, R.id.cv_panier);
        Dialog sheet = ShadowDialog.getLatestDialog();
        clic(sheet, R.id.tv_mois);
        assertEquals(QUANTITE, toast());
        clic(sheet, R.id.tv_plus);
        // Saving checks the colour first, then the detail.
        clic(sheet, R.id.cv_enregistrer);
        assertEquals("Veuillez selectionner une couleur...", toast());
        clic(sheet, R.id.rl_rouge);
        clic(sheet, R.id.cv_enregistrer);
        assertEquals("Veuillez selectionner une détail...", toast());
        // Lets the detail list lay out before its second row, XL, is tapped.
        laisserPasser(100);
        clic(((RecyclerView) vue(sheet, R.id.recycler_detail_dialog)).getChildAt(1), R.id.rl_click);
        clic(sheet, R.id.cv_enregistrer);
        assertEquals("Produit ajouté", toast());
        // The saved quantity is 2, and the cart badge shows one line.
        assertEquals(2, (int) Prevalent.mPanier.get(0).getQuantite());
        assertEquals("1", texte(ecran, R.id.tv_panier_count));
        // The line carries the choice before any cart icon is tapped (the cart may be opened from another product).
        Panier ligne = Prevalent.mPanier.get(0);
        assertEquals("Rouge XL", ligne.getCouleurMain() + " " + ligne.getDetailMain());
        clic(ecran, R.id.rl_panier);
        assertEquals("MainPanier", suivant(ecran));

        // A reopened sheet starts as it shows itself: quantity 1, nothing chosen.
        clic(ecran, R.id.cv_panier);
        // Row 0 of the detail list is L. Saving the same product again is refused whatever is
        // chosen, so the cart keeps one line.
        sheet = ShadowDialog.getLatestDialog();
        clic(sheet, R.id.tv_mois);
        assertEquals(QUANTITE, toast());
        clic(sheet, R.id.cv_enregistrer);
        assertEquals("Veuillez selectionner une couleur...", toast());
        clic(sheet, R.id.rl_noir);
        laisserPasser(100);
        clic(((RecyclerView) vue(sheet, R.id.recycler_detail_dialog)).getChildAt(0), R.id.rl_click);
        clic(sheet, R.id.cv_enregistrer);
        assertEquals("Ce produit est déja dans le panier...", toast());
        assertEquals(1, Prevalent.mPanier.size());
    }

    @Test
    public void detailPartageEtIndicatif() throws Exception {
        // The product carries a real image file, so Picasso has something to load.
        MainProduitDetail ecran = lancer(MainProduitDetail.class, montre(image()));
        clic(ecran, R.id.tv_partager);
        // Without storage permission, sharing is refused with a toast and the permission is
        // requested.
        assertEquals("Veuillez autoriser l'accès à la mémoire dans les paramètres", toast());
        // The permission is asked for (the system's dialog is the screen started).
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(ecran).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(shadowOf(ecran).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clic(ecran, R.id.tv_partager);
        // With permission granted but no bitmap loaded yet, the user is asked to wait.
        assertEquals("Veuillez attendre le chargement de l'image", toast());
        // Garbage collections during the load (as on a phone) must not lose Picasso's target.
        attendre(() -> {
            System.gc();
            // myBitmap is read by reflection; it is set once the image has arrived.
            return ReflectionHelpers.getField(ecran, "myBitmap") != null;
        });

        clic(ecran, R.id.tv_partager);
        // The shared text uses the default prefix and the agent's number.
        assertEquals("*Produit: Montre*\n\nDescription: Belle montre\n\n\nContacter moi sur Whatsapp ou Appel au "
                + "https://wa.me/+228" + MOI + " Pour passer votre commande, Merci", textePartage(ecran));

        // A real long press (touch held) opens the prefix dialog without sharing at once.
        appuiLong(ecran.findViewById(R.id.tv_partager));
        assertNull(suivant(ecran));
        // Choosing Benin in the prefix dialog changes the prefix in the shared link.
        clic(ShadowDialog.getLatestDialog(), R.id.cv_benin);
        assertTrue(textePartage(ecran).contains("https://wa.me/+229" + MOI + " "));
    }

    /**
     * A tall screen, so both cart rows and the order form are laid out at once.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void panierLignesQuantitesTotalEtCommande() {
        // Cart: Montre × 1 with Rouge and XL, and Sac × 2.
        Panier ligne = new Panier(1, montre(null));
        ligne.setCouleurMain("Rouge");
        ligne.setDetailMain("XL");
        Prevalent.mPanier = new ArrayList<>(asList(ligne, new Panier(2, article("s1", "Sac", 2000))));
        MainPanier ecran = lancer(MainPanier.class);
        assertTrue(Outils.textes(ecran).contains("Montre\nCouleur: Rouge  Détail: XL\n5000 Fcfa\nQuantité\n1\n"));
        assertTrue(Outils.textes(ecran).contains("Sac\n4000 Fcfa\nQuantité\n2\n"));
        // 5000 × 1 + 2000 × 2 = 9000, grouped with U+202F.
        assertEquals("Total: 9\u202F000 Fcfa", texte(ecran, R.id.tv_total));

        RecyclerView lignes = ecran.findViewById(R.id.recycler_panier);
        // Montre goes to 2, Sac goes from 2 to 1, and the second minus is refused at 1. The total
        // is 5000 × 2 + 2000 × 1 = 12000.
        clic(lignes.getChildAt(0), R.id.iv_plus);
        clic(lignes.getChildAt(1), R.id.iv_mois);
        clic(lignes.getChildAt(1), R.id.iv_mois);
        assertEquals(QUANTITE, toast());
        assertEquals("Total: 12\u202F000 Fcfa", texte(ecran, R.id.tv_total));

        saisir(ecran, "Client Afi", "91000000", "Lomé Bè");
        clic(ecran, R.id.cv_commander);
        Outils.idle();
        assertEquals("Commande envoyée", toast());
        assertTrue(ecran.isFinishing());
        assertTrue(Prevalent.mPanier.isEmpty());
        // One document per cart line. Their order is not relied on, so each is matched against
        // both expected lines.
        List<DocumentSnapshot> commandes = docs("Togo/Commande/List");
        assertEquals(2, commandes.size());
        for (DocumentSnapshot c : commandes) {
            // A line with no choice stores null, which String.valueOf turns into "null".
            assertTrue(asList("m1|2|5000|Rouge|XL", "s1|1|2000|null|null")
                    .contains(champs(c, "id_produit", "quantite", "prix", "couleur", "detail")));
            // Each document holds its own id, the client fields, the agent's number and the
            // sponsor's number.
            assertEquals(c.getId() + "|Client Afi|91000000|Lomé Bè|" + MOI + "|90111111", champs(c, "id", "client",
                    "client_number", "lieux", "evendeur_number", "parrain_number"));
        }
    }

    @Test
    public void panierReglesChampsVidesRetraitEtPanierVide() {
        Prevalent.mPanier = new ArrayList<>(asList(new Panier(1, article("s1", "Sac", 2000))));
        MainPanier ecran = lancer(MainPanier.class);
        // Each case fills one more field than the one before; the third gives a single space as
        // the place, which trimming turns empty.
        String[][] saisies = {{"", "", ""}, {"Client Afi", "", ""}, {"Client Afi", "91000000", " "}};
        String[] messages = {"Veuillez entrer le nom du client...", "Veuillez entrer le numéro du client...",
                "Veuillez entrer le lieu de livraison..."};
        for (int i = 0; i < saisies.length; i++) {
            saisir(ecran, saisies[i]);
            clic(ecran, R.id.cv_commander);
            assertEquals(messages[i], toast());
        }
        RecyclerView lignes = ecran.findViewById(R.id.recycler_panier);
        // Removing through the text link empties the cart, showing the empty label and a zero
        // total.
        clic(lignes.getChildAt(0), R.id.tv_remove);
        laisserPasser(50);
        assertTrue(visible(ecran, R.id.tv_vide));
        assertEquals("Total: 0 Fcfa", texte(ecran, R.id.tv_total));
        saisir(ecran, "Client Afi", "91000000", "Lomé");
        clic(ecran, R.id.cv_commander);
        // With an empty cart, submitting writes nothing and the screen stays open.
        assertEquals("Votre panier est vide...", toast());
        assertFalse(ecran.isFinishing());
        assertTrue(docs("Togo/Commande/List").isEmpty());
    }

    @Test
    public void commandeListeLesCommandesDeLAgent() {
        commande("c1", MOI, "Montre", 2, 5000, "2024-03-05");
        // c2 belongs to another agent and must not be listed.
        commande("c2", "90999999", "Radio", 1, 7000, "2024-03-05");
        commande("c3", MOI, "Sac", 1, 2000, Ixreto.date.getCurrentDate());
        MainCommande ecran = lancer(MainCommande.class);
        laisserPasser(100);
        // Only the agent's two orders are listed: 2 × 5000 = 10000 with its formatted date, and
        // today's order shown as "Aujourd'hui".
        assertTrue(Outils.textes(ecran).endsWith("\n10000 Fcfa\n(2) Montre\n"
                + Ixreto.date.getDateFormatWithDay("2024-03-05") + "\n2000 Fcfa\n(1) Sac\nAujourd'hui\n"));
    }

    @Test
    public void commandesFermeesRendentLeurEcoute() throws Exception {
        int avant = Outils.ecoutes();
        // The order screen's listener must be released by destroy.
        ActivityController<MainCommande> c = Robolectric.buildActivity(MainCommande.class).setup();
        Outils.idle();
        c.pause().stop().destroy();
        Outils.idle();
        assertEquals(avant, Outils.ecoutes());
    }

    private static <T extends Activity> T lancer(Class<T> ecran, Produit... produit) {
        // The first product, if one is given, is passed under the "produit" extra.
        return Outils.lancer(ecran, produit.length == 0 ? new Intent() : new Intent().putExtra("produit", produit[0]));
    }

    private static SharedPreferences preferences() {
        // The same preferences file the menu uses for the last connection day.
        return RuntimeEnvironment.getApplication().getSharedPreferences("online_data", Context.MODE_PRIVATE);
    }

    /** The next screen started, then its extras' values by key (a product by name). */
    private static String suivant(Activity activity) {
        Intent in = shadowOf(activity).getNextStartedActivity();
        if (in == null) return null;
        // The short class name starts with a dot, so ".MainVente" becomes "MainVente".
        StringBuilder sb = new StringBuilder(in.getComponent().getShortClassName().substring(1));
        Bundle extras = in.getExtras() == null ? new Bundle() : in.getExtras();
        // Keys are sorted, so the extras always appear in the same order, e.g. "MainCategorie
        // Sport".
        for (String cle : new TreeSet<>(extras.keySet())) {
            Object v = extras.get(cle);
            sb.append(' ').append(v instanceof Produit ? ((Produit) v).getNom() : v);
        }
        return sb.toString();
    }

    private static void laisserPasser(long ms) {
        // Advances the looper in 50 ms steps: 300 gives 6 steps, and a value that is not a
        // multiple of 50 rounds up, so 120 gives 3.
        for (long t = 0; t < ms; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** For real threads (paging loads, Picasso): waits at most 10 s. */
    private static void attendre(BooleanSupplier condition) throws InterruptedException {
        // Sleeps about 20 ms of real time and runs 100 ms of looper time per round, for at most 10
        // s.
        for (long fin = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < fin; ) {
            Thread.sleep(20);
            laisserPasser(100);
        }
        // After a timeout the condition is still false, so this assertion fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static Map<String, Object> map(Object... clesValeurs) {
        Map<String, Object> m = new HashMap<>();
        // Reads key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < clesValeurs.length; i += 2) m.put((String) clesValeurs[i], clesValeurs[i + 1]);
        return m;
    }

    private static CollectionReference collection(String chemin) {
        String[] p = chemin.split("/");
        CollectionReference c = FirebaseFirestore.getInstance().collection(p[0]);
        // "Togo/Commande/List" gives collection Togo, document Commande, collection List; the path
        // needs an odd number of segments.
        for (int i = 1; i < p.length; i += 2) c = c.document(p[i]).collection(p[i + 1]);
        return c;
    }

    private static List<DocumentSnapshot> docs(String chemin) {
        Task<QuerySnapshot> t = collection(chemin).get();
        // Runs the looper so the query can finish; getResult throws if the task is still
        // incomplete.
        Outils.idle();
        return t.getResult().getDocuments();
    }

    private static String champs(DocumentSnapshot doc, String... cles) {
        StringJoiner sj = new StringJoiner("|");
        // Missing fields come out as "null" through String.valueOf.
        for (String cle : cles) sj.add(String.valueOf(doc.get(cle)));
        return sj.toString();
    }

    private static void produit(String id, String nom, int prix, boolean visible, long rang, String... categories) {
        // Commission is prix / 10, sponsor commission prix / 5, and position and timestamp both
        // equal rang; 8000 gives 800 and 1600.
        collection("Togo/Produit/List").document(id).set(map("id", id, "nom", nom, "prix", prix, "cxVendeur", prix / 10,
                "cxParrainSpecial", prix / 5, "visibility", visible, "timestamp", rang,
                "position", rang, "categorie", asList(categories)));
    }

    private static void indexer(String id, String nom) throws Exception {
        // Adds the id and name to the TogoProduit index that search queries.
        new Client("app", "cle").getIndex("TogoProduit").addObjectAsync(new JSONObject().put("id", id).put("nom", nom), null);
    }

    private static void commande(String id, String agent, String nom, int quantite, int prix, String date) {
        // Writes only the fields the order list reads.
        collection("Togo/Commande/List").document(id).set(map("nom", nom, "quantite", quantite, "prix", prix,
                "date", date, "evendeur_number", agent));
    }

    private static Produit article(String id, String nom, int prix) {
        Produit p = new Produit();
        p.setId(id);
        p.setNom(nom);
        p.setPrix(prix);
        // Commission is prix / 10, so 2000 gives 200.
        p.setCxVendeur(prix / 10);
        return p;
    }

    /** A watch with colours and details, as a grid passes it to MainProduitDetail. */
    private static Produit montre(String image) {
        Produit p = article("m1", "Montre", 5000);
        p.setDescription("Belle montre");
        p.setImage(image);
        // Mutable lists, so the screen may change them.
        p.setCouleur(new ArrayList<>(asList("Rouge", "Noir")));
        p.setDetail(new ArrayList<>(asList("L", "XL")));
        return p;
    }

    private static String image() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "montre.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a 20 × 10 PNG to the cache directory and returns its file URI.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

    private static String textePartage(Activity activity) {
        // The started intent wraps the share intent under EXTRA_INTENT, as a chooser does.
        Intent partage = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return partage.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void appuiLong(View vue) {
        long t = SystemClock.uptimeMillis();
        // Presses at (2, 2), holds for a second of looper time, then releases.
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        laisserPasser(1000);
        vue.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
        Outils.idle();
    }

    private static void chercher(MainProduit ecran, String mots) {
        ((EditText) ecran.findViewById(R.id.et_search)).setText(mots);
        clic(ecran, R.id.iv_search);
        laisserPasser(100);
    }

    private static void saisir(MainPanier ecran, String... champs) {
        int[] ids = {R.id.et_client, R.id.et_client_number, R.id.et_lieux};
        // Expects three values, for name, number and place.
        for (int i = 0; i < ids.length; i++) ((EditText) ecran.findViewById(ids[i])).setText(champs[i]);
    }

    /** The address that Glide was asked to load into the slide shown. */
    private static Object slideChargee(Activity activity) {
        View image = vue(((ViewGroup) activity.findViewById(R.id.image_slider)).getChildAt(0), R.id.image_view);
        // Reads the Glide target's model field by reflection.
        return ReflectionHelpers.getField(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag), "model");
    }

    private static List<Integer> commissions(RecyclerView grille) {
        List<Integer> liste = new ArrayList<>();
        // Keeps only the digits of each commission text, so currency words and grouping spaces are
        // dropped.
        for (int i = 0; i < grille.getChildCount(); i++) liste.add(Integer.parseInt(texte(grille.getChildAt(i),
                R.id.tv_commission).replaceAll("\\D", "")));
        return liste;
    }

    /** Taps each product of the grid: the products passed to MainProduitDetail. */
    private static List<String> produitsOuverts(Activity activity, int id) {
        RecyclerView grille = activity.findViewById(id);
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < grille.getChildCount(); i++) {
            // Each tap starts the detail screen; removing the prefix leaves the product name.
            clic(grille.getChildAt(i), R.id.llay_click);
            noms.add(suivant(activity).replace("MainProduitDetail ", ""));
        }
        return noms;
    }

    private static View vue(Object o, int id) {
        // Looks in an activity, a dialog or a view; any other object is cast to View.
        return o instanceof Activity ? ((Activity) o).findViewById(id)
                : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((View) o).findViewById(id);
    }

    private static boolean visible(Object o, int id) {
        return vue(o, id).getVisibility() == View.VISIBLE;
    }

    private static void clic(Object o, int id) {
        vue(o, id).performClick();
    }

    private static String texte(Object o, int id) {
        return ((TextView) vue(o, id)).getText().toString();
    }

    private static CharSequence toast() {
        // The text of the latest toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
