/*
 * Starts StartNotificationService while briefly holding a wake lock; the lock is released in
 * finally as soon as startService returns.
 */
package ma.wanam.salat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ma.wanam.salat.WakeLockHelper;
import ma.wanam.salat.service.StartNotificationService;

public class StartNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			WakeLockHelper.acquireWakeLock(context);
			context.startService(new Intent(context, StartNotificationService.class));
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			WakeLockHelper.releaseWakeLock();
		}
	}
}
