/*
 * Obtains one location fix from the device and turns it into stored coordinates and, when the
 * use_my_location preference is on, a city name. requestLocation picks the first enabled provider
 * in the order network, passive, GPS, and requestFromProvider asks for a single update delivered
 * on a background HandlerThread that is started on first use. A main-thread handler removes the
 * listener ten seconds later. The listener writes latitude and longitude to
 * MainApplication.preferences and reverse-geocodes the point. When a locality is found it saves it
 * as locationName, broadcasts ma.wanam.UPDATE_CITY_NAME, resets PrayerTimes and starts
 * StartNotificationService.
 */
package ma.wanam.salat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import ma.wanam.salat.service.StartNotificationService;

import org.joda.PrayerTimes;

public class LocationHelper {

		/**
		 * Set by setContext; while it is null, getContext returns MainApplication.getAppContext()
		 * instead.
		 */
		private static Context appContext;
		/**
		 * Assigned on each requestLocation call and then used by requestFromProvider and the
		 * delayed removal task, so requestFromProvider relies on requestLocation having set it
		 * first.
		 */
		private static LocationManager locationManager;
		/**
		 * Set true by SalatTimes.onResume and false by its onPause; nothing in this class reads
		 * it.
		 */
		public static boolean active;
		/**
		 * The compass's text size: 32 until SalatTimes replaces it with 16dp in pixels.
		 */
		public static float textSizePx = 32f;
		private static final Looper mainLooper = Looper.getMainLooper();
		/**
		 * Runs the ten-second listener removal on the main thread, apart from the location thread
		 * that receives the fix.
		 */
		private static final Handler handler = new Handler(LocationHelper.mainLooper);
		/**
		 * Started on the first request; its looper is passed to requestSingleUpdate, so that
		 * reverse geocoding never blocks the main thread.
		 */
		private static HandlerThread locationThread;
	    /**
	     * Callbacks run on the looper of locationThread.
	     */
	    private static LocationListener locationListener = new LocationListener() {

	        @Override
	        public void onLocationChanged(Location location) {

	            try {

	                // The coordinates are committed before any geocoding, so they are stored even
	                // when no city is found; SalatTimes.applyCompassLocation later reads these two
	                // keys.
	                SharedPreferences.Editor editor = MainApplication.preferences.edit();
	                editor.putFloat("latitude", (float)location.getLatitude());
	                editor.putFloat("longitude", (float) location.getLongitude());
	                editor.commit();
	                if (location != null && MainApplication.preferences.getBoolean(
	                        "use_my_location", false)) {

	                    List<Address> addr = null;
	                    // With Locale.ENGLISH the geocoder is asked for address fields in English.
	                    Geocoder geo = new Geocoder(LocationHelper.getContext(),
	                            Locale.ENGLISH);
	                    try {
	                        // At most one address is requested; an exception here is only logged
	                        // and leaves addr null, which skips the city update below.
	                        addr = geo.getFromLocation(location.getLatitude(),
	                                location.getLongitude(), 1);
	                    } catch (Throwable e) {

	                        e.printStackTrace();
	                    }
	                    if (addr != null && addr.size() > 0) {

	                        // An address without a locality leaves locationName and the rest of
	                        // the app state as they were; only the coordinates change.
	                        String city = addr.get(0).getLocality();
	                        if (city != null) {

	                            // The same editor is reused, and commit writes the name
	                            // synchronously before the broadcast and service start that
	                            // follow.
	                            editor.putString("locationName", city).commit();
	                            Intent intent = new Intent("ma.wanam.UPDATE_CITY_NAME");
	                            intent.putExtra("city_name", city);
	                            LocationHelper.getContext().sendBroadcast(intent);
	                            PrayerTimes.reset();
	                            LocationHelper.getContext().startService(new Intent(
	                                    LocationHelper.getContext(),
	                                    StartNotificationService.class));
	                        }
	                    }
	                }
	            } catch (Throwable e) {

	                e.printStackTrace();
	            }
	        }

	        // Provider and status changes are ignored; only a delivered fix is acted on.
	        @Override
	        public void onProviderDisabled(String provider) {

	        }

	        @Override
	        public void onProviderEnabled(String provider) {

	        }

	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras) {

	        }
	    };
	
	   	/**
	   	 * Sets the context used by the helper
	   	 * @param context context
	   	 */
		public static void setContext(Context context) {
	
		      LocationHelper.appContext = context;
		}
		
	    /**
	     * Requests a single location update from the first enabled provider and
	     * stops listening after ten seconds.
	     */
	    public static void requestLocation(Context context, final boolean useAutoLocation) {

	        // Only the first enabled provider is asked, e.g. with network off and GPS on, passive
	        // is still tried before GPS if it is enabled. With none enabled no request is made,
	        // yet the removal task is still posted.
	        try {

	            locationManager = (LocationManager) context.getSystemService(
	                    Context.LOCATION_SERVICE);
	            if (locationManager
	                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	                LocationHelper
	                        .requestFromProvider(LocationManager.NETWORK_PROVIDER);
	            else if (locationManager
	                    .isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
	                LocationHelper
	                        .requestFromProvider(LocationManager.PASSIVE_PROVIDER);
	            else if (locationManager
	                    .isProviderEnabled(LocationManager.GPS_PROVIDER))
	                LocationHelper
	                        .requestFromProvider(LocationManager.GPS_PROVIDER);
	            // Each call posts its own removal; ten seconds after the request the listener is
	            // removed from all providers, so a fix that has not arrived by then is not
	            // delivered.
	            handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {

	                    locationManager.removeUpdates(locationListener);
	                }
	            }, 10000);
	        } catch (Throwable e) {

	            e.printStackTrace();
	        }
	    }

    /**
     * The thread is created once and kept; later calls reuse its looper. requestSingleUpdate
     * delivers at most one fix, and a SecurityException from missing location permission lands in
     * the catch and is logged.
     */
    private static void requestFromProvider(String provider) {

        try {

            if (locationThread == null) {
                locationThread = new HandlerThread("location");
                locationThread.start();
            }
            locationManager.requestSingleUpdate(provider, LocationHelper.locationListener,
                    locationThread.getLooper());
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

	/**
	 * Returns application context
	 * 
	 * @return context
	 */
	public static Context getContext() {

		// Prefers the context given to setContext, which SalatTimes sets to itself in onCreate.
		return LocationHelper.appContext == null ? MainApplication.getAppContext()
				: LocationHelper.appContext;
	}

}
