/*
 * Runs the sign-up screen for a new Evendeur and checks the data step by step before anything is
 * stored. Picking a country sets the dial prefix and the payment modes offered. Each step is an
 * asynchronous Firestore or Firebase Auth call whose success callback starts the next one: phone
 * uniqueness, a sponsor code lookup under Parrain and then under Evendeur, SMS verification,
 * sign-in, then the user document, a messaging token document and a SharedPreferences copy, before
 * InscriptionValidationScreen opens. State passes between steps through fields filled by
 * typeVerifiacation, the dialogs and the Firestore callbacks. The loading field holds the progress
 * dialog of the current step, and each failure branch of the chain dismisses it.
 */
package com.ixreto.evendeur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.ixreto.Ixreto;
import com.ixreto.evendeur.notification.Token;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener only for the seven country cards of the country
 * dialog; all other views get their own anonymous listeners.
 */
public class InscriptionScreen extends AppCompatActivity implements View.OnClickListener
{
    private CardView cv_pays_select, cv_inscription, cv_valider, cv_mode_select, cv_renvoyer;
    private TextView tv_pays_select, tv_mode_select, tv_renvoyer, tv_index;
    private ImageView iv_pays, iv_mode;
    private EditText et_number, et_code, et_nom, et_prenom, et_payement_number, et_email, et_password, et_password_retype;
    private EditText  et_codeVerification, et_ville, et_profession;
    private LinearLayout linearLayoutCode, linearLayoutInscription;
    /**
     * dialog is shared by the country and payment dialogs, so it always refers to whichever was
     * created last; loading is dismissed and replaced at each step so only one progress dialog is
     * on screen.
     */
    private AlertDialog dialog, loading;
    private FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private FirebaseFirestore firestore;
    /**
     * These fields are filled by typeVerifiacation, the dialogs and the Firestore callbacks, and
     * read later by the save methods. venparrain stays null unless the sponsor code belongs to an
     * Evendeur, and that is what selects the save method after sign-in.
     */
    private String verificationId, phone, code, nom, prenom, payement_number, email, password, modeSelect, paysSelect, parrain_name, paysIndex, ville, profession, parrain_number, venparrain;
    /**
     * Boxed because getBoolean returns null when the field is missing or not a boolean.
     */
    private Boolean parrainage;
    /**
     * Kept from onCodeSent so a resend request can reuse it.
     */
    private PhoneAuthProvider.ForceResendingToken token;
    private TimeCountDown chrono;
    /**
     * Sixty seconds, the same span as the timeout passed to verifyPhoneNumber.
     */
    private final long startTime = 60 * 1000;
    private final long interval = 1 * 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscription_screen);
        // Must run before setOnClickListner, which attaches listeners to the views bound here; in
        // the other order those fields would still be null.
        initialisation();
        setOnClickListner();
    }


    /**
     * Binds every view field from the inscription_screen layout and obtains the Firestore instance
     * that all the lookups and writes use.
     */
    private void initialisation()
    {
        cv_pays_select = findViewById(R.id.cv_pays_select);
        cv_inscription = findViewById(R.id.cv_inscription);
        tv_index= findViewById(R.id.tv_index);
        tv_pays_select= findViewById(R.id.tv_pays_select);
        iv_pays= findViewById(R.id.iv_pays);
        cv_mode_select= findViewById(R.id.cv_mode_select);
        tv_mode_select= findViewById(R.id.tv_mode_select);
        iv_mode= findViewById(R.id.iv_mode);
        et_number= findViewById(R.id.et_number);
        et_code= findViewById(R.id.et_code);
        et_nom= findViewById(R.id.et_nom);
        et_prenom= findViewById(R.id.et_prenom);
        et_payement_number= findViewById(R.id.et_payement_number);
        et_email= findViewById(R.id.et_email);
        et_password= findViewById(R.id.et_password);
        et_password_retype= findViewById(R.id.et_password_retype);
        cv_valider= findViewById(R.id.cv_valider);
        et_codeVerification= findViewById(R.id.et_codeVerification);
        tv_renvoyer= findViewById(R.id.tv_renvoyer);
        cv_renvoyer= findViewById(R.id.cv_renvoyer);
        et_ville= findViewById(R.id.et_ville);
        et_profession= findViewById(R.id.et_profession);
        linearLayoutCode= findViewById(R.id.linearLayoutCode);
        linearLayoutInscription= findViewById(R.id.linearLayoutInscription);
        firestore= FirebaseFirestore.getInstance();
    }

    private void setOnClickListner()
    {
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

        cv_mode_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // openModeDialog compares paysSelect with equals, which would throw on null, so
                // the payment dialog only opens once a country is chosen.
                if (paysSelect == null){
                    Toast.makeText(InscriptionScreen.this, "Veuillez d'abord sélectionner votre pays...", Toast.LENGTH_SHORT).show();
                }else {
                    openModeDialog();
                }
            }
        });

        cv_inscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeVerifiacation();
            }
        });
    }

    /**
     * Builds a two-card dialog whose labels, icons and listeners depend on paysSelect. Tapping a
     * card closes the dialog, updates the payment row and stores the mode key that is later saved
     * as "pay".
     */
    private void openModeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.dialog_payement_select, null);

        CardView cv_payement1 = mView.findViewById(R.id.cv_payement1);
        CardView cv_payement2 = mView.findViewById(R.id.cv_payement2);
        TextView tv_text1 = mView.findViewById(R.id.tv_text1);
        TextView tv_text2 = mView.findViewById(R.id.tv_text2);
        ImageView iv_icon1 = mView.findViewById(R.id.iv_icon1);
        ImageView iv_icon2 = mView.findViewById(R.id.iv_icon2);

        builder.setView(mView);
        dialog = builder.create();

        // The keys compared here must match the exact strings set in onClick, such as
        // "BurkinaFaso" with no space, not the names shown on screen.
        if (paysSelect.equals("Togo"))
        {
            iv_icon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
            tv_text1.setText("Flooz");

            cv_payement1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("Flooz");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
                    modeSelect = "Flooz";
                }
            });

            iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_tmoney));
            tv_text2.setText("Tmoney");

            cv_payement2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("Tmoney");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_tmoney));
                    modeSelect = "Tmoney";
                }
            });
        }
        else if (paysSelect.equals("BurkinaFaso"))
        {
            iv_icon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_orange));
            tv_text1.setText("Orange Money");

            cv_payement1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("Orange Money");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_orange));
                    // The stored key "Orange" differs from the label "Orange Money"; the key is
                    // what reaches the database.
                    modeSelect = "Orange";
                }
            });

            iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
            tv_text2.setText("MobiCash");

            cv_payement2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("MobiCash");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
                    modeSelect = "MobiCash";
                }
            });
        }
        else if (paysSelect.equals("Benin"))
        {
            iv_icon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
            tv_text1.setText("Flooz");

            cv_payement1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("Flooz");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
                    modeSelect = "Flooz";
                }
            });

            iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
            tv_text2.setText("MTN");

            cv_payement2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("MTN");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
                    modeSelect = "MTN";
                }
            });
        }
        else if (paysSelect.equals("Niger"))
        {
            iv_icon1.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
            tv_text1.setText("Flooz");

            cv_payement1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("Flooz");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_flooz));
                    modeSelect = "Flooz";
                }
            });

            iv_icon2.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
            tv_text2.setText("MTN");

            cv_payement2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    tv_mode_select.setText("MTN");
                    iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobicash));
                    modeSelect = "MTN";
                }
            });
        }
        // Tapping outside leaves the dialog open, so the user must pick a card or press back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the seven country cards. Their clicks go to this activity's onClick, where the choice
     * is applied.
     */
    private void openPaysDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View mView = inflater.inflate(R.layout.dialog_pays_select, null);

        CardView cv_Togo = mView.findViewById(R.id.cv_togo);
        CardView cv_Burkina = mView.findViewById(R.id.cv_burkina);
        CardView cv_Benin= mView.findViewById(R.id.cv_benin);
        CardView cv_Ivoire= mView.findViewById(R.id.cv_ivoire);
        CardView cv_Cameroun= mView.findViewById(R.id.cv_cameroun);
        CardView cv_Gabon= mView.findViewById(R.id.cv_gabon);
        CardView cv_Niger= mView.findViewById(R.id.cv_niger);

        cv_Togo.setOnClickListener(this);
        cv_Burkina.setOnClickListener(this);
        cv_Benin.setOnClickListener(this);
        cv_Ivoire.setOnClickListener(this);
        cv_Cameroun.setOnClickListener(this);
        cv_Gabon.setOnClickListener(this);
        cv_Niger.setOnClickListener(this);

        // Changing the country resets the payment mode
        modeSelect = null;
        tv_mode_select.setText("Mode de payement");
        iv_mode.setImageDrawable(getResources().getDrawable(R.drawable.ic_drop_down));

        // Assigning dialog here is what lets onClick close this dialog: it is the latest one
        // created when a country card is tapped.
        builder.setView(mView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Maps a country card to three values: the key used in Firestore paths and payment branches,
     * the name shown on screen, and the dial prefix. For example, the Togo card gives paysSelect
     * "Togo" and paysIndex "+228", and the prefix then appears beside the phone field.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cv_togo:
                // dialog holds the country dialog at this point, since openPaysDialog assigned it
                // last.
                dialog.dismiss();
                paysSelect = "Togo";
                iv_pays.setImageDrawable(getResources().getDrawable(R.drawable.ic_pays_togo));
                tv_pays_select.setText("Togo");
                tv_index.setText("+228");
                paysIndex = "+228";
                tv_index.setVisibility(View.VISIBLE);
                break;
            case R.id.cv_burkina:
                dialog.dismiss();
                // The key "BurkinaFaso" differs from the display text "Burkina Faso"; only the key
                // is used in Firestore paths and comparisons.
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
                // The key "CoteDivoire" is what goes into paths, while "Cote d'ivoire" is only
                // displayed.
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


    /**
     * Reads every form field into the shared fields, then checks them in a fixed order and shows
     * only the first failing message. Email is the only field not required. When every check
     * passes, the asynchronous checking chain starts.
     */
    private void typeVerifiacation()
    {
        // Spaces inside the number are removed as well, so "90 00 00 00" becomes "90000000". That
        // string is both the Firestore document id and the part appended to the dial prefix.
        phone = et_number.getText().toString().trim().replace(" ", "");
        code = et_code.getText().toString().trim().replace(" ", "");
        nom = et_nom.getText().toString().trim();
        prenom = et_prenom.getText().toString().trim();
        payement_number = et_payement_number.getText().toString().trim().replace(" ", "");
        email = et_email.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it and must match
        // in the retyped field.
        password = et_password.getText().toString();
        ville = et_ville.getText().toString();
        profession = et_profession.getText().toString();
        String password_retype = et_password_retype.getText().toString();

        if (TextUtils.isEmpty(paysSelect))
        {
            Toast.makeText(this, "Veuillez selectionner votre pays...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(phone))
        {
            Toast.makeText(this, "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(code))
        {
            Toast.makeText(this, "Veuillez renseigner votre code parrain...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(nom))
        {
            Toast.makeText(this, "Veuillez renseigner votre nom...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(prenom))
        {
            Toast.makeText(this, "Veuillez renseigner votre prénom...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(modeSelect))
        {
            Toast.makeText(this, "Veuillez selectionner votre mode de payement...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(ville))
        {
            Toast.makeText(this, "Veuillez renseigner votre ville...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(profession))
        {
            Toast.makeText(this, "Veuillez renseigner votre profession...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(payement_number))
        {
            Toast.makeText(this, "Veuillez renseigner votre numéro de payement...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(password))
        {
            Toast.makeText(this, "Veuillez renseigner votre mot de passe...", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(password_retype))
        {
            Toast.makeText(this, "Veuillez retaper votre mot de passe...", Toast.LENGTH_SHORT).show();
        }
        else if (!password.equals(password_retype))
        {
            Toast.makeText(this, "Les mots de passe ne correspond pas...", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // nom is non-empty here because of the earlier check, so substring(0,1) cannot throw.
            // For example, "dUPONT" becomes "Dupont"; prenom is kept as typed.
            nom = nom.substring(0,1).toUpperCase() + nom.substring(1).toLowerCase();

            // This progress dialog stays up through the checks that follow, and each of their
            // failure branches dismisses it.
            loading = Ixreto.dialog.showSimpleProgressDialog(this, "Verification du code de parrainage...");
            loading.show();

            verifyNumberExist();
        }
    }



    /**
     * The phone digits, without the prefix, are the document id under the country's Evendeur
     * users. An existing document stops the flow; a missing one moves on to the sponsor check.
     */
    private void verifyNumberExist()
    {
        firestore.collection(paysSelect).document("Evendeur").collection("Users").document(phone)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot)
            {
                if (documentSnapshot.exists())
                {
                    loading.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Ce numéro de téléphone existe déja", Toast.LENGTH_LONG).show();
                }
                else
                {
                    verifyParrainCode();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                loading.dismiss();
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Looks the sponsor code up as a document id in the country's Parrain users. If found,
     * parrain_name comes from its "nom" field and venparrain stays null, so the later save stores
     * the code itself as "parrain".
     */
    private void verifyParrainCode()
    {
        firestore.collection(paysSelect).document("Parrain").collection("Users").document(code)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot)
            {
                if (documentSnapshot.exists())
                {
                    parrain_name = documentSnapshot.getString("nom");
                    // The old dialog is dismissed before a new one with a different message is
                    // shown, so the step change never leaves two dialogs stacked.
                    loading.dismiss();

                    loading = Ixreto.dialog.showSimpleProgressDialog(InscriptionScreen.this, "Inscription en cours...");
                    loading.show();

                    sendVerificationCode(phone);
                }
                else
                {
                    // Not a sponsor code: it may belong to an Evendeur allowed to sponsor
                    verifyEvendeurCode();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                loading.dismiss();
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Treats the code as the phone id of an existing Evendeur. That user's own "parrain" and
     * "parrain_name" are carried over, and the code is kept as venparrain, but only when its
     * "parrainage" flag is true.
     */
    private void verifyEvendeurCode()
    {
        firestore.collection(paysSelect).document("Evendeur").collection("Users").document(code)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot)
            {
                if (documentSnapshot.exists())
                {
                    parrain_name = documentSnapshot.getString("parrain_name");
                    parrain_number = documentSnapshot.getString("parrain");
                    parrainage = documentSnapshot.getBoolean("parrainage");
                    // The null test comes first because unboxing a null Boolean would throw; a
                    // missing flag is handled like false.
                    if (parrainage != null && parrainage)
                    {
                        // The only place venparrain is set. Being non-null makes
                        // signInWithCredential call saveSousUserOnDatabase.
                        venparrain = code;

                        loading.dismiss();

                        loading = Ixreto.dialog.showSimpleProgressDialog(InscriptionScreen.this, "Inscription en cours...");
                        loading.show();

                        sendVerificationCode(phone);
                    }
                    else
                    {
                        loading.dismiss();
                        Toast.makeText(InscriptionScreen.this, "Cet evendeur n'est pas encore autoriser à vous parrainner...", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    loading.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Code de parrainage incorrect...", Toast.LENGTH_SHORT).show();
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                loading.dismiss();
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * The full number is the prefix plus the digits; for example, "+228" and "12345678" give
     * "+22812345678". Passing the activity ties the callbacks to its lifecycle, and every outcome
     * arrives through mCallBack.
     */
    private void sendVerificationCode(String phoneNumber)
    {
        PhoneAuthProvider phoneAuthProvider = PhoneAuthProvider.getInstance();
        phoneAuthProvider.verifyPhoneNumber(
                paysIndex + phoneNumber, 60, TimeUnit.SECONDS, this, mCallBack
        );
    }


    /**
     * Same request with the token saved in onCodeSent. Success runs onCodeSent again, which
     * replaces verificationId, token, countdown and listeners.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token)
    {
        PhoneAuthProvider phoneAuthProvider = PhoneAuthProvider.getInstance();

        phoneAuthProvider.verifyPhoneNumber(
                paysIndex + phoneNumber, 60, TimeUnit.SECONDS, this, mCallBack, token
        );
    }



    /**
     * Receives the outcome of every phone verification request, first sends and resends alike, and
     * moves the screen from the form to the code entry.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // verifyCode needs verificationId to build the credential, and the resend button needs
            // token.
            verificationId = s;
            token = forceResendingToken;
            linearLayoutInscription.setVisibility(View.GONE);
            linearLayoutCode.setVisibility(View.VISIBLE);
            loading.dismiss();

            // A new countdown starts on each onCodeSent, working on the resend label and card,
            // with the same sixty-second span as the request timeout.
            chrono = new TimeCountDown(startTime, interval, tv_renvoyer, cv_renvoyer);
            chrono.start();

            // These listeners are set here, not in setOnClickListner, because they depend on a
            // sent code. Each later onCodeSent replaces them.
            cv_renvoyer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resend card is hidden while the request runs, so it cannot be tapped
                    // twice.
                    cv_renvoyer.setVisibility(View.GONE);
                    loading = Ixreto.dialog.showSimpleProgressDialog(InscriptionScreen.this, "Renvoi du code de vérification...");
                    loading.show();
                    resendVerificationCode(phone, token);
                }
            });

            cv_valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local shadows the sponsor code field, which stays unchanged for the
                    // save methods.
                    String code = et_codeVerification.getText().toString().trim();
                    if (TextUtils.isEmpty(code)){
                        Toast.makeText(InscriptionScreen.this, "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    }else {
                        loading = Ixreto.dialog.showSimpleProgressDialog(InscriptionScreen.this, "Vérification en cours...");
                        loading.show();
                        verifyCode(code);
                    }
                }
            });
        }

        // Can fire without the user typing anything, when the SMS is read automatically or the
        // number is verified instantly.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential)
        {
            loading.dismiss();
            loading = Ixreto.dialog.showSimpleProgressDialog(InscriptionScreen.this, "Vérification automatique en cours...");
            loading.show();
            String code = phoneAuthCredential.getSmsCode();
            if (code != null){
                verifyCode(code);
            }else {
                // Verified without an SMS code: the credential itself signs in.
                signInWithCredential(phoneAuthCredential);
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Picks a message by exception type: a rejected number format, a request limit, or any
            // other error shown as is.
            loading.dismiss();
            if (e instanceof FirebaseAuthInvalidCredentialsException)
            {
                Toast.makeText(InscriptionScreen.this, "Numéro incorrect", Toast.LENGTH_LONG).show();
            }
            else if (e instanceof FirebaseTooManyRequestsException)
            {
                Toast.makeText(InscriptionScreen.this, "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(InscriptionScreen.this, "Erreur: "+ e, Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Rebuilds a credential from the code and the verificationId saved in onCodeSent, then signs
     * in with it.
     */
    private void verifyCode(String code)
    {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }
    /**
     * On success the token fetch is started but not awaited; the save method chosen by venparrain
     * runs right away. The loading dialog stays up until saveOnlineData or a failure branch
     * dismisses it.
     */
    private void signInWithCredential(PhoneAuthCredential credential)
    {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task)
            {
                if (task.isSuccessful())
                {
                    getCurrentToken();

                    if (venparrain == null){
                        saveUserOnDatabase();
                    }else {
                        saveSousUserOnDatabase();
                    }


                }
                else
                {
                    loading.dismiss();
                    // On failure the flow stops and the exception message is shown.
                    Toast.makeText(InscriptionScreen.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    private void saveUserOnAlgolia()
    {
        Client client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        Index index = client.getIndex(paysSelect + "Evendeur");

        try {
            JSONObject objects = new JSONObject()
                    .put("nom", nom + " " + prenom)
                    .put("phone", phone);

            index.addObjectAsync(objects, null);

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Algoria erreur...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the account to the same path verifyNumberExist checked, with the phone as document
     * id; set replaces any document already there. "parrain" holds the Parrain code typed by the
     * user, with a zero balance, active true and inscrit false.
     */
    private void saveUserOnDatabase()
    {
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("nom", nom + " " + prenom);
        userMap.put("phone", phone);
        userMap.put("password", password);
        userMap.put("pay", modeSelect);
        userMap.put("pay_number", payement_number);
        userMap.put("pays", paysSelect);
        userMap.put("role", "Evendeur");
        userMap.put("mail", email);
        userMap.put("parrain", code);
        userMap.put("parrain_name", parrain_name);
        userMap.put("money", 0);
        userMap.put("active", true);
        userMap.put("sell", "2020-1-1");
        userMap.put("join", Ixreto.date.getCurrentDate());
        userMap.put("inscrit", false);
        userMap.put("ville", ville);
        userMap.put("profession", profession);
        userMap.put("timestamp", Ixreto.date.getCustomTimestamp());

        // Only a successful write leads on to saveOnlineData; a failure dismisses the loading
        // dialog and shows the error.
        firestore.collection(paysSelect).document("Evendeur").collection("Users").document(phone)
                .set(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                saveOnlineData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loading.dismiss();
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same document as saveUserOnDatabase except the sponsor fields: "parrain" holds the
     * sponsoring Evendeur's own parrain, and "venparrain" holds the code typed, which is that
     * Evendeur's phone.
     */
    private void saveSousUserOnDatabase()
    {
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("nom", nom + " " + prenom);
        userMap.put("phone", phone);
        userMap.put("password", password);
        userMap.put("pay", modeSelect);
        userMap.put("pay_number", payement_number);
        userMap.put("pays", paysSelect);
        userMap.put("role", "Evendeur");
        userMap.put("mail", email);
        userMap.put("parrain", parrain_number);
        userMap.put("parrain_name", parrain_name);
        userMap.put("venparrain", code);
        userMap.put("money", 0);
        userMap.put("active", true);
        userMap.put("sell", "2020-1-1");
        userMap.put("join", Ixreto.date.getCurrentDate());
        userMap.put("inscrit", false);
        userMap.put("ville", ville);
        userMap.put("profession", profession);
        userMap.put("timestamp", Ixreto.date.getCustomTimestamp());

        firestore.collection(paysSelect).document("Evendeur").collection("Users").document(phone)
                .set(userMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                saveOnlineData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loading.dismiss();
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores a local copy of the new account in "online_data". autoLogin is set to "Inscription"
     * and inscrit false matches the Firestore document. apply writes asynchronously.
     */
    private void saveOnlineData()
    {
        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pays", paysSelect);
        editor.putString("nom", nom + " " + prenom);
        editor.putString("role", "Evendeur");
        editor.putString("password", password);
        editor.putString("phone", phone);
        editor.putString("autoLogin", "Inscription");
        editor.putString("connect", Ixreto.date.getCurrentDate());
        editor.putString("online", Ixreto.date.getCurrentDate());
        editor.putBoolean("inscrit", false);
        editor.apply();

        loading.dismiss();
        Intent inscription = new Intent(InscriptionScreen.this, InscriptionValidationScreen.class);
        // ChooseScreen exposes a static reference; finishing it removes it from the back stack
        // along with this screen.
        if (ChooseScreen.chooseScreen != null) {
            ChooseScreen.chooseScreen.finish();
        }
        startActivity(inscription);
        // Finishing here means back from the validation screen does not return to the filled form.
        finish();
    }



    /**
     * Fetches the device's instance id token and passes it through a Token object to updateToken.
     * An unsuccessful task is ignored, so registration carries on without it.
     */
    private void getCurrentToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task)
            {
                if (task.isSuccessful())
                {
                    Token token1 = new Token(task.getResult().getToken());
                    updateToken(token1.getToken());
                }
            }
        });
    }
    /**
     * Writes the token under the country's Token users with the phone as document id. set replaces
     * the whole document, and with no listeners attached, success or failure is never reported.
     */
    private void updateToken(String myToken)
    {
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("token", myToken);

        firestore.collection(paysSelect).document("Token").collection("Users").document(phone).set(userMap);
    }
}
