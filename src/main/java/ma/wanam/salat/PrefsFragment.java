package ma.wanam.salat;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings screen that SalatPrefs shows.
 */
public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app reads MainApplication.preferences, the file named after the package.
        getPreferenceManager().setSharedPreferencesName(getActivity().getPackageName());
        addPreferencesFromResource(R.xml.preferences);
    }
}
