/*
 * Handles a tap on the prayer notification: it stops the athan, cancels notifications and opens
 * the SalatTimes screen.
 */
package ma.wanam.salat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.wanam.salat.SalatNotifier;
import ma.wanam.salat.SalatTimes;

public class ClickNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SalatNotifier.clearNotification();
		Intent mIntent = new Intent(context, SalatTimes.class);
		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP reuses an
		// existing SalatTimes and closes any activities above it.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mIntent);
	}
}
