/*
 * Main screen showing today's prayer timetable and a Qibla compass in two tabs. onCreate records
 * this activity in LocationHelper and either requests missing permissions or builds the screen at
 * once; onRequestPermissionsResult builds it only when no requested permission was refused.
 * setupViews creates the six timetable rows, registers a receiver that updates the timetable, city
 * name and remaining time on app broadcasts, sets up tabs and sensors, and shows a calibration
 * warning on first run. onResume refreshes the timetable and starts accelerometer and magnetometer
 * readings that onSensorChanged turns into compass bearings; onPause stops them. The adapter, rows
 * and text views are static, so they point at whatever the last setupViews call created.
 */
package ma.wanam.salat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ma.wanam.salat.service.FillDailyTimetableService;
import ma.wanam.salat.service.StartNotificationService;
import ma.wanam.salat.view.QiblaCompassView;

import org.joda.PrayerTimes;
import org.joda.SalatConstants;
import org.joda.LocaleHelper;

public class SalatTimes extends Activity implements SensorEventListener {

    /**
     * Static so that the static updateReceiver and FillDailyTimetableService calls can reach them;
     * each setupViews call replaces them with this activity's instances.
     */
    private static SimpleAdapter timetableAdapter;
    private static TextView dateView;
    private static TextView remainingTimeView;
    /**
     * setupViews replaces this list with a new one holding six rows, each a map with the keys
     * time_name and time.
     */
    private static ArrayList<HashMap<String, String>> timeRows = new ArrayList<HashMap<String, String>>(
            6);
    public static TextView cityNameView;
    private PackageInfo packageInfo;
    private AlertDialog dialog;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private QiblaCompassView compassView;
    /**
     * Latest accelerometer and magnetometer readings; a bearing is only computed once both are
     * non-null.
     */
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Static, so it is shared by all instances of this activity; while it is true registerSensors
     * does nothing.
     */
    private static boolean sensorsRegistered = false;
    /**
     * Set once setupViews has registered updateReceiver for this activity, which it does not when
     * the activity closes before its permissions are granted.
     */
    private boolean receiverRegistered = false;
    /**
     * Dispatches on the action string. The cast to Activity holds once onCreate has stored this
     * activity through LocationHelper.setContext.
     */
    private static BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ma.wanam.UPDATE_TIME_TABLE")) {
                FillDailyTimetableService.launch((Activity) LocationHelper.getContext(),
                        PrayerTimes.getInstance(LocationHelper.getContext()),
                        timeRows, timetableAdapter);
            } else if (intent.getAction().equals("ma.wanam.UPDATE_CITY_NAME")) {
                // Sent by LocationHelper with the locality in the city_name extra.
                cityNameView.setText(intent.getStringExtra("city_name"));
            } else if (intent.getAction().equals("ma.wanam.UPDATE_REMAINING_TIME")) {
                remainingTimeView.setText(PrayerTimes.getRemainingTime(LocationHelper.getContext()));
            }
        }
    };

	/**
	 * Sets the framework's private field sHasPermanentMenuKey to false by reflection, so the
	 * options menu is shown through the overflow button even on devices with a menu key. Any
	 * failure, such as the field being absent, is silently ignored.
	 */
	private void forceOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (final Throwable e) {
		}
	}

    /**
     * Accuracy changes are ignored; every reading is used as delivered.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Only the result code is compared, against 1982, the same number this class uses as its
     * permission request code; a match refreshes the timetable.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if (resultCode == 1982) {
            this.refreshTimetable();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * The overflow flag is set again before the framework applies each configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		this.forceOverflowMenu();
		super.onConfigurationChanged(newConfig);
	}

    public void onContentChanged() {

        this.forceOverflowMenu();
        super.onContentChanged();
    }

    @SuppressLint("NewApi")
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Runs on every creation, also when restored from saved state, so that a recreated
        // screen builds its views again.
        	LocationHelper.setContext(this);
	        // 16 dp in pixels for this screen, cut to a whole number before being stored as a
	        // float, e.g. a density of 2.0 gives 32 and 1.5 gives 24.
	        LocationHelper.textSizePx = (int) TypedValue.applyDimension(
	                TypedValue.COMPLEX_UNIT_DIP, 16f, this.getResources()
	                        .getDisplayMetrics());
	        // Each of the five permissions is checked on its own, and only those not yet granted
	        // are requested.
	        List<String> permissions = new ArrayList<String>();
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            permissions
	                    .add(Manifest.permission.ACCESS_FINE_LOCATION);
	        }
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	            permissions
	                    .add(Manifest.permission.ACCESS_COARSE_LOCATION);
	        }
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
	            permissions.add(Manifest.permission.WAKE_LOCK);
	        }
	        if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
	            permissions
	                    .add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
	        }
	        if (ContextCompat.checkSelfPermission(this,
	                "com.android.alarm.permission.SET_ALARM") != PackageManager.PERMISSION_GRANTED) {
	            permissions
	                    .add("com.android.alarm.permission.SET_ALARM");
	        }
	        // With anything missing, the views are built later by onRequestPermissionsResult under
	        // request code 1982; otherwise they are built at once.
	        if (permissions.size() > 0) {
	            ActivityCompat.requestPermissions(this,
	                    permissions.toArray(new String[permissions.size()]),
	                    1982);
	        } else {
	            this.setupViews();
	        }
    }

    /**
     * Initializes the view component's of layout
     */
    @SuppressLint("ResourceAsColor")
    private void setupViews() {

        // A new list on each build, so rows from an earlier build are not carried over.
        timeRows = new ArrayList<HashMap<String, String>>(6);
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("ma.wanam.UPDATE_TIME_TABLE");
        updateFilter.addAction("ma.wanam.UPDATE_CITY_NAME");
        updateFilter.addAction("ma.wanam.UPDATE_REMAINING_TIME");
        // Paired with unregisterReceiver in onDestroy; receiverRegistered records that this build
        // registered it.
        this.registerReceiver(updateReceiver, updateFilter);
        this.receiverRegistered = true;
        // Preferences are loaded lazily under the package name in private mode if no other
        // component has loaded them yet.
        if (MainApplication.preferences == null)
            MainApplication.preferences = this.getSharedPreferences(MainApplication.getAppContext()
                    .getPackageName(), Context.MODE_PRIVATE);
        this.forceOverflowMenu();
        // Runs before setContentView and before the strings below are read.
        LocaleHelper.applyLanguage(this);
        setContentView(R.layout.main);
        try {

            this.packageInfo = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {

            e1.printStackTrace();
        }
        // Rows 0 to 5 get their names from SalatConstants.salatNameIds; only time_name is set
        // here, and the time key is left empty.
        for (int i = 0; i <= 5; i++) {

            HashMap<String, String> m = new HashMap<String, String>();
            m.put("time_name", this.getString(SalatConstants.salatNameIds[i]));
            timeRows.add(i, m);
        }

        // Every row reports itself disabled, so list items cannot be selected or clicked.
        timetableAdapter = new SimpleAdapter(this, timeRows,
                R.layout.timetable_row, new String[]{"time_name", "time"},
                new int[]{R.id.time_name, R.id.time}) {

        	@Override
        	public boolean areAllItemsEnabled() {
        		return false;
        	}
        	
			@Override
			public boolean isEnabled(int arg0) {
				return false;
			}
		};

        ((ListView) this.findViewById(R.id.timetable))
                .setAdapter(timetableAdapter);
        ((ListView) this.findViewById(R.id.timetable))
                .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

                    // Counts the rows added to the list and is never reset. The row added when the
                    // count equals getCurrentSalatIndex() gets the highlight colours, e.g. index 2
                    // highlights the third row added; the check stops after six additions.
                    private int addedCount = 0;

                    public void onChildViewAdded(View parent, View child) {
                        if (MainApplication.prayerTimes.getCurrentSalatIndex() == addedCount
                                && addedCount < 6) {
                            child.setBackgroundColor(SalatTimes.this
                                    .getResources().getColor(
                                            R.color.app_bg_start));
                            ((TextView) child.findViewById(R.id.time))
                                    .setTextColor(Color.WHITE);
                            ((TextView) child.findViewById(R.id.time_name))
                                    .setTextColor(Color.WHITE);
                        }
                        // The first added row also refreshes the remaining-time text, if that view
                        // has already been found.
                        if (this.addedCount == 0 && remainingTimeView != null)
                            remainingTimeView.setText(PrayerTimes
                                    .getRemainingTime(LocationHelper.getContext()));
                        this.addedCount++;
                    }

                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
        this.loadDisplayMetrics();
        dateView = (TextView) this.findViewById(R.id.date);
        remainingTimeView = (TextView) this.findViewById(R.id.dateToAthan);
        cityNameView = (TextView) this.findViewById(R.id.cityName);
        updateDateText();
        // setup() is needed because this TabHost comes from the layout rather than a TabActivity.
        TabHost tabHost = (TabHost) findViewById(R.id.tabs);
        tabHost.setup();
        // One
        TabHost.TabSpec spec1 = tabHost.newTabSpec("one");
        spec1.setContent(R.id.today_content);
        // today_content is passed only to supply layout parameters; attachToRoot is false, so the
        // indicator is not added to it.
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.indicator, (ViewGroup) findViewById(R.id.today_content),
                false);
        ((TextView) tabIndicator.findViewById(R.id.title_indicator))
                .setText(this.getString(R.string.today));
        ((ImageView) tabIndicator.findViewById(R.id.image_indicator))
                .setImageResource(R.drawable.clock);
        spec1.setIndicator(tabIndicator);
        tabHost.addTab(spec1);

        // Two
        TabHost.TabSpec spec2 = tabHost.newTabSpec("two");
        spec2.setContent(R.id.compass_content);
        View tabIndicator2 = LayoutInflater.from(this).inflate(
                R.layout.indicator,
                (ViewGroup) findViewById(R.id.today_content), false);
        ((TextView) tabIndicator2.findViewById(R.id.title_indicator))
                .setText(this.getString(R.string.qibla));
        ((ImageView) tabIndicator2.findViewById(R.id.image_indicator))
                .setImageResource(R.drawable.compass);
        spec2.setIndicator(tabIndicator2);
        tabHost.addTab(spec2);

        /* Compass */
        this.compassView = (QiblaCompassView) this.findViewById(R.id.compass_view);
        this.sensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = this.sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Screen dimensions
        int[] dim;
        // Above API 12, Display.getSize fills MainApplication.screenSize; older versions read the
        // display's width and height directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            // New way
            this.getWindowManager().getDefaultDisplay()
                    .getSize(MainApplication.screenSize);
            dim = new int[]{MainApplication.getScreenSize().x,
                    MainApplication.getScreenSize().y};
        } else {
            // Legacy way
            WindowManager windowManager = (WindowManager) this
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            dim = new int[]{display.getWidth(), display.getHeight()};
        }

        // Size, stored location and a bearing of 0 are applied so the compass can be drawn before
        // any sensor reading arrives.
        this.compassView.setDimensions(dim[0], dim[1]);
        this.applyCompassLocation();
        this.setCompassBearing(0f);
        // firstRun defaults to true, so the calibration warning only appears on the first build;
        // the finally block clears the flag even if the dialog fails, so it is not shown again.
        if (MainApplication.preferences.getBoolean("firstRun", true)) {
            try {

                LayoutInflater inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(
                        R.layout.calibration_warn,
                        (ViewGroup) this.findViewById(R.id.calib_warn));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.app_name);
                builder.setView(layout)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        dialog.dismiss();
                                    }
                                }).setCancelable(false);
                this.dialog = builder.create();
				// The dialog is skipped while the activity is finishing.
				if (!this.isFinishing())
					this.dialog.show();
            } catch (Throwable e) {

                e.printStackTrace();
            } finally {

                MainApplication.preferences.edit().putBoolean("firstRun", false)
                        .commit();
            }
        }
    }

    /**
     * Loads screen density
     */
    private void loadDisplayMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
    }

    /**
     * Registers the magnetometer and accelerometer sensors.
     */
    private void registerSensors() {

        // Registers only when both sensors exist; without either, no readings arrive and the
        // compass keeps the bearing set in setupViews.
        if (!SalatTimes.sensorsRegistered) {

            if (this.sensorManager != null) {

                if (this.accelerometer != null && this.magnetometer != null) {

                    this.sensorManager.registerListener(this, this.accelerometer,
                            SensorManager.SENSOR_DELAY_FASTEST);
                    this.sensorManager.registerListener(this, this.magnetometer,
                            SensorManager.SENSOR_DELAY_FASTEST);
                    SalatTimes.sensorsRegistered = true;
                }
            }
        }
    }

    /**
     * Unregisters the magnetometer and accelerometer sensors.
     */
    private void unregisterSensors() {

        // The shared flag is cleared whether or not a listener was registered.
        if (SalatTimes.sensorsRegistered)
            this.sensorManager.unregisterListener(this);
        SalatTimes.sensorsRegistered = false;
    }

    /**
     * Refreshes the time table by running FillDailyTimetableService
     */
    private void refreshTimetable() {

        // Starts StartNotificationService and then refills the rows, using the static timeRows and
        // timetableAdapter from the last setupViews.
        this.startService(new Intent(this, StartNotificationService.class));
        /* Fill daily timetable with prayer times */
        FillDailyTimetableService.launch(this,
                PrayerTimes.getInstance(LocationHelper.getContext()),
                SalatTimes.timeRows,
                SalatTimes.timetableAdapter);
    }

    /**
     * Updates date text
     */
    private void updateDateText() {

        // Two lines: the first from PrayerTimes.getTodayDate(), the second from PrayerTimes.getHijriDate(context).
        dateView.setText(PrayerTimes.getTodayDate() + "\n" + PrayerTimes.getHijriDate(LocationHelper.getContext()));
    }

    /**
     * Set the rotation of the compass
     *
     * @param bearing Bearing in degrees
     */
    private void setCompassBearing(float bearing) {

        // compassView is null until setupViews has run, so bearings computed before then are
        // dropped.
        if (this.compassView != null) {

            this.compassView.setBearing(bearing);
            this.compassView.invalidate();
        }
    }

    /**
     * Applies the last known location by LocationHelper
     */
    private void applyCompassLocation() {

        // The fallback coordinates are used until LocationHelper has stored a fix; init() runs
        // only after both values are set.
        this.compassView.setLongitude(MainApplication.preferences.getFloat("longitude", -6.83f));
        this.compassView.setLatitude(MainApplication.preferences.getFloat("latitude", 34.02f));
        this.compassView.init();
        this.compassView.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        new MenuInflater(this).inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Guarded because unregistering a receiver that was never registered throws
        // IllegalArgumentException, as when the activity finished over refused permissions.
        if (this.receiverRegistered)
            this.unregisterReceiver(SalatTimes.updateReceiver);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_settings :

                this.startActivity(new Intent(this, SalatPrefs.class));
                return true;
            case R.id.menu_information :

                try {
                    // about box
                    TextView text = new TextView(LocationHelper.getContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(this.getResources().getString(
                            R.string.app_name)
                            + " "
                            + this.packageInfo.versionName);
                    SpannableString s = new SpannableString(LocationHelper.getContext()
                            .getText(R.string.about_info));
                    Linkify.addLinks(s, Linkify.WEB_URLS);
                    text.setText(s);
                    // The one-argument setTextAppearance exists from API 23; older versions need
                    // the form that takes a context.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                        text.setTextAppearance(android.R.style.TextAppearance_Medium);
                    else
                        text.setTextAppearance(LocationHelper.getContext(),
                                android.R.style.TextAppearance_Medium);
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    text.setGravity(Gravity.CENTER_HORIZONTAL
                            | Gravity.CENTER_VERTICAL);
                    builder.setView(text)
                            .setCancelable(true)
                            .setPositiveButton(R.string.rate_app,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            try {
                                                // Opens the store page for this package through the
                                                // market scheme; a failure, such as no app handling
                                                // the scheme, is only logged.
                                                Uri uri = Uri.parse("market://details?id="
                                                        + LocationHelper.getContext()
                                                        .getPackageName());
                                                Intent myAppLinkToMarket = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                LocationHelper.getContext().startActivity(
                                                        myAppLinkToMarket);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                            .setNeutralButton(R.string.donate,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            try {

                                                // Opens the donation page with ACTION_VIEW; any
                                                // failure is only logged.
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
                                                SalatTimes.this.startActivity(i);
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    })
                            .setNegativeButton(R.string.no_thanks,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {

                                            dialog.cancel();
                                        }
                                    });
                    this.dialog = builder.create();
                    this.dialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregisters all the listeners on activity pausing
     */
    @Override
    public void onPause() {

        this.unregisterSensors();
        // Marks the screen as no longer in the foreground for LocationHelper.
        LocationHelper.active = false;
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1982 :
                // An empty grantResults skips the check and still builds the views.
                if (grantResults.length > 0) {

                    for (int r : grantResults) {

                        if (r != PackageManager.PERMISSION_GRANTED) {

                            Toast.makeText(
                                    this,
                                    R.string.sorry_required_permissions_are_not_granted_,
                                    Toast.LENGTH_LONG).show();
                            this.finish();
                            // One refusal closes the screen, which then builds no views.
                            return;
                        }
                    }
                }
                this.setupViews();
                break;
        }
    }

    /**
     * Registers the sensor listeners on activity resuming, and updates the
     * timetable
     */
    @Override
    public void onResume() {

        // Marks the screen as in the foreground, then refills the timetable on every resume before
        // sensors start.
        LocationHelper.active = true;
        this.refreshTimetable();
        this.registerSensors();
        super.onResume();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The readings are copied, since the framework reuses each event's buffer.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            this.gravity = event.values.clone();
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            this.geomagnetic = event.values.clone();
        }

        // Once both readings exist, each new reading from either sensor recomputes the bearing
        // together with the other sensor's last value.
        if (this.gravity != null && this.geomagnetic != null) {

            float rotationMatrix[] = new float[9];
            float inclinationMatrix[] = new float[9];

            // getRotationMatrix returns false when the readings cannot give a matrix, for example
            // in free fall, and the bearing is then left unchanged.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, this.gravity,
                    this.geomagnetic);

            if (success) {

                float orientation[] = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                // orientation[0] is the azimuth in radians, e.g. 1.5708 becomes 90 degrees for the
                // compass.
                this.setCompassBearing((float) Math.toDegrees(orientation[0]));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        try {

            // Preferences are loaded here too, as focus can change before setupViews has run.
            if (MainApplication.preferences == null)
                MainApplication.preferences = this.getSharedPreferences(MainApplication
                        .getAppContext().getPackageName(), Context.MODE_PRIVATE);
            // A default name is shown until a city has been stored under locationName.
            cityNameView.setText(MainApplication.preferences.getString(
                    "locationName", "Rabat et Sale"));
            // The timetable is refreshed only when focus is gained and PrayerTimes.isUninitialized() returns true.
            if (hasFocus && PrayerTimes.isUninitialized())
                this.refreshTimetable();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
