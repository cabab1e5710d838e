/*
 * Static helpers shared across screens. They restore the signed-in user from SharedPreferences
 * into Prevalent, map country names to flag icons, dialing prefixes and fixed ids, format dates in
 * French, colour the status bar, open a WhatsApp chat, and push a notification to another user.
 * Most helpers read Prevalent.onlineUsers, so initialiseUsersData must run first; a null
 * onlineUsers makes them throw. The notification sender reads the recipient's token from the
 * Firestore path that MyFirebaseMessaging.updateToken writes, then posts an FCM data message whose
 * keys the receiver reads back.
 */
package com.ixreto.evendeur.prevalent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixreto.evendeur.R;
import com.ixreto.evendeur.model.Personnel;
import com.ixreto.evendeur.model.PersonnelAdmin;
import com.ixreto.evendeur.notification.APIService;
import com.ixreto.evendeur.notification.Client;
import com.ixreto.evendeur.notification.DataMessage;
import com.ixreto.evendeur.notification.MyResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fonctions {


	/**
	 * Rebuilds the session user from the "online_data" preferences; absent string keys come back
	 * null and absent flags false. Role "Admin" gets a PersonnelAdmin carrying the fonction_*
	 * permission flags, stored in both onlineUsers and onlineAdmin, and it does not receive the
	 * sponsorship, payment, device or room fields. Any other role gets a plain Personnel with
	 * those fields, and onlineAdmin is left as it was.
	 */
	public static void initialiseUsersData(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("online_data", Context.MODE_PRIVATE);
		String role = sharedPreferences.getString("role", null);
		String phone = sharedPreferences.getString("phone", null);
		String pays = sharedPreferences.getString("pays", null);
		String password = sharedPreferences.getString("password", null);
		String nom = sharedPreferences.getString("nom", null);
		String parrain = sharedPreferences.getString("parrain", null);
		String parrain_name = sharedPreferences.getString("parrain_name", null);
		String pay = sharedPreferences.getString("pay", null);
		String pay_number = sharedPreferences.getString("pay_number", null);
		String venparrain = sharedPreferences.getString("venparrain", null);
		String device = sharedPreferences.getString("device", null);
		String room = sharedPreferences.getString("room", null);
		boolean parrainage = sharedPreferences.getBoolean("parrainage", false);


		Personnel personnel = new Personnel();
		personnel.setNom(nom);
		personnel.setPhone(phone);
		personnel.setPays(pays);
		personnel.setPassword(password);
		personnel.setRole(role);
		personnel.setParrain(parrain);
		personnel.setParrain_name(parrain_name);
		personnel.setPay(pay);
		personnel.setPay_number(pay_number);
		personnel.setVenparrain(venparrain);
		personnel.setDevice(device);
		personnel.setRoom(room);
		personnel.setParrainage(parrainage);
		if (!personnel.getRole().equals("Admin")) {
			Prevalent.onlineUsers = personnel;
		} else {
			Boolean fonction_add_produit = sharedPreferences.getBoolean("fonction_add_produit", false);
			Boolean fonction_liste_produit = sharedPreferences.getBoolean("fonction_liste_produit", false);
			Boolean fonction_vente = sharedPreferences.getBoolean("fonction_vente", false);
			Boolean fonction_promo = sharedPreferences.getBoolean("fonction_promo", false);
			Boolean fonction_payement = sharedPreferences.getBoolean("fonction_payement", false);
			Boolean fonction_classement = sharedPreferences.getBoolean("fonction_classement", false);
			Boolean fonction_depense = sharedPreferences.getBoolean("fonction_depense", false);
			Boolean fonction_livraison = sharedPreferences.getBoolean("fonction_livraison", false);
			Boolean fonction_vente_livreur = sharedPreferences.getBoolean("fonction_vente_livreur", false);
			Boolean fonction_message = sharedPreferences.getBoolean("fonction_message", false);
			Boolean fonction_retard = sharedPreferences.getBoolean("fonction_retard", false);
			Boolean fonction_sav = sharedPreferences.getBoolean("fonction_sav", false);
			Boolean fonction_stock = sharedPreferences.getBoolean("fonction_stock", false);
			Boolean fonction_inscription = sharedPreferences.getBoolean("fonction_inscription", false);


			PersonnelAdmin personnelAdmin = new PersonnelAdmin();
			personnelAdmin.setNom(nom);
			personnelAdmin.setPhone(phone);
			personnelAdmin.setPays(pays);
			personnelAdmin.setPassword(password);
			personnelAdmin.setRole(role);
			personnelAdmin.setFonction_add_produit(fonction_add_produit);
			personnelAdmin.setFonction_liste_produit(fonction_liste_produit);
			personnelAdmin.setFonction_vente(fonction_vente);
			personnelAdmin.setFonction_promo(fonction_promo);
			personnelAdmin.setFonction_payement(fonction_payement);
			personnelAdmin.setFonction_sav(fonction_sav);
			personnelAdmin.setFonction_classement(fonction_classement);
			personnelAdmin.setFonction_depense(fonction_depense);
			personnelAdmin.setFonction_livraison(fonction_livraison);
			personnelAdmin.setFonction_vente_livreur(fonction_vente_livreur);
			personnelAdmin.setFonction_message(fonction_message);
			personnelAdmin.setFonction_retard(fonction_retard);
			personnelAdmin.setFonction_stock(fonction_stock);
			personnelAdmin.setFonction_inscription(fonction_inscription);
			Prevalent.onlineUsers = personnelAdmin;
			Prevalent.onlineAdmin = personnelAdmin;
		}


	}


	/**
	 * Expects year-month-day joined by '-': for input "AAAA-07-JJ", month 7 gives "JJ Juillet
	 * AAAA". A month outside 1 to 12 leaves the name empty, giving two spaces. Fewer than three
	 * parts throws ArrayIndexOutOfBoundsException, and a non-numeric month throws
	 * NumberFormatException.
	 */
	public static String getDateFormat(String date) {
		String[] splited = date.split("-");
		String annee = splited[0];
		String mois_inter = splited[1];
		String jour = splited[2];
		String mois = "";

		int i = Integer.parseInt(mois_inter);

		if (i == 1) mois = "Janvier";
		else if (i == 2) mois = "Février";
		else if (i == 3) mois = "Mars";
		else if (i == 4) mois = "Avril";
		else if (i == 5) mois = "Mai";
		else if (i == 6) mois = "Juin";
		else if (i == 7) mois = "Juillet";
		else if (i == 8) mois = "Août";
		else if (i == 9) mois = "Septembre";
		else if (i == 10) mois = "Octobre";
		else if (i == 11) mois = "Novembre";
		else if (i == 12) mois = "Decembre";
		return jour + " " + mois + " " + annee;
	}

	/**
	 * color is a color resource id resolved through ContextCompat; below Lollipop the call does
	 * nothing.
	 */
	public static void setTopBarColor(Context context, Window window, int color) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The translucent-status flag must be cleared and system-bar backgrounds enabled, or
			// setStatusBarColor has no visible effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(context, color));
		}

	}


	/**
	 * A country not listed here leaves the ImageView's current image unchanged.
	 */
	public static void setPaysIcon(ImageView paysIcon) {
		switch (Prevalent.onlineUsers.getPays()) {

			case "Togo":
				paysIcon.setImageResource(R.drawable.ic_pays_togo);
				break;
			case "Cameroun":
				paysIcon.setImageResource(R.drawable.ic_pays_cameroun);
				break;

			case "CoteDivoire":
				paysIcon.setImageResource(R.drawable.ic_pays_cote_ivoire);
				break;

			case "BurkinaFaso":
				paysIcon.setImageResource(R.drawable.ic_pays_burkina);
				break;

			case "Benin":
				paysIcon.setImageResource(R.drawable.ic_pays_benin);
				break;

			case "Niger":
				paysIcon.setImageResource(R.drawable.ic_pays_niger);
				break;
			case "Gabon":
				paysIcon.setImageResource(R.drawable.ic_pays_gabon);
				break;

		}
	}

	/**
	 * Every listed country returns the same id; any other country returns null, and a null country
	 * throws in the switch.
	 */
	public static String getAdministrateurPays() {
		switch (Prevalent.onlineUsers.getPays()) {


			case "Togo":
				return "90000001";


			case "Cameroun":
				return "90000001";


			case "CoteDivoire":
				return "90000001";


			case "BurkinaFaso":
				return "90000001";


			case "Benin":
				return "90000001";


			case "Niger":
				return "90000001";


			case "Gabon":
				return "90000001";

		}
		return null;
	}

	/**
	 * Same shape as getAdministrateurPays with its own id: one value for all listed countries,
	 * null otherwise.
	 */
	public static String getGestionnairePays() {
		switch (Prevalent.onlineUsers.getPays()) {


			case "Togo":
				return "90000002";


			case "Cameroun":
				return "90000002";


			case "CoteDivoire":
				return "90000002";


			case "BurkinaFaso":
				return "90000002";


			case "Benin":
				return "90000002";


			case "Niger":
				return "90000002";


			case "Gabon":
				return "90000002";

		}
		return null;
	}

	/**
	 * Calling equals on the constant lets a null pays fall through to null instead of throwing.
	 */
	public static String getPaysIndex(String pays) {
		if ("Togo".equals(pays)) {
			return "+228";
		} else if ("BurkinaFaso".equals(pays)) {
			return "+226";
		} else if ("Benin".equals(pays)) {
			return "+229";
		} else if ("CoteDivoire".equals(pays)) {
			return "+225";
		} else if ("Cameroun".equals(pays)) {
			return "+237";
		} else if ("Gabon".equals(pays)) {
			return "+241";
		} else if ("Niger".equals(pays)) {
			return "+227";
		}
		return null;
	}

	/**
	 * Builds a WhatsApp chat link from the user's country dialing prefix plus number, with one
	 * encoded space as prefilled text, and starts it only if the WhatsApp app can resolve it.
	 */
	public static void messageWhatsapp(Context context, String number) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		try {
			String url = "https://api.whatsapp.com/send?phone=" + Fonctions.getPaysIndex(Prevalent.onlineUsers.getPays()) + number + "&text=" + URLEncoder.encode(" ", "UTF-8");
			i.setPackage("com.whatsapp");

			i.setData(Uri.parse(url));
			// NEW_TASK is needed because the activity is started from the application context,
			// which has no task of its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (i.resolveActivity(context.getPackageManager()) != null) {
				context.getApplicationContext().startActivity(i);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Sends asynchronously in two hops: a Firestore read of the recipient's token under the
	 * sender's country, then an FCM POST through Retrofit. A recipient without a stored token is
	 * skipped, and a failed Firestore read has no listener attached, so nothing is sent.
	 */
	public static void sendNotificationToUser(String usersUid, String type, String role, String target, String title, String message) {
		APIService apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

		DocumentReference userToken = FirebaseFirestore.getInstance().collection(Prevalent.onlineUsers.getPays())
				.document("Token").collection("Users").document(usersUid);

		userToken.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
			@Override
			public void onSuccess(DocumentSnapshot documentSnapshot) {
				String usertoken = documentSnapshot.getString("token");
				if (usertoken != null) {
					// These are the keys MyFirebaseMessaging reads; reciever is an extra key that
					// the receiver does not read.
					Map<String, String> data = new HashMap<>();
					data.put("title", title);
					data.put("type", type);
					data.put("target", target);
					data.put("message", message);
					data.put("role", role);
					data.put("reciever", usersUid);

					DataMessage dataMessage = new DataMessage(usertoken, data);

					apiService.sendNotification(dataMessage).enqueue(new Callback<MyResponse>() {
						@Override
						public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
							if (response.code() == 200) {
								int code = response.body().success;

							}
						}

						@Override
						public void onFailure(Call<MyResponse> call, Throwable t) {

						}
					});

				}
			}
		});
	}


}
