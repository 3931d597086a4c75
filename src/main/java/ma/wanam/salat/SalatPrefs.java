/*
 * Hosts a PrefsFragment, created along with the activity, inside the prefs_main layout.
 */
package ma.wanam.salat;

import android.app.Activity;
import android.os.Bundle;

public class SalatPrefs extends Activity {
    private final PrefsFragment prefsFragment = new PrefsFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_main);

        // Runs after setContentView so the prefs container exists.
        getFragmentManager().beginTransaction().replace(R.id.prefs, prefsFragment).commit();
    }
}
