/*
 * Keeps the app's stored location current by asking the GPS and network providers for a fix,
 * saving it, and repeating every three minutes. onStartCommand sets up the manager and a
 * main-looper Handler, then startLocationUpdates registers this listener and starts a 30-second
 * timeout. Whichever comes first, a fix in onLocationChanged or the timeout, removes the listener
 * and posts restartRunnable three minutes later, which starts the next cycle. The destroyed flag,
 * set in onDestroy, stops any further restart, and onDestroy also cancels the timer and any
 * pending restart.
 */
package net.alnelin.alice.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import net.alnelin.alice.common.AppLog;
import net.alnelin.alice.common.util.PreferenceStore;

/**
 * 앱내에서 사용되는 위치 정보를 maintain 한다.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Assigned in onStartCommand; the start and stop methods rely on it being set.
     */
    private LocationManager locationManager = null;
    /**
     * Latest fix; also saved to PreferenceStore as a string.
     */
    private double          latitude        = 0.0;
    private double          longitude       = 0.0;
    /**
     * Set by onDestroy and cleared by onStartCommand; checked before every restart so a late fix
     * or timeout cannot register the listener again.
     */
    private boolean         destroyed       = false;
    /**
     * Replaced on every cycle, because a cancelled Timer cannot schedule again.
     */
    private Timer           locationTimer   = new Timer();
    private Handler         mainHandler     = null;
    /**
     * A single shared instance, so onDestroy can remove a pending restart with removeCallbacks.
     */
    private Runnable        restartRunnable = new Runnable() {
        @Override
        public void run() {
            startLocationUpdates();
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    public void onLocationChanged(Location location) {
        // Cancels the pending 30-second timeout so it cannot stop updates or post a second
        // restart.
        locationTimer.cancel();
        latitude = location.getLatitude();
        // Stored as text through string concatenation, for example 37.5 becomes "37.5".
        PreferenceStore.setLocationLatitude(getApplicationContext(), latitude + "");
        longitude = location.getLongitude();
        PreferenceStore.setLocationLongitude(getApplicationContext(), longitude + "");
        // Removes this listener from both providers, so each cycle records one fix.
        stopLocationUpdates();
        // 180000 ms is three minutes between the end of one cycle and the start of the next.
        if (!destroyed) mainHandler.postDelayed(restartRunnable, 180000L);
        AppLog.logDebug("Latitude : " + latitude + " Longitude : " + longitude);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {
        AppLog.logDebug("onProviderEnabled : " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLog.logDebug("onProviderDisabled : " + provider);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logDebug("onStartCommand");
        destroyed = false;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Runs restarts on the main looper, even when the Timer thread posts them.
        mainHandler = new Handler(getMainLooper());
        startLocationUpdates();
        super.onStartCommand(intent, flags, startId);
        // The system does not recreate the service if it kills the process.
        return START_NOT_STICKY;
    }

    @SuppressWarnings("deprecation")
    private void startLocationUpdates() {

        if (destroyed) {
            return;
        }

        try {
            // Listen on both providers; the timer stops listening if no fix arrives in time
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // A minimum time and distance of 0 ask for updates as often as the provider gives
            // them.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            TimerTask gpsTimerTask = new TimerTask() {

                @Override
                public void run() {
                    stopLocationUpdates();
                    // Runs on the Timer thread; posting through mainHandler moves the restart back
                    // to the main thread.
                    if (!destroyed) mainHandler.postDelayed(restartRunnable, 180000L);
                }
            };
            // A Timer cannot be reused once cancelled, so each cycle cancels the last one (a pending
            // timeout, or the thread of one that fired) and creates a new one.
            locationTimer.cancel();
            locationTimer = new Timer();
            // Listens for at most 30 seconds per cycle.
            locationTimer.schedule(gpsTimerTask, 30000L);
        } catch (SecurityException se) {
            // Do nothing this is a special case
        }
    }

    /**
     * Also catches SecurityException, because removeUpdates can throw it just as
     * requestLocationUpdates does.
     */
    private void stopLocationUpdates() {
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException se) {
            // Do nothing this is a special case
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        AppLog.logDebug("Location Service onDestroy");
        stopLocationUpdates();
        locationTimer.cancel();
        // mainHandler is still null if onStartCommand never ran.
        if (mainHandler != null) mainHandler.removeCallbacks(restartRunnable);
        super.onDestroy();
    }

}
