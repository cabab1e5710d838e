/*
 * Wraps a Context to create the app's single high-importance notification channel and build
 * notifications for it. The constructor registers the channel on Android O and later, and
 * getManager fetches the system NotificationManager. getVendeurChannelNotification returns a
 * builder bound to that channel, which the caller finishes and posts.
 */
package com.ixreto.evendeur.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.ixreto.evendeur.R;

public class NotificationHelper extends ContextWrapper {
	private static final String IXRETO_CHANNEL_ID = "455";
	private static final String IXRETO_CHANNEL_NAME = "evendeur";



	NotificationManager manager;

	@RequiresApi(api = Build.VERSION_CODES.O)
	public NotificationHelper(Context base) {
		super(base);
		// The channel is requested on every construction; registering an id that already exists
		// does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			createChannel();
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createChannel() {
		NotificationChannel channel = new NotificationChannel(IXRETO_CHANNEL_ID,
				IXRETO_CHANNEL_NAME,
				NotificationManager.IMPORTANCE_HIGH);
		Uri defaultSound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sound_notifi);
		// Channel sound uses notification-ringtone usage with sonification content; on O and
		// later, the channel's sound, lights and vibration apply to notifications posted to it.
		AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
		channel.enableLights(true);
		channel.enableVibration(true);
		channel.setSound(defaultSound, audioAttributes);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		getManager().createNotificationChannel(channel);
	}

	/**
	 * Fetches the manager on the first call and caches it in the field for later calls.
	 */
	public NotificationManager getManager() {
		if (manager == null)
			manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int channelId = Integer.parseInt(IXRETO_CHANNEL_ID);
		manager.cancel(channelId);
		return manager;
	}


	@RequiresApi(api = Build.VERSION_CODES.O)
	public Notification.Builder getVendeurChannelNotification(String title, String message, PendingIntent pendingIntent, Uri soundUri) {
		return new Notification.Builder(getApplicationContext(), IXRETO_CHANNEL_ID)
				.setContentIntent(pendingIntent)
				.setContentTitle(title)
				.setContentText(message)
				.setSound(soundUri)
				.setSmallIcon(R.drawable.evendeur_icon_petit)
				.setAutoCancel(true);

	}
}
