package com.norrorex.mkk.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norrorex.ls.R;

/**
 * Receives the push broadcast (com.google.android.c2dm.intent.RECEIVE) and posts a notification
 * with its "message" text; a tap opens OpenDetail with the push's "macid", the match id.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The channel id. A different id makes a new channel, and settings made on the old one do not
	 * carry over.
	 */
	static final String KANAL = "mkk";

	@Override
	public void onReceive(Context context, Intent intent) {
		String macid = intent.getStringExtra("macid");
		String mesaj = intent.getStringExtra("message");
		System.out.println("push : " + macid + " " + mesaj);
		// A push without a match id gets no notification. The message may be null and is then
		// shown empty.
		if (macid == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent ac = new Intent(context, OpenDetail.class);
		ac.putExtra("macid", macid);
		// This is started from outside an Activity, so it needs a new task.
		ac.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One notification and one pending intent per match: a later push for the same match
		// replaces its notification, pushes for other matches keep theirs.
		PendingIntent pi = PendingIntent.getActivity(context, macid.hashCode(), ac,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder b = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(mesaj)
				.setContentIntent(pi)
				.setAutoCancel(true);
		// Channels exist from Android 8 (O). Creating the same id again keeps the user's settings
		// for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(KANAL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			b.setChannelId(KANAL);
		}
		nm.notify(macid.hashCode(), b.build());
	}
}
