/*
 * Holds one static partial wake lock. acquireWakeLock takes the lock when it is not held and
 * always queues a release on the main thread 3 seconds later. releaseWakeLock frees the lock and
 * drops any queued release.
 */
package ma.wanam.salat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

public class WakeLockHelper {

	private static PowerManager.WakeLock wakeLock;
	private static final Looper mainLooper = Looper.getMainLooper();
	private static final Handler handler = new Handler(mainLooper);
	private static Runnable releaseTask = new Runnable() {
		@Override
		public void run() {
			releaseWakeLock();
		}
	};

	public static void releaseWakeLock() {
		try {
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Removing the queued task keeps a stale release from firing after a later acquire.
			handler.removeCallbacks(releaseTask);
		}
	}

	public static void acquireWakeLock(Context context) {
		try {
			if (wakeLock == null || !wakeLock.isHeld()) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getName());
				wakeLock.acquire();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Runs even when the lock was already held, so repeated calls queue more than one
			// release task.
			handler.postDelayed(releaseTask, 3000L);
		}
	}
}
