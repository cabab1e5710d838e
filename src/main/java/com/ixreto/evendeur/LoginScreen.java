/*
 * Signs a user in against Firestore with a country, phone number and password, then sends them to
 * the next screen. A country is picked from a dialog whose card clicks land in onClick and set
 * paysSelect. A tap on the connection button goes through checkPermission, then
 * typeInfoVerification checks the form, opens a progress dialog and calls connectionAccount. A
 * matching account is copied into the "online_data" preferences, and for active registered users
 * getAppVersionEvendeur chooses between the main menu and an update screen. The fields paysSelect,
 * roleSelect and phone build every Firestore path, so a country must be picked before any lookup.
 */
package com.ixreto.evendeur;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.ixreto.Ixreto;
import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.notification.Token;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class LoginScreen extends AppCompatActivity implements View.OnClickListener {

  private CardView cv_pays_select;
  private TextView tv_connection, tv_index, tv_pays_select;
  /**
   * Created in typeInfoVerification; every ending of the account lookup or the version check
   * dismisses it.
   */
  private AlertDialog loading;
  private ImageView iv_pays;
  private EditText et_number, et_password;
  private ProgressBar progress_bar;
  /**
   * Holds whichever picker dialog is open so onClick can dismiss it after a card is tapped.
   */
  private AlertDialog dialog;
  private FirebaseFirestore firestore;
  /**
   * paysSelect stays null until a country card is tapped and is used as the top-level collection
   * name. roleSelect starts as "Evendeur" and is not reassigned in this class, so the role check
   * in typeInfoVerification passes. phone is a field because updateToken, which runs later in an
   * asynchronous callback, reuses it as the token document id.
   */
  private String paysSelect, roleSelect = "Evendeur", paysIndex, phone, id;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login_screen);

    // initialisation must run first because setOnClickListner dereferences the views it binds.
    initialisation();
    setOnClickListner();

  }


  /**
   * Gate for sign-in on API 23 and above. Without overlay permission it opens the system settings
   * page for this package. Without storage write permission it shows the permission request. In
   * both of those branches this call returns without checking the form. Only when both permissions
   * are already granted, or on older versions where neither is asked here, does
   * typeInfoVerification run.
   */
  private void checkPermission() {

    //DRAW APPEAR
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(this)) {
        Intent intent = new Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 0);
      } else {
        // Permission is not available
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
          typeInfoVerification();
        }
      }
    } else {
      typeInfoVerification();
    }

  }

  private void initialisation() {

    cv_pays_select = findViewById(R.id.cv_pays_select);
    tv_connection = findViewById(R.id.tv_connection);
    et_number = findViewById(R.id.et_number);
    et_password = findViewById(R.id.et_password);
    tv_index = findViewById(R.id.tv_index);
    tv_pays_select = findViewById(R.id.tv_pays_select);
    progress_bar = findViewById(R.id.progress_bar);
    iv_pays = findViewById(R.id.iv_pays);

    firestore = FirebaseFirestore.getInstance();

  }


  private void setOnClickListner() {

    findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    cv_pays_select.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPaysDialog();
      }
    });

    tv_connection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        checkPermission();
      }
    });

    // Returning false leaves the long press unconsumed, so it has no effect of its own.
    tv_connection.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return false;
      }
    });

  }


  /**
   * Checks the form in a fixed order (country, phone, role, password), shows a toast for the first
   * empty one and stops there. Spaces are stripped from the phone so it can serve as a document
   * id: " 90 12 34 56 " becomes "90123456". The password is taken as typed, untrimmed, so a
   * trailing space makes it differ from the stored value.
   */
  private void typeInfoVerification() {

    phone = et_number.getText().toString().trim().replace(" ", "");
    String password = et_password.getText().toString();

    if (TextUtils.isEmpty(paysSelect)) {
      Toast.makeText(this, R.string.selection_pays, Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(phone)) {
      Toast.makeText(this, R.string.entrer_numero, Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(roleSelect)) {
      Toast.makeText(this, R.string.selectionner_role, Toast.LENGTH_SHORT).show();
    } else if (TextUtils.isEmpty(password)) {
      Toast.makeText(this, R.string.entrer_mot_de_passe, Toast.LENGTH_SHORT).show();
    } else {
      // The progress dialog opens here and stays up until a callback that ends the attempt
      // dismisses it.
      loading = Ixreto.dialog.showSimpleProgressDialog(LoginScreen.this, "Connection en cours...");
      loading.show();
      connectionAccount(phone, password);
    }

  }


  /**
   * Looks up the document paysSelect/roleSelect/Users/phone, for example
   * Togo/Evendeur/Users/90123456, and compares its password field with the typed one.
   */
  private void connectionAccount(final String phone, final String password) {

    firestore.collection(paysSelect).document(roleSelect).collection("Users").document(phone)
        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
      @Override
      public void onSuccess(DocumentSnapshot documentSnapshot) {

        // Firestore's toObject gives null for a missing document, which is why existence is
        // checked before personnel is dereferenced.
        Personnel personnel = documentSnapshot.toObject(Personnel.class);

        if (!documentSnapshot.exists()) {
          loading.dismiss();
          Toast.makeText(LoginScreen.this, "Votre numéro n'existe pas dans la base de données..."
              , Toast.LENGTH_SHORT).show();
        } else if (!personnel.getPassword().equals(password)) {
          loading.dismiss();
          Toast.makeText(LoginScreen.this, "Votre mot de passe est incorrecte..."
              , Toast.LENGTH_SHORT).show();
        } else {
          // The token refresh starts for every correct password and runs alongside the routing
          // below; its result is not awaited.
          getCurrentToken();
          // A null inscrit counts as registered, and a null active counts as inactive. Registered
          // but inactive accounts go to LockActivity, registered active ones are saved and passed
          // to the version check, and an inscrit of false leads to the registration validation
          // screen.
          if (personnel.getInscrit() == null || personnel.getInscrit()) {
            if (personnel.getActive() == null || !personnel.getActive()) {
              loading.dismiss();
              Intent intent = new Intent(getApplicationContext(), LockActivity.class);
              startActivity(intent);
              finish();
            } else {
              // loading is left open on this path; getAppVersionEvendeur dismisses it once the
              // version is known.
              saveOnlineData(personnel);
            }
          } else {
            // The static ChooseScreen instance is finished when set, so the next screen does not
            // return to it on back.
            if (ChooseScreen.chooseScreen != null) {
              ChooseScreen.chooseScreen.finish();
            }

            saveOnlineDataInscription(personnel);
            loading.dismiss();
            Intent intent = new Intent(LoginScreen.this, InscriptionValidationScreen.class);
            startActivity(intent);
            finish();
          }
        }
      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        // A failed read, for example with no network, ends the attempt with the error message
        // appended to the toast.
        loading.dismiss();
        Toast.makeText(LoginScreen.this, "Vérifier votre connection internet et réessayer..."+e.getMessage(),
            Toast.LENGTH_LONG).show();
      }
    });
  }


  /**
   * Fetches this device's instance token asynchronously and passes it to updateToken only when the
   * task succeeds; a failed task is ignored.
   */
  private void getCurrentToken() {
    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
      @Override
      public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (task.isSuccessful()){

          Token token = new Token(task.getResult().getToken());
          updateToken(token.getToken());

        }
      }
    });
  }

  /**
   * Overwrites paysSelect/Token/Users/phone with a single "token" field. phone is the field set by
   * typeInfoVerification, not a parameter. The write has no listeners, so a failure is not
   * reported.
   */
  private void updateToken(String token) {

    Map<String, Object> token_data = new HashMap<>();
    token_data.put("token", token);

    firestore.collection(paysSelect).document("Token").collection("Users")
        .document(phone).set(token_data);

  }

  /*  UPDATE ONLINE DATA */

  private void saveOnlineData(final Personnel personnel) {

    // Copies the account into the "online_data" preferences. autoLogin records roleSelect, and
    // connect and online both receive the current date.
    SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString("pays", personnel.getPays());
    editor.putString("nom", personnel.getNom());
    editor.putString("role", personnel.getRole());
    editor.putString("password", personnel.getPassword());
    editor.putString("phone", personnel.getPhone());
    editor.putString("autoLogin", roleSelect);
    editor.putString("pay", personnel.getPay());
    editor.putString("pay_number", personnel.getPay_number());
    editor.putString("parrain", personnel.getParrain());
    editor.putString("parrain_name", personnel.getParrain_name());
    editor.putString("connect", Ixreto.date.getCurrentDate());
    editor.putString("venparrain", personnel.getVenparrain());
    editor.putString("device", personnel.getDevice());
    editor.putString("online", Ixreto.date.getCurrentDate());
    editor.putString("room", personnel.getRoom());

    // parrainage is written only when present, so a value stored by an earlier login stays when
    // this account has none.
    if (personnel.getParrainage() != null){
      editor.putBoolean("parrainage", personnel.getParrainage());
    }

        // apply writes in the background; the version check starts straight after without waiting
        // for the write.
        editor.apply();

        getAppVersionEvendeur();

   }

    /**
     * Uses the same preferences and keys as saveOnlineData, except that autoLogin is set to
     * "Inscription" and no parrainage entry is written.
     */
    private void saveOnlineDataInscription(final Personnel personnel) {

        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pays", personnel.getPays());
        editor.putString("nom", personnel.getNom());
        editor.putString("role", personnel.getRole());
        editor.putString("password", personnel.getPassword());
        editor.putString("phone", personnel.getPhone());
        editor.putString("autoLogin", "Inscription");
        editor.putString("pay", personnel.getPay());
    editor.putString("pay_number", personnel.getPay_number());
    editor.putString("parrain", personnel.getParrain());
        editor.putString("parrain_name", personnel.getParrain_name());
        editor.putString("connect", Ixreto.date.getCurrentDate());
        editor.putString("venparrain", personnel.getVenparrain());
        editor.putString("device", personnel.getDevice());
        editor.putString("online", Ixreto.date.getCurrentDate());
        editor.putString("room", personnel.getRoom());

        editor.apply();

   }

  /*  CHECK APP UPDATE VERSION */

  private void getAppVersionEvendeur() {

    // Reads Version/Info from the server only, skipping the local cache, so an offline device ends
    // in the failure listener instead of getting a stale value. Routing compares this build's
    // VERSION_CODE with the "users" number.
    firestore.collection("Version").document("Info").get(Source.SERVER)
        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
      @Override
      public void onSuccess(DocumentSnapshot documentSnapshot) {

        loading.dismiss();
        Long version = documentSnapshot.getLong("users");

        // A build at least equal to "users" opens MainMenu, and so does a missing "users" value.
        // With users 12, builds 12 and 13 proceed and build 11 goes to UpdateScreen. Only the
        // MainMenu branches also finish ChooseScreen.
        if (version != null && BuildConfig.VERSION_CODE >= version) {
          Intent intent = new Intent(LoginScreen.this, MainMenu.class);
          startActivity(intent);
          if (ChooseScreen.chooseScreen != null){
            ChooseScreen.chooseScreen.finish();
          }
          finish();
        } else if (version == null) {
          Intent intent = new Intent(LoginScreen.this, MainMenu.class);
          startActivity(intent);
          if (ChooseScreen.chooseScreen != null){
            ChooseScreen.chooseScreen.finish();
          }
          finish();
        } else {
          Intent intent = new Intent(getApplicationContext(), UpdateScreen.class);
          startActivity(intent);
          finish();
        }

      }
    }).addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        loading.dismiss();
        Toast.makeText(LoginScreen.this, "Vérifier votre connection internet et réessayer..."+e.getMessage(),
            Toast.LENGTH_LONG).show();
      }
    });

  }


  /*  PAYS DIALOG  */

  private void openPaysDialog() {

    // Builds the country picker. Each card sends its click to this activity's onClick, and the
    // dialog is kept in the dialog field so onClick can dismiss it.
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_pays_select, null);

    CardView cv_togo, cv_burkina, cv_benin, cv_ivoire, cv_cameroun, cv_gabon, cv_niger;


    cv_togo = view.findViewById(R.id.cv_togo);
    cv_burkina = view.findViewById(R.id.cv_burkina);
    cv_benin = view.findViewById(R.id.cv_benin);
    cv_ivoire = view.findViewById(R.id.cv_ivoire);
    cv_cameroun = view.findViewById(R.id.cv_cameroun);
    cv_gabon = view.findViewById(R.id.cv_gabon);
    cv_niger = view.findViewById(R.id.cv_niger);

    /* SET ONCLICK*/
    cv_togo.setOnClickListener(this);
    cv_burkina.setOnClickListener(this);
    cv_benin.setOnClickListener(this);
    cv_ivoire.setOnClickListener(this);
    cv_cameroun.setOnClickListener(this);
    cv_gabon.setOnClickListener(this);
    cv_niger.setOnClickListener(this);

    builder.setView(view);
    dialog = builder.create();
    // Outside taps don't close the picker, and the transparent window background lets the inflated
    // layout's own card shape show instead of the default dialog frame.
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

  }

  /*  ROLE DIALOG  */

  private void openRoleDialog() {

    // Builds the role picker the same way as the country picker: each role card sends its click to
    // this activity's onClick, and the new dialog replaces whatever the dialog field held.
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_role_select, null);

    CardView cv_manager, cv_deliver, cv_worker3, cv_worker4, cv_worker5, cv_evendeur;

    cv_manager = view.findViewById(R.id.cv_worker1);
    cv_deliver = view.findViewById(R.id.cv_worker2);
    cv_worker3 = view.findViewById(R.id.cv_worker3);
    cv_worker4 = view.findViewById(R.id.cv_worker4);
    cv_worker5 = view.findViewById(R.id.cv_worker5);
    cv_evendeur = view.findViewById(R.id.cv_evendeur);

    /* SET ONCLICK*/
    cv_manager.setOnClickListener(this);
    cv_deliver.setOnClickListener(this);
    cv_worker3.setOnClickListener(this);
    cv_worker4.setOnClickListener(this);
    cv_worker5.setOnClickListener(this);
    cv_evendeur.setOnClickListener(this);

    builder.setView(view);
    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();

  }

  /* DIALOG ONCLICK*/

  @Override
  public void onClick(View v) {
    // Each country case closes the picker, stores the collection name in paysSelect, and updates
    // the flag, the shown name and the index label. The stored name can differ from the shown one,
    // for example "BurkinaFaso" against "Burkina Faso"; only paysSelect reaches Firestore paths.
    switch (v.getId()) {

      case R.id.cv_togo:

        dialog.dismiss();
        paysSelect = "Togo";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_togo));
        tv_pays_select.setText("Togo");
        tv_index.setText("+228");
        paysIndex = "+228";

        // The index label becomes visible once any country has been chosen.
        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_burkina:

        dialog.dismiss();
        paysSelect = "BurkinaFaso";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_burkina));
        tv_pays_select.setText("Burkina Faso");
        tv_index.setText("+226");
        paysIndex = "+226";

        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_benin:

        dialog.dismiss();
        paysSelect = "Benin";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_benin));
        tv_pays_select.setText("Benin");
        tv_index.setText("+229");
        paysIndex = "+229";

        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_ivoire:

        dialog.dismiss();
        paysSelect = "CoteDivoire";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_cote_ivoire));
        tv_pays_select.setText("Cote d'ivoire");
        tv_index.setText("+225");
        paysIndex = "+225";

        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_cameroun:

        dialog.dismiss();
        paysSelect = "Cameroun";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_cameroun));
        tv_pays_select.setText("Cameroun");
        tv_index.setText("+237");
        paysIndex = "+237";

        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_gabon:

        dialog.dismiss();
        paysSelect = "Gabon";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_gabon));
        tv_pays_select.setText("Gabon");
        tv_index.setText("+241");
        paysIndex = "+241";

        tv_index.setVisibility(View.VISIBLE);

        break;

      case R.id.cv_niger:

        dialog.dismiss();
        paysSelect = "Niger";
        iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_niger));
        tv_pays_select.setText("Niger");
        tv_index.setText("+227");
        paysIndex = "+227";

        tv_index.setVisibility(View.VISIBLE);

        break;

    }
  }
}
