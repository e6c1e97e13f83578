/*
 * Robolectric tests of location sharing. They cover the menu's GPS screen with its permission flow
 * and foreground LocationService, the provider screen that locates only while resumed, and the
 * service's own start rules. The @Before step enables the GPS provider on the shadow
 * LocationManager. fix then feeds a location through that provider, and the tests wait until
 * server.positions holds it and the screen shows its last-update card. Permission answers are
 * delivered through the activity's result path, as the system does it.
 */
package net.zalbeto.android.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.zalbeto.android.santa.view.GeneralActivity;
import net.zalbeto.android.santa.view.GuideMainActivity;
import net.zalbeto.android.santa.view.location.LocationProviderFragment;
import net.zalbeto.android.santa.view.location.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationTest extends ServerTest {
    /**
     * Fine comes first and coarse second. answer pairs its results with these names by index.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Key passed to server.positions when reading the positions that were sent.
     */
    private static final int GUIDE = 1;

    private Application application;
    private ShadowLocationManager gps;

    @Before
    public void enableGps() {
        application = RuntimeEnvironment.getApplication();
        // The shadow lets the tests enable providers, inject locations and inspect the registered
        // listeners.
        gps = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void menuScreenAsksPermissionThenItsServiceSendsEachFixUntilTappedAgain() throws Exception {
        logIn();
        GuideMainActivity main = Robolectric.buildActivity(GuideMainActivity.class).setup().get();
        main.findViewById(R.id.view_gps_and_map).performClick();
        Activity screen = Robolectric.buildActivity(GeneralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View circle = screen.findViewById(R.id.layout_circle_gps);

        // Coarse only is refused: the service needs fine location, so a tap asks again.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The screen asks for permission as soon as it opens, with fine location first.
        assertEquals(LOCATION[0], request.requestedPermissions[0]);
        shadowOf(application).grantPermissions(LOCATION[1]);
        // Fine is denied and coarse is granted.
        answer(screen, request.requestCode, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertTrue(LoginTest.hasText(LoginTest.dialogView(), screen.getString(R.string.permissions_needed)));
        circle.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame(request, again);
        // Only the low 16 bits are compared. The upper bits of the two request codes may differ.
        assertEquals(request.requestCode & 0xffff, again.requestCode & 0xffff);
        // No service starts while fine location is missing.
        assertNull(shadowOf(application).getNextStartedService());

        shadowOf(application).grantPermissions(LOCATION);
        answer(screen, again.requestCode, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        circle.performClick();
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start, so the service is built and started here by hand.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The screen must switch to the "on" state once the service runs.
        waitFor(() -> hasState(screen, R.string.gps_enabled_true));

        fix(-23.5505, -46.6333);
        // Waits for two things: the server holds one position, and the last-update card is
        // visible.
        waitFor(() -> server.positions(GUIDE).size() == 1 && screen.findViewById(R.id.card_last_update_on_server).getVisibility() == View.VISIBLE);
        assertEquals(-23.5505, (Double) server.positions(GUIDE).get(0).get("latitude"), 1e-9);
        assertFalse(((TextView) screen.findViewById(R.id.text_last_update_on_server)).getText().toString().isEmpty());

        // A second tap turns sharing off. The state text flips and a stop of LocationService is
        // recorded.
        circle.performClick();
        assertTrue(hasState(screen, R.string.gps_enabled_false));
        assertEquals(LocationService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service must leave no location listener registered.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void providerScreenSendsEachFixWhileLocatingAndStopsWhenPaused() throws Exception {
        logIn();
        shadowOf(application).grantPermissions(LOCATION);
        Intent intent = new Intent(application, GeneralActivity.class).putExtra(Fragment.class.getName(), LocationProviderFragment.class.getName());
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class, intent).setup();
        Activity screen = controller.get();
        // Permissions are already granted, so the provider screen makes no request.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        // The last-update card stays hidden until a position has been sent.
        assertEquals(View.GONE, screen.findViewById(R.id.card_last_update_on_server).getVisibility());

        screen.findViewById(R.id.layout_circle_gps).performClick();
        assertTrue(hasState(screen, R.string.gps_enabled_true));
        fix(-22.9068, -43.1729);
        waitFor(() -> server.positions(GUIDE).size() == 1 && screen.findViewById(R.id.card_last_update_on_server).getVisibility() == View.VISIBLE);
        assertEquals(-43.1729, (Double) server.positions(GUIDE).get(0).get("longitude"), 1e-9);

        controller.pause();
        // Pausing must remove the location updates. After resume the screen shows "off" until it
        // is tapped again.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertTrue(hasState(screen, R.string.gps_enabled_false));
    }

    @Test
    public void serviceRefusesToLocateWithoutFinePermissionOrWithoutToken() {
        Intent withToken = new Intent(application, LocationService.class).putExtra("token", "any");
        ServiceController<LocationService> refused = Robolectric.buildService(LocationService.class, withToken).create();
        // Without fine permission the service returns START_NOT_STICKY, stops itself and never
        // goes to the foreground.
        assertEquals(Service.START_NOT_STICKY, refused.get().onStartCommand(withToken, 0, 1));
        assertTrue(shadowOf(refused.get()).isStoppedBySelf());
        assertNull(shadowOf(refused.get()).getLastForegroundNotification());

        shadowOf(application).grantPermissions(LOCATION);
        Intent noToken = new Intent(application, LocationService.class);
        ServiceController<LocationService> idle = Robolectric.buildService(LocationService.class, noToken).create();
        // With permission but no token, the service goes to the foreground and is sticky. It
        // registers no updates and sends no broadcasts.
        assertEquals(Service.START_STICKY, idle.get().onStartCommand(noToken, 0, 1));
        assertNotNull(shadowOf(idle.get()).getLastForegroundNotification());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(application).getBroadcastIntents().isEmpty());

        // A later start with a token registers the updates.
        idle.get().onStartCommand(withToken, 0, 2);
        assertEquals(1, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void providerScreenClosesWhenThePermissionRequestIsCancelled() {
        Intent intent = new Intent(application, GeneralActivity.class).putExtra(Fragment.class.getName(), LocationProviderFragment.class.getName());
        Activity screen = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        // An answer with no results stands for a cancelled request. The provider screen must then
        // finish.
        answer(screen, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertTrue(screen.isFinishing());
    }

    /** Answers the pending permission request the way the system does, through the activity's result. */
    private static void answer(Activity screen, int requestCode, int... results) {
        // results pairs by index with LOCATION. When results is empty, no permission gets an
        // answer.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", LOCATION)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Time and elapsed realtime are both set so the fix is a complete, current location.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(location);
    }

    private static boolean hasState(Activity screen, int text) {
        // True when the GPS state text equals the given string resource.
        return screen.getString(text).equals(((TextView) screen.findViewById(R.id.text_gps_state)).getText().toString());
    }
}
