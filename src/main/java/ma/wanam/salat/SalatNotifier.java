/*
 * Posts the prayer-time notification and can play an athan sound along with it. notifyPrayer
 * stores the context and applies the app language, then buildNotification stops any playing athan
 * and cancels old notifications before it builds a fresh builder. The ringer mode and the
 * "selected_sound" and "selected_athans" preferences decide the next step: either playAthan plays
 * a raw sound and posts, or the system default sound and vibration are set and showNotification
 * posts. The static context, builder and player are shared by all methods. clearNotification, used
 * by the receivers, stops the sound and cancels everything.
 */
package ma.wanam.salat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ma.wanam.salat.receiver.ClearNotificationReceiver;
import ma.wanam.salat.receiver.ClickNotificationReceiver;

import org.joda.SalatConstants;
import org.joda.LocaleHelper;

public class SalatNotifier {
	/**
	 * Set only by notifyPrayer; while it is null, stopPlayback skips cancelling notifications and
	 * showNotification cannot run.
	 */
	private static Context appContext;
	private static NotificationCompat.Builder notificationBuilder;
	private static MediaPlayer athanPlayer;

	private static int getSmallIcon() {
		int smallIconId = R.drawable.ic_launcher;
		// From API 21 the white icon variant is used; older versions keep the launcher icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			smallIconId = R.drawable.ic_launcher_w;
		}
		return smallIconId;
	}

	private static void showNotification() {
		NotificationManager mNotificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel id must match the "notify_salat" id given to the builder in
		// buildNotification, or the notification will not show on Android O and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = appContext.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel("notify_salat", name, importance);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		// Id 0 is always used, so each prayer notification replaces the previous one.
		mNotificationManager.notify(0, notificationBuilder.build());
	}

	private static void playAthan(Context context, @RawRes int soundId) {
		// A sound that fails to play is dropped silently; the notification is posted either way.
		try {
			// Only lights are left as defaults, so the system notification sound does not play
			// over the athan.
			notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			// The previous athan's player, stopped by now, is released before it is replaced.
			if (athanPlayer != null) {
				athanPlayer.release();
				athanPlayer = null;
			}
			// MediaPlayer.create returns null when it fails, so start then throws and the catch
			// swallows it.
			athanPlayer = MediaPlayer.create(context, soundId);
			athanPlayer.start();
		} catch (Throwable t) {
		}
		showNotification();
	}

	/**
	 * index selects the prayer name from SalatConstants.salatNameIds, and when is the timestamp
	 * shown on the notification.
	 */
	private static void buildNotification(Context context, int index, long when) {
		// Stops the previous athan and cancels the previous notification before the new one is
		// built.
		stopPlayback();
		String appName = context.getString(R.string.app_name);
		String allahu_akbar = "";
		// Index 1 gets no prefix, so its text is "<time_for> <name>"; index 3 gives
		// "<allahu_akbar>: <time_for> <name>".
		if (index != 1) {
			allahu_akbar = context.getString(R.string.allahu_akbar) + ": ";
		}
		String salatTimeName = allahu_akbar + context.getString(R.string.time_for) + " "
				+ context.getString(SalatConstants.salatNameIds[index]);
		notificationBuilder = new NotificationCompat.Builder(context, "notify_salat");
		// Both intents use request code 0; FLAG_CANCEL_CURRENT replaces any earlier pending
		// intent, and FLAG_ONE_SHOT allows it to fire only once.
		notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0,
				new Intent(context, ClickNotificationReceiver.class),
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT));
		notificationBuilder.setDeleteIntent(
				PendingIntent.getBroadcast(context, 0, new Intent(context, ClearNotificationReceiver.class),
						PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT));

		notificationBuilder.setSmallIcon(getSmallIcon());
		notificationBuilder.setContentTitle(appName);
		notificationBuilder.setContentText(salatTimeName);
		notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		notificationBuilder.setWhen(when);
		notificationBuilder.setTicker(salatTimeName);
		// The preference holds a number as a string and defaults to "0"; a non-numeric value makes
		// parseInt throw.
		int selectedSound = Integer.parseInt(MainApplication.preferences.getString("selected_sound", "0"));
		// When selected_sound is 2 or index is 1, nothing is posted or played.
		if (selectedSound != 2 && index != 1) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			switch (audioManager.getRingerMode()) {
			// In vibrate or silent mode no athan plays; DEFAULT_ALL leaves sound and vibration to
			// the system.
			case AudioManager.RINGER_MODE_VIBRATE:
			case AudioManager.RINGER_MODE_SILENT:
				notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
				break;
			default:
				int defaultSoundId = R.raw.adhan_casa;
				Set<String> selectedAthans = MainApplication.preferences.getStringSet("selected_athans", null);
				// With no saved set, every prayer other than index 1 plays: beep if selected_sound
				// is 1, the fajr sound for index 0, otherwise adhan_casa.
				if (selectedAthans == null) {
					if (selectedSound == 1) {
						defaultSoundId = R.raw.beep;
					} else if (index == 0) {
						defaultSoundId = R.raw.fajr;
					}
					playAthan(context, defaultSoundId);
					// playAthan has already posted the notification.
					return;
				} else {
					List<String> athansList = new ArrayList<String>();
					for (String a : selectedAthans) athansList.add(a);
					// Indices are matched as decimal strings; with the set {"0","4"}, index 4
					// plays adhan_casa and index 3 falls through to DEFAULT_ALL.
					if (athansList.contains(String.valueOf(index))) {
						if (selectedSound == 1) {
							defaultSoundId = R.raw.beep;
						} else if (index == 0) {
							defaultSoundId = R.raw.fajr;
						}
						playAthan(context, defaultSoundId);
						return;
					} else {
						notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
					}
				}
				break;
			}
			// Reached only in vibrate or silent mode or for a prayer missing from the set.
			showNotification();
		}
	}

	public static void clearNotification() {
		stopPlayback();
	}

	public static void notifyPrayer(Context context, int index, long when) {
		appContext = context;
		LocaleHelper.applyLanguage(context);
		buildNotification(context, index, when);
	}

	private static void stopPlayback() {
		// The player is only stopped here; playAthan releases it before creating the next one.
		if (athanPlayer != null && athanPlayer.isPlaying()) {
			athanPlayer.stop();
		}
		if (appContext != null) {
			NotificationManager mNotificationManager = (NotificationManager) appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification this app has posted, not only id 0.
			mNotificationManager.cancelAll();
		}
	}

}
