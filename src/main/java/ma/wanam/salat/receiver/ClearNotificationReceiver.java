/*
 * Receives the delete intent set by SalatNotifier and stops the athan and notifications when the
 * user dismisses the notification.
 */
package ma.wanam.salat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.wanam.salat.SalatNotifier;

public class ClearNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SalatNotifier.clearNotification();
	}
}
