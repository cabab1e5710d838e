/*
 * Shows one product received in the intent under "produit", lets the user add it to the shared
 * cart Prevalent.mPanier, and shares it with its image. onCreate runs a fixed order: it finds the
 * views, reads produit, wires the listeners, fills the page and updates the cart badge. Adding
 * goes through a bottom sheet that collects quantite, couleurSelect and detailSelect, and
 * addProduitToPanier checks them against the cart. Sharing needs myBitmap, which Picasso fills
 * asynchronously; the bitmap is written as a JPEG and sent with a text whose WhatsApp link joins
 * the country prefix in index to the user's phone. A long press on the share button first replaces
 * index with the prefix of a country chosen in a dialog.
 */
package com.ixreto.evendeur;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixreto.evendeur.adapter.ProduitDetailAdapter;
import com.ixreto.evendeur.model.Panier;
import com.ixreto.evendeur.model.Produit;
import com.ixreto.evendeur.prevalent.Fonctions;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class MainProduitDetail extends AppCompatActivity {
    // Initialize RecyclerView, Adapters, Layout Manager, Arraylist
    private RecyclerView recycler_detail;
    /**
     * Built twice: once for the page list in setData, and again for each sheet that is opened, so
     * this field holds whichever adapter was created last.
     */
    private ProduitDetailAdapter produitDetailAdapter;
    /**
     * Used only by the page's recycler_detail, because a RecyclerView LayoutManager can be
     * attached to one RecyclerView at a time; the sheet creates its own.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Both adapters read this list by position, and both set it to produit.getDetail().
     */
    private List<String> mDetail;

    /**
     * Badge text written by both addProduitToPanier and checkPanierCount, always as the current
     * size of Prevalent.mPanier.
     */
    private TextView tv_panier_count;
    private TextView tv_nom, tv_prix, tv_commission, tv_description;
    private ImageView iv_image;
    private Produit produit;
    /**
     * Quantity shown in the sheet; the minus button never takes it below 1, and addProduitToPanier
     * receives it when the product is added.
     */
    private int quantite = 1;
    /**
     * View holder of the detail currently highlighted in the sheet, kept so that the next tap can
     * grey it out again.
     */
    private ProduitDetailAdapter.ViewHolder holderGet;
    /**
     * Null means nothing is chosen; the sheet's add button refuses to add while a list the product
     * offers has no choice.
     */
    private String detailSelect, couleurSelect;
    /**
     * View id of the check mark now visible, or null before the first colour tap.
     */
    private Integer colorPrevious;
    /**
     * Last cart entry built by addProduitToPanier. When it is non-null, the cart icon goes through
     * setCouleurDetail.
     */
    private Panier panier;
    /**
     * Country prefix placed before the user's phone in the share link. It starts from the user's
     * own country and is replaced by each pick in the country dialog.
     */
    private String index;
    private AlertDialog dialog;
    /**
     * Null until Picasso delivers the image, and it stays null if loading fails; both share paths
     * refuse to share while it is null.
     */
    private Bitmap myBitmap;
    // Picasso keeps only a weak reference to a Target: this field keeps it alive until the image
    // has loaded.
    private Target target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps below depend on their order: setData writes into views found by initialisation
        // and reads produit set by getIntentData, and checkPanierCount uses tv_panier_count.
        setContentView(R.layout.main_menu_produit_detail);
        Fonctions.initialiseUsersData(MainProduitDetail.this);
        initialisation();
        getIntentData();
        setOnClickListner();
        setData();
        // Also called by onResume, so the badge is set twice on first display, with the same
        // result.
        checkPanierCount();
    }

    private void setOnClickListner() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the chat with the values of getParrain_name, getParrain and getRoom from
        // Prevalent.onlineUsers, passed as the extras nom, phone and room.
        findViewById(R.id.cv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(getApplicationContext(), MainChatEvendeur.class);
                chatIntent.putExtra("nom",Prevalent.onlineUsers.getParrain_name());
                chatIntent.putExtra("phone",Prevalent.onlineUsers.getParrain());
                chatIntent.putExtra("room", Prevalent.onlineUsers.getRoom());
                startActivity(chatIntent);
            }
        });

        // A plain tap shares with whatever index holds now: the user's own country, or the last
        // country picked after a long press.
        findViewById(R.id.tv_partager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SDK M and up needs the runtime permission check in shareProductWithPermission.
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        findViewById(R.id.tv_partager).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openPaysDialog();
                // Consumed, so no normal click follows to share with the old index.
                return true;
            }
        });

        findViewById(R.id.cv_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBottomSheetDialog();
            }
        });

        // Both branches end in MainPanier. A Panier built on this screen first gets the latest
        // sheet choices copied onto it.
        findViewById(R.id.rl_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panier != null){
                    setCouleurDetail();
                }else{
                    Intent intent = new Intent(MainProduitDetail.this, MainPanier.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Copies the colour and detail chosen in the sheet onto the last Panier built (addProduitToPanier
     * already set them there), then opens the cart; a null choice leaves that field untouched.
     */
    private void setCouleurDetail() {
        if (couleurSelect != null){
            panier.setCouleurMain(couleurSelect);
        }
        if (detailSelect != null){
            panier.setDetailMain(detailSelect);
        }

        startActivity(new Intent(this, MainPanier.class));
    }

    /**
     * Builds a new sheet on each open; quantite, couleurSelect and detailSelect start again as the
     * new sheet shows them (1, nothing selected).
     */
    private void createBottomSheetDialog() {
        quantite = 1;
        couleurSelect = null;
        detailSelect = null;
        // The sheet is inflated anew each time, and tapping outside it does not close it; its back
        // arrow, or a successful add, dismisses it.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.sheet_panier_add);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        // These lookups search the sheet's own layout, so ids shared with the page (iv_backButton,
        // llay_couleur, rl_rouge and others) reach the sheet's copies, not the page views that
        // setData shows.
        RecyclerView rv_detail = bottomSheetDialog.findViewById(R.id.recycler_detail_dialog);
        TextView tv_quantite = bottomSheetDialog.findViewById(R.id.tv_quantite);
        CardView cv_add = bottomSheetDialog.findViewById(R.id.cv_enregistrer);

        // Only the ten exact spellings below get a visible, tappable row. If every colour string
        // is unknown, or the list is empty, the section shows with nothing to pick, couleurSelect
        // stays null, and the add button keeps refusing.
        if (produit.getCouleur() != null){
            bottomSheetDialog.findViewById(R.id.llay_couleur).setVisibility(View.VISIBLE);
            // Afficher les couleurs disponibles et permettre leur selection
            for (String couleur : produit.getCouleur()){
                // A String switch compares with equals, so "rouge" in lower case matches no case
                // and is skipped.
                switch (couleur){
                    case "Rouge":
                        bottomSheetDialog.findViewById(R.id.rl_rouge).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_rouge).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_rouge, "Rouge");
                            }
                        });
                        break;
                    case "Blanche":
                        bottomSheetDialog.findViewById(R.id.rl_blanche).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_blanche).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_blanche, "Blanche");
                            }
                        });
                        break;

                    case "Bleu":
                        bottomSheetDialog.findViewById(R.id.rl_bleue).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_bleue).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_blue, "Bleu");
                            }
                        });
                        break;

                    case "Rose":
                        bottomSheetDialog.findViewById(R.id.rl_rose).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_rose).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_rose, "Rose");
                            }
                        });
                        break;

                    case "Verte":
                        bottomSheetDialog.findViewById(R.id.rl_vert).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_vert).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_vert, "Verte");
                            }
                        });
                        break;

                    case "Violet":
                        bottomSheetDialog.findViewById(R.id.rl_violet).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_violet).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_violet, "Violet");
                            }
                        });
                        break;

                    case "Grise":
                        bottomSheetDialog.findViewById(R.id.rl_grise).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_grise).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_grise, "Grise");
                            }
                        });
                        break;

                    case "Orange":
                        bottomSheetDialog.findViewById(R.id.rl_orange).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_orange).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_orange, "Orange");
                            }
                        });
                        break;

                    case "Jaune":
                        bottomSheetDialog.findViewById(R.id.rl_jaune).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_jaune).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_jaune, "Jaune");
                            }
                        });
                        break;

                    case "Noir":
                        bottomSheetDialog.findViewById(R.id.rl_noir).setVisibility(View.VISIBLE);
                        bottomSheetDialog.findViewById(R.id.rl_noir).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setColorSelect(bottomSheetDialog, R.id.check_noir, "Noir");
                            }
                        });
                        break;
                }
            }
        }

        if (produit.getDetail() != null){
            bottomSheetDialog.findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
            rv_detail.setHasFixedSize(true);
            // A separate horizontal layout manager for the sheet's list, since the page's list
            // already owns linearLayoutManager.
            rv_detail.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));

            mDetail = produit.getDetail();
            // Subclassed inline so that each row in the sheet can also be selected; the page's
            // adapter in setData only shows the text.
            produitDetailAdapter = new ProduitDetailAdapter(this, mDetail) {
                @Override
                public void onBindViewHolder(ProduitDetailAdapter.ViewHolder holder, int position) {
                    // Captured per row so the click handler stores the text of the row that was
                    // actually tapped.
                    String detail = mDetail.get(position);
                    holder.tv_nom.setText(detail);

                    holder.rl_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // First tap in this activity: highlight the row with colorPrimary and
                            // white text, and remember its holder.
                            if (holderGet == null){
                                holder.iv_background.setColorFilter(ContextCompat.getColor(MainProduitDetail.this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                                holder.tv_nom.setTextColor(ContextCompat.getColor(MainProduitDetail.this, android.R.color.white));
                                holderGet = holder;
                                detailSelect = detail;
                            }else {
                                // Highlight the new row, then restore the grey background and tab
                                // text colour of the previously highlighted one, so only one
                                // detail appears selected.
                                holder.iv_background.setColorFilter(ContextCompat.getColor(MainProduitDetail.this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                                holder.tv_nom.setTextColor(ContextCompat.getColor(MainProduitDetail.this, android.R.color.white));
                                detailSelect = detail;

                                holderGet.iv_background.setColorFilter(ContextCompat.getColor(MainProduitDetail.this, R.color.detailGrey), PorterDuff.Mode.SRC_ATOP);
                                holderGet.tv_nom.setTextColor(ContextCompat.getColor(MainProduitDetail.this, android.R.color.tab_indicator_text));
                                holderGet = holder;
                            }
                        }
                    });
                }
            };

            rv_detail.setAdapter(produitDetailAdapter);

        }

        bottomSheetDialog.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        // Example: at quantite 3 a tap shows 2; at 1 the value stays 1 and the toast explains why.
        bottomSheetDialog.findViewById(R.id.tv_mois).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quantite > 1){
                    --quantite;

                    // Concatenating with an empty string passes text, because
                    // TextView.setText(int) would treat the number as a string resource id.
                    tv_quantite.setText(""+quantite);
                }else{
                    Toast.makeText(MainProduitDetail.this, "La quantite ne peut ètre inférieur à 1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bottomSheetDialog.findViewById(R.id.tv_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here.
                ++quantite;

                tv_quantite.setText(""+quantite);
            }
        });

        // The colour is checked before the detail. On any refusal the sheet stays open with its
        // choices kept.
        cv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (produit.getCouleur() != null && couleurSelect == null){
                    // On verifie si un couleur a été selectionner si rien est selectionner le produit ne peut etre ajouter au panier
                    Toast.makeText(MainProduitDetail.this, "Veuillez selectionner une couleur...", Toast.LENGTH_SHORT).show();
                }else if (produit.getDetail() != null && detailSelect == null){
                    // On verifie si un detail a été selectionner si rien est selectionner le produit ne peut etre ajouter au panier
                    Toast.makeText(MainProduitDetail.this, "Veuillez selectionner une détail...", Toast.LENGTH_SHORT).show();
                }else{
                    // Fermer la sheet dialog
                    bottomSheetDialog.dismiss();
                    // L'ajout du produit au panier si tous les conditions sont passer
                    addProduitToPanier(quantite);
                }
            }
        });

        // Nothing is stored until the add button passes its checks; closing the sheet discards
        // quantite and the choices.
        bottomSheetDialog.show();
    }

    /**
     * Keeps a single colour selected: the check mark of the previous choice is hidden before the
     * new one is shown. colorPrevious is a view id in the sheet dialog; a reopened sheet is a new
     * dialog whose marks all start hidden.
     */
    private void setColorSelect(BottomSheetDialog bottomSheetDialog, int colorSelect, String color) {
        if (colorPrevious != null){
            bottomSheetDialog.findViewById(colorPrevious).setVisibility(View.INVISIBLE);
            couleurSelect = null;
        }

        colorPrevious = colorSelect;
        bottomSheetDialog.findViewById(colorSelect).setVisibility(View.VISIBLE);
        couleurSelect = color;
    }

    private void openPaysDialog() {
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(MainProduitDetail.this);
        // Each of the seven cards below sets index from Fonctions.getPaysIndex with a fixed
        // country key and then runs the same version check as the share button.
        View viewDialog = LayoutInflater.from(MainProduitDetail.this).inflate(R.layout.dialog_pays_index_select,null);
        CardView cv_togo, cv_burkina, cv_benin, cv_ivoire, cv_cameroun, cv_gabon, cv_niger;
        cv_togo = viewDialog.findViewById(R.id.cv_togo);
        cv_burkina = viewDialog.findViewById(R.id.cv_burkina);
        cv_benin = viewDialog.findViewById(R.id.cv_benin);
        cv_ivoire = viewDialog.findViewById(R.id.cv_ivoire);
        cv_cameroun = viewDialog.findViewById(R.id.cv_cameroun);
        cv_gabon = viewDialog.findViewById(R.id.cv_gabon);
        cv_niger = viewDialog.findViewById(R.id.cv_niger);

        // The new index stays in place after this share, so later plain taps on the share button
        // use it too.
        cv_togo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("Togo");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_benin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("Benin");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_burkina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("BurkinaFaso");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_cameroun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("Cameroun");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_ivoire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("CoteDivoire");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_niger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("Niger");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        cv_gabon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = Fonctions.getPaysIndex("Gabon");
                if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){
                    shareProductWithPermission();
                }else{
                    shareProduct();
                }
            }
        });

        builderDialog.setView(viewDialog);

        // Kept in a field so the dialog outlives this method.
        dialog = builderDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout visible, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Adds the product, with the colour and detail chosen in the sheet, to the shared cart
     * Prevalent.mPanier. Products count as equal by name
     * alone, so a second colour or detail of the same product is refused. If mPanier is null
     * nothing is added, yet panier is still set.
     */
    private void addProduitToPanier(Integer quantite){
        // Built before the cart checks, so even a refused duplicate leaves panier set, and the
        // cart icon then copies choices onto this entry that was not added.
        panier = new Panier(quantite,produit);
        panier.setCouleurMain(couleurSelect);
        panier.setDetailMain(detailSelect);
        if (Prevalent.mPanier != null){
            // On verifie si le panier contient une liste et qu'elle contient des produits
            if (Prevalent.mPanier.size() > 0){
                // On verifie si le panier est differents des produits déja dans le liste
                boolean egale = false;
                for (Panier panier1 : Prevalent.mPanier){
                    // Example: if the cart holds "Sac" in red and the user adds "Sac" in blue, the
                    // names match, egale becomes true and only the toast appears.
                    if (panier1.getProduit().getNom().equals(panier.getProduit().getNom())){
                        egale = true;
                        break;
                    }
                }

                if (egale == true){
                    // Si oui on notifie qu'il ne peut etre ajouter
                    Toast.makeText(this, "Ce produit est déja dans le panier...", Toast.LENGTH_SHORT).show();
                }else{
                    // Dans le cas contraire on l'ajoute.
                    Prevalent.mPanier.add(panier);
                    // The badge is updated here directly rather than through checkPanierCount, and
                    // gives the same result for a non-empty cart.
                    findViewById(R.id.rl_panier_red).setVisibility(View.VISIBLE);
                    tv_panier_count.setText(""+Prevalent.mPanier.size());
                    Toast.makeText(this, "Produit ajouté", Toast.LENGTH_SHORT).show();
                }
            }else{
                // Si non on l'ajoute directement
                Prevalent.mPanier.add(panier);
                findViewById(R.id.rl_panier_red).setVisibility(View.VISIBLE);
                tv_panier_count.setText(""+Prevalent.mPanier.size());
                Toast.makeText(this, "Produit ajouté", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called for API 23 and up; without the storage permission it is requested and the message
     * shown, and the user shares again once it is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void shareProductWithPermission() {
        // Request code 1. The toast appears on every tap until the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this, "Veuillez autoriser l'accès à la mémoire dans les paramètres", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else {
            // The eVendeur folder must exist before the JPEG is created inside it.
            File folderFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/eVendeur").toString());
            if (!folderFile.exists()){
                folderFile.mkdir();
            }

            // The file is named after the product id, so sharing the same product again reuses
            // that file; createNewFile leaves an existing file alone, and FileOutputStream
            // truncates it before the new JPEG is written.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/eVendeur/" + produit.getId() + ".jpg");

            if (myBitmap == null){
                Toast.makeText(this, "Veuillez attendre le chargement de l'image", Toast.LENGTH_LONG).show();
            }else{
                try {
                    // If writing the JPEG fails nothing is shared: the file may be missing or
                    // partial.
                    file.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting, and the argument is required by
                    // compress.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A wildcard type, because the intent carries both text and an image stream.
                shareIntent.setType("*/*");
                // index is joined directly to the phone with no separator. Example: index "123"
                // and phone "4567" give a link ending in 1234567.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "*Produit: " +produit.getNom()+"*\n\n" + "Description: " +produit.getDescription() + "\n\n\n" + "Contacter moi sur Whatsapp ou Appel au https://wa.me/"+index + Prevalent.onlineUsers.getPhone() + " Pour passer votre commande, Merci");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                // The chooser lets the user pick the app that receives the text and the image.
                startActivity(Intent.createChooser(shareIntent, "Partager sur:"));
            }
        }
    }

    /**
     * Share path for devices below API 23, where the storage permission is granted at install and
     * file Uris are not blocked; as on the other path a write error is shown and nothing shared.
     */
    private void shareProduct() {
        // Same steps as shareProductWithPermission, minus the permission check. The StrictMode
        // step is also absent, because this path runs only below API 23.
        File folderFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/eVendeur").toString());
        if (!folderFile.exists()){
            folderFile.mkdir();
        }

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/eVendeur/" + produit.getId() + ".jpg");

        if (myBitmap == null){
            Toast.makeText(this, "Veuillez attendre le chargement de l'image", Toast.LENGTH_LONG).show();
        }else{

            try {
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (IOException e) {
                Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "*Produit: " +produit.getNom()+"*\n\n" + "Description: " +produit.getDescription() + "\n\n\n" + "Contacter moi sur Whatsapp ou Appel au https://wa.me/"+index + Prevalent.onlineUsers.getPhone() + " Pour passer votre commande, Merci");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(shareIntent, "Partager sur:"));
        }
    }

    private void initialisation() {
        tv_panier_count = findViewById(R.id.tv_panier_count);
        tv_nom = findViewById(R.id.tv_nom);
        tv_prix = findViewById(R.id.tv_prix);
        tv_commission = findViewById(R.id.tv_commission);
        iv_image = findViewById(R.id.iv_image);
        tv_description = findViewById(R.id.tv_description);
        recycler_detail = findViewById(R.id.recycler_detail);
        // Default prefix, taken from the logged-in user's country; the long-press dialog can
        // replace it.
        index = Fonctions.getPaysIndex(Prevalent.onlineUsers.getPays());
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
    }

    private void getIntentData(){
        // getSerializableExtra returns null when the extra is missing, and setData would then fail
        // on produit.getNom().
        produit = (Produit) getIntent().getSerializableExtra("produit");
    }

    private void setData(){
        // toUpperCase with no argument uses the device's default locale.
        tv_nom.setText(produit.getNom().toUpperCase());
        tv_prix.setText(produit.getPrix()+" Fcfa");
        tv_description.setText(produit.getDescription());
        tv_commission.setText("Commission: "+produit.getCxVendeur()+" Fcfa");

        // The load is asynchronous: onBitmapLoaded runs later on the main thread, and only then
        // does sharing stop asking the user to wait.
        Picasso.get().load(produit.getImage())
                .into(target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        myBitmap = bitmap;
                        iv_image.setImageBitmap(bitmap);
                    }

                    // On failure nothing happens, so myBitmap stays null and both share paths keep
                    // showing the waiting toast.
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    // No placeholder is set, so iv_image keeps whatever the layout gives it until
                    // the bitmap arrives.
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        /** Si le produit a des couleurs, la zone des couleurs devient visible
         * et chaque couleur disponible est affichée.
         * */
        if (produit.getCouleur() != null){
            findViewById(R.id.llay_couleur).setVisibility(View.VISIBLE);

            // Same exact-spelling match as in the sheet, but here the rows are display only, with
            // no click handlers.
            for (String couleur : produit.getCouleur()){
                switch (couleur){
                    case "Rouge":
                        findViewById(R.id.rl_rouge).setVisibility(View.VISIBLE);
                        break;
                    case "Blanche":
                        findViewById(R.id.rl_blanche).setVisibility(View.VISIBLE);
                        break;
                    case "Bleu":
                        findViewById(R.id.rl_bleue).setVisibility(View.VISIBLE);
                        break;
                    case "Rose":
                        findViewById(R.id.rl_rose).setVisibility(View.VISIBLE);
                        break;
                    case "Verte":
                        findViewById(R.id.rl_vert).setVisibility(View.VISIBLE);
                        break;
                    case "Violet":
                        findViewById(R.id.rl_violet).setVisibility(View.VISIBLE);
                        break;
                    case "Grise":
                        findViewById(R.id.rl_grise).setVisibility(View.VISIBLE);
                        break;
                    case "Orange":
                        findViewById(R.id.rl_orange).setVisibility(View.VISIBLE);
                        break;
                    case "Jaune":
                        findViewById(R.id.rl_jaune).setVisibility(View.VISIBLE);
                        break;
                    case "Noir":
                        findViewById(R.id.rl_noir).setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        // The page list only shows the details; choosing one happens in the sheet.
        if (produit.getDetail() != null){
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);

            recycler_detail.setHasFixedSize(true);
            recycler_detail.setLayoutManager(linearLayoutManager);

            mDetail = produit.getDetail();
            // Binding only sets the row text, so taps on the page list do nothing.
            produitDetailAdapter = new ProduitDetailAdapter(this, mDetail) {
                @Override
                public void onBindViewHolder(ProduitDetailAdapter.ViewHolder holder, int position) {
                    String detail = mDetail.get(position);
                    holder.tv_nom.setText(detail);
                }
            };

            recycler_detail.setAdapter(produitDetailAdapter);

        }
    }

    @Override
    protected void onResume() {
        // Runs again after returning from MainPanier or other screens, where the shared cart may
        // have changed.
        super.onResume();
        checkPanierCount();
    }

    /** Affiche le nombre de produits dans le panier sur le badge, ou le cache si le panier est vide */
    private void checkPanierCount(){
        // When mPanier is null the badge keeps whatever visibility it already had.
        if (Prevalent.mPanier != null){
            if (Prevalent.mPanier.size() == 0){
                findViewById(R.id.rl_panier_red).setVisibility(View.GONE);
            }else{
                findViewById(R.id.rl_panier_red).setVisibility(View.VISIBLE);
                tv_panier_count.setText(""+Prevalent.mPanier.size());
            }
        }
    }
}
