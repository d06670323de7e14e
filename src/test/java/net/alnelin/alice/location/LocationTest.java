/*
 * Tests LocationService and the bridge's location calls against Robolectric's shadow
 * LocationManager. simulateFix delivers a GPS location to the registered listeners, then runs the
 * main looper so that the callbacks queued there finish before the assertions. The stored fix is
 * the latitude and longitude strings in PreferenceStore: the service writes them and gps_current
 * reads them, and clearing them forces a fresh request. Permission answers go through
 * MainActivity.onRequestPermissionsResult with request code 0.
 */
package net.alnelin.alice.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.Map;

import net.alnelin.alice.MainActivity;
import net.alnelin.alice.RecordingWebView;
import net.alnelin.alice.TestSupport;
import net.alnelin.alice.WebShell;
import net.alnelin.alice.common.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationService's stored fix, and the bridge's gps_current, getGPSStatus and callGPSSetting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets the tests inspect registered listeners, push locations and switch providers
     * on or off.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    private void simulateFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        locations.simulateLocation(fix);
        // Idling runs the callbacks posted to the main thread, so the fix has been handled before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceStoresAFixThenWaitsForItsNextRoundAndStopsWithTheScreen() {
        TestSupport.grantAllPermissions();
        // startCommand is given flags 0 and start id 1. Starting the service registers for
        // updates.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        simulateFix(37.5, 127.25);
        assertEquals("37.5", PreferenceStore.getLocationLatitude(app));
        assertEquals("127.25", PreferenceStore.getLocationLongitude(app));
        // Once a single fix is stored, the service removes its listeners.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // Advancing the looper clock by three minutes runs the service's next round, which
        // registers listeners again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        service.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        WebShell<MainActivity> shell = WebShell.main(new Intent());
        // Creating the main screen starts LocationService, and pausing it stops the service.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shell.controller.pause();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gpsCurrentAnswersTheStoredFixOrAFreshOne() {
        TestSupport.grantAllPermissions();
        WebShell<MainActivity> shell = WebShell.main(new Intent());
        // Each row holds a latitude, a longitude, and 1 when isKor is expected true: 37.5, 127.25
        // gives true, and 48.75, 2.25 gives false.
        double[][] stored = {{37.5, 127.25, 1}, {48.75, 2.25, 0}};
        for (double[] fix : stored) {
            PreferenceStore.setLocationLatitude(app, String.valueOf(fix[0]));
            PreferenceStore.setLocationLongitude(app, String.valueOf(fix[1]));
            shell.bridge.gps_current();
            Map<String, Object> answer = shell.lastCall("setGPS");
            assertEquals(Boolean.TRUE, answer.get("status"));
            Map<String, Object> body = (Map<String, Object>) answer.get("body");
            // lat and lon come back as doubles parsed from the stored strings, so they compare
            // equal to the row values.
            assertEquals(fix[0], body.get("lat"));
            assertEquals(fix[1], body.get("lon"));
            assertEquals(fix[2] == 1, body.get("isKor"));
        }

        PreferenceStore.clearLocation(app);
        // With no stored fix, gps_current waits for a fresh one. Clearing the scripts makes
        // lastCall report only the answer that follows simulateFix.
        shell.scripts().clear();
        shell.bridge.gps_current();
        simulateFix(35.25, 129.5);
        Map<String, Object> body = (Map<String, Object>) shell.lastCall("setGPS").get("body");
        assertEquals(35.25, body.get("lat"));
        assertEquals(Boolean.TRUE, body.get("isKor"));
    }

    @Test
    public void gpsCurrentGivesTheReasonWhenLocationIsOffOrRefused() {
        WebShell<MainActivity> shell = WebShell.main(new Intent());
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shell.bridge.gps_current();
        // Both permissions denied answers reason "permission".
        shell.activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("permission", ((Map<String, Object>) shell.lastCall("setGPS").get("body")).get("reason"));
        PreferenceStore.setLocationLatitude(app, "48.75");
        PreferenceStore.setLocationLongitude(app, "2.25");
        // Granting coarse location alone is enough, and the stored fix 48.75, 2.25 is then
        // answered with status true.
        shell.activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, shell.lastCall("setGPS").get("status"));
        assertEquals(48.75, ((Map<String, Object>) shell.lastCall("setGPS").get("body")).get("lat"));

        // The shadow app was never granted location here, so a new call fails on permission
        // without asking again.
        shell.bridge.gps_current();
        Map<String, Object> answer = shell.lastCall("setGPS");
        assertEquals(Boolean.FALSE, answer.get("status"));
        assertEquals("permission", ((Map<String, Object>) answer.get("body")).get("reason"));

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off the reason is "gps", even though permission is still missing.
        shell.bridge.gps_current();
        assertEquals("gps", ((Map<String, Object>) shell.lastCall("setGPS").get("body")).get("reason"));
        shell.bridge.getGPSStatus();
        assertEquals(Boolean.FALSE, shell.lastCall("setGPSStatus").get("status"));

        shell.bridge.callGPSSetting();
        Intent settings = shadowOf(shell.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code is ignored: on return from settings, setGPSStatus is sent with the
        // providers' current state, and GPS is on again.
        shadowOf(shell.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Boolean.TRUE, shell.lastCall("setGPSStatus").get("status"));
    }
}
