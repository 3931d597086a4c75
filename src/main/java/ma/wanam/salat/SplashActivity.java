/*
 * Shows a splash layout, waits a quarter of a second after each resume, then runs a background
 * task that requests a location through FillDailyTimetableService when use_my_location is on. When
 * that task finishes it opens SalatTimes and finishes itself.
 */
package ma.wanam.salat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ma.wanam.salat.service.FillDailyTimetableService;

import org.joda.LocaleHelper;

public class SplashActivity extends Activity {

    private static final Looper mainLooper = Looper.getMainLooper();
    /**
     * Per-instance handler on the main looper, so onPause can drop only this screen's pending
     * start.
     */
    private final Handler handler = new Handler(SplashActivity.mainLooper);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash);
        try {
            LocaleHelper.applyLanguage(this);
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Posted on the main looper. Every resume posts a new task; onPause drops one not yet run.
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                StartupTask task = new StartupTask();
                task.execute();
            }
        }, 250);

    }

    @Override
    protected void onPause() {

        // Removes the pending start, so leaving the screen within 250 ms opens nothing.
        this.handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    // background thread
    private class StartupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... unused) {

            // Runs off the main thread; the main screen is opened only after this returns.
            if (MainApplication.preferences.getBoolean("use_my_location", false))
                FillDailyTimetableService.requestLocation(true);
            return (null);
        }

        // main thread
        @Override
        protected void onPostExecute(final Void unused) {

            try {

                final Intent intent = new Intent(SplashActivity.this,
                        SalatTimes.class);
                SplashActivity.this.startActivity(intent);
                // Finishing the splash keeps it out of the back stack.
                SplashActivity.this.finish();
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
    }
}
