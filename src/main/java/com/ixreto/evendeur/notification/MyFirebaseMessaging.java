/*
 * Receives Firebase Cloud Messaging events for the app. Each new registration token is written to
 * Firestore under the signed-in user's country and phone, so senders can look it up later. Each
 * incoming data message becomes a system notification that opens a screen when tapped. Both
 * notification paths read the same five data keys (title, type, target, message, role), pick the
 * screen from role and type, and post under a random id. On Android O and later the notification
 * goes through NotificationHelper's channel; older versions build it directly with
 * NotificationCompat.
 */
package com.ixreto.evendeur.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.ixreto.evendeur.MainChallenge;
import com.ixreto.evendeur.MainChat;
import com.ixreto.evendeur.MainMenu;
import com.ixreto.evendeur.MainVente;
import com.ixreto.evendeur.R;
import com.ixreto.evendeur.SplashScreen;
import com.ixreto.evendeur.prevalent.Prevalent;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessaging extends FirebaseMessagingService {
	FirebaseFirestore firestore = FirebaseFirestore.getInstance();


	/**
	 * The token is saved only when Prevalent.onlineUsers is already set, because updateToken needs
	 * that user's country and phone to build the document path; with no user loaded, the new token
	 * is not stored here.
	 */
	@Override
	public void onNewToken(@NonNull String token) {
		super.onNewToken(token);
		if (Prevalent.onlineUsers != null){
			updateToken(token);
		}

	}

	/**
	 * Writes {token: ...} to <pays>/Token/Users/<phone>, the same path
	 * Fonctions.sendNotificationToUser reads; set replaces the whole document.
	 */
	private void updateToken(String token) {
		Map<String, Object> usersData = new HashMap<>();
		usersData.put("token", token);
		DocumentReference userRef = firestore.collection(Prevalent.onlineUsers.getPays()).document("Token")
				.collection("Users").document(Prevalent.onlineUsers.getPhone());
		userRef.set(usersData);

	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		if (remoteMessage.getData() != null) {
			// Picks the builder by version because notification channels exist only from API 26.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				sendNotificationAPI26(remoteMessage);
			else sendNotification(remoteMessage);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void sendNotificationAPI26(RemoteMessage remoteMessage) {

		Map<String, String> data = remoteMessage.getData();
		String title = data.get("title");
		String type = data.get("type");
		String target = data.get("target");
		String message = data.get("message");
		String role = data.get("role");
		Intent intent;

		// For role "Evendeur", Vente and ProduitAdd open their screens with target as id,
		// Challenge always passes id "1", and any other type opens SplashScreen. For any other
		// role, only type Message opens MainChat, passing title, the role value as the phone
		// extra, and target as room.
		if (role.equals("Evendeur")) {
			if (type.equals("Vente")) {
				intent = new Intent(this, MainVente.class);
				intent.putExtra("id", target);
			} else if (type.equals("Challenge")) {
				intent = new Intent(this, MainChallenge.class);
				intent.putExtra("id", "1");
			} else if (type.equals("ProduitAdd")) {
				intent = new Intent(this, MainMenu.class);
				intent.putExtra("id", target);
			} else {
				intent = new Intent(this, SplashScreen.class);
			}
		} else {
			if (type.equals("Message")) {
				intent = new Intent(this, MainChat.class);
				intent.putExtra("nom", title);
				intent.putExtra("phone", role);
				intent.putExtra("room", target);
			} else {
				intent = new Intent(this, SplashScreen.class);
			}
		}
		// CLEAR_TOP brings an existing instance of the target screen forward and closes the
		// activities above it, instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A random request code keeps each PendingIntent distinct, so a later notification does
		// not reuse an earlier one's intent and extras; the same value is the notification id, so
		// notifications do not replace one another.
		int i = new Random().nextInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, i, intent,
				PendingIntent.FLAG_ONE_SHOT);
		Uri defaultSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound_notifi);
		NotificationHelper notificationHelper = new NotificationHelper(this);
		Notification.Builder builder = notificationHelper.getVendeurChannelNotification(title, message, pendingIntent, defaultSound);
		notificationHelper.getManager().notify(i, builder.build());


	}

	/**
	 * Pre-O path with the same routing as sendNotificationAPI26, but the sound is set on the
	 * notification itself because there is no channel to carry it.
	 */
	private void sendNotification(RemoteMessage remoteMessage) {


		Map<String, String> data = remoteMessage.getData();
		String title = data.get("title");
		String type = data.get("type");
		String target = data.get("target");
		String message = data.get("message");
		String role = data.get("role");

		Intent intent;

		if (role.equals("Evendeur")) {
			if (type.equals("Vente")) {
				intent = new Intent(this, MainVente.class);
				intent.putExtra("id", target);
			} else if (type.equals("Challenge")) {
				intent = new Intent(this, MainChallenge.class);
				intent.putExtra("id", "1");
			} else if (type.equals("ProduitAdd")) {
				intent = new Intent(this, MainMenu.class);
				intent.putExtra("id", target);
			} else {
				intent = new Intent(this, SplashScreen.class);
			}
		} else {
			if (type.equals("Message")) {
				intent = new Intent(this, MainChat.class);
				intent.putExtra("nom", title);
				intent.putExtra("phone", role);
				intent.putExtra("room", target);
			} else {
				intent = new Intent(this, SplashScreen.class);
			}
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int i = new Random().nextInt();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, i, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound_notifi);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.evendeur_icon_petit)
				.setContentTitle(title)
				.setContentText(message)
				.setSound(defaultSound)
				.setContentIntent(pendingIntent);

		NotificationManager noti = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		noti.notify(i, builder.build());
	}
}
