/*
 * Checks that the location service keeps each GPS fix on the device, and posts it to the test
 * backend only when a user is stored and location permission is granted. fix() turns on the GPS
 * provider through Robolectric's shadow LocationManager, starts the service, feeds it one
 * simulated fix, waits for background work and returns how many backend requests that fix caused.
 * The tests then compare that count and the stored latitude.
 */
package com.fenrino.menu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenrino.AppTest;
import com.fenrino.constant.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The LocationTrace service uploads the user's position. */
public class LocationTraceTest extends AppTest {

    /** Starts the service with GPS on and lets the device report a fix. */
    private int fix(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The service is created and started before simulateLocation, so the fix arrives while it
        // is running.
        Robolectric.buildService(LocationTrace.class).create().startCommand(0, 1);
        // The baseline is taken after the start, so only requests caused by the fix are counted.
        // For example, 3 requests before and 4 after returns 1.
        int requests = backend.received.size();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Gives the fix the current time instead of leaving it at zero.
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        // Lets any upload the fix started finish before the requests are counted.
        waitForTasks();
        return backend.received.size() - requests;
    }

    @Test
    public void aFixIsStoredAndPostedForTheLoggedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Stores user "9" as logged in, so a successful post should update row 9 of the backend's
        // users table.
        Utils.saveLoginDettails(app, "9", "cleo@example.com", "x", "", "", "active", "Cleo", "", "1");

        assertEquals(1, fix(40.7128, -74.006));
        // The fix is stored on the device as a decimal string, in the same form the backend
        // receives it.
        assertEquals("40.7128", Utils.getLat(app));
        assertEquals("40.7128", backend.first("users", "id", "9").getString("latitude"));
        assertEquals("-74.006", backend.first("users", "id", "9").getString("longitude"));
    }

    @Test
    public void nothingIsPostedWithoutAUserOrPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no permission and no stored user, nothing is posted and the stored latitude keeps
        // its "0.0" reading.
        assertEquals(0, fix(40.7128, -74.006));
        assertEquals("0.0", Utils.getLat(app));

        // With permission granted but still no user, the fix is stored on the device ("41.0") but
        // still not posted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, fix(41.0, -73.0));
        assertEquals("41.0", Utils.getLat(app));
    }
}
