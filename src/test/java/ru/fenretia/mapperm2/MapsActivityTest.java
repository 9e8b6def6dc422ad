/*
 * Drives MapsActivity against the local transport server and the recording GoogleMap, whose
 * markers, camera and location flag the assertions read. setUp starts the server before each test
 * and tearDown stops it. open() builds the activity and captures its map, choose() plays the route
 * picker's round trip, and grantAndSendFix() feeds a permission result and a location fix. Marker
 * indexes rely on each vehicle adding two markers, an icon and then a label.
 */
package ru.fenretia.mapperm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

	private HttpServer server;
	private LocationManager locationManager;
	private MapsActivity activity;
	private GoogleMap map;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * After setup() the fragment's view exists, so getMapAsync runs the callback at once and map
	 * is set before open() returns.
	 */
	private void open() {
		activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(googleMap -> map = googleMap);
	}

	/** Picks routes through the select-transport button and the picker's result. */
	private void choose(int resultCode, String... routeIds) {
		// The click must start SelectRouteActivity for result with request code 1. The reply comes
		// through receiveResult, and its intent carries the ids whatever the result code, so a
		// cancelled reply still holds ids the activity must ignore.
		activity.findViewById(R.id.selectTransport).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectRouteActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.requestCode);
		Intent result = new Intent().putStringArrayListExtra("routeList",
				new ArrayList<String>(Arrays.asList(routeIds)));
		shadowOf(activity).receiveResult(picker.intent, resultCode, result);
	}

	/**
	 * The target has a tolerance of 1e-4 degrees and the zoom none. Calling this before any camera
	 * move fails with NullPointerException rather than an assertion error.
	 */
	private void assertCamera(double latitude, double longitude, float zoom) {
		assertEquals(latitude, map.camera.target.latitude, 1e-4);
		assertEquals(longitude, map.camera.target.longitude, 1e-4);
		assertEquals(zoom, map.camera.zoom, 0);
	}

	/** Grants the location permission, then sends a fix at (58.1, 56.3) from the provider. */
	private void grantAndSendFix(String provider) {
		// Granting on the shadow application does not call the activity back, so the result is
		// delivered by hand with request code 1, the code the activity asked with.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		activity.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(map.myLocationEnabled);
		Location fix = new Location(provider);
		fix.setLatitude(58.1);
		fix.setLongitude(56.3);
		shadowOf(locationManager).simulateLocation(fix);
		// Runs the work posted to the main looper, so the fix is handled before the caller checks
		// the camera.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenRoutesShowTwoMarkersAVehicle() throws Exception {
		open();
		choose(Activity.RESULT_OK, "101", "301");
		assertEquals(View.GONE, activity.selectRouteHint.getVisibility());
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		TestSupport.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);

		// Routes 101 and 301 give three vehicles with two markers each: index 0 is the first icon,
		// 1 its label, and 2 and 4 are the next icons.
		assertEquals(6, map.markers.size());
		MarkerOptions icon = map.markers.get(0);
		assertEquals(58.0105, icon.position.latitude, 1e-6);
		assertEquals(56.2294, icon.position.longitude, 1e-6);
		assertEquals(2131165279, icon.icon.resourceId);
		assertEquals(270f, icon.rotation, 0);
		assertTrue(icon.flat);
		assertEquals("Номер: 12", icon.title);
		assertEquals("Госномер: АК123 59", icon.snippet);
		assertEquals(0.4f, icon.anchorV, 0);
		MarkerOptions label = map.markers.get(1);
		// The LatLng here does not override equals, so this passes only if the icon and the label
		// share one LatLng object.
		assertEquals(icon.position, label.position);
		assertNotNull(label.icon.bitmap);
		assertEquals(0.5f, label.anchorU, 0);
		assertEquals(0.5f, label.anchorV, 0);
		assertEquals("Номер: 12", map.markers.get(2).title);
		assertEquals("Номер: 4", map.markers.get(4).title);
		assertEquals(2131165352, map.markers.get(4).icon.resourceId);

		// the refresh button fetches again, and the map is cleared before drawing
		activity.refreshButton.performClick();
		TestSupport.idleUntil(() -> activity.progressBar.getVisibility() == View.GONE);
		// Six again, not twelve, shows that the old markers were cleared.
		assertEquals(6, map.markers.size());
	}

	@Test
	public void grantedPermissionCentresOnTheNetworkFix() throws Exception {
		// With GPS off and the network provider on, the fix must come from the network provider.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		open();
		// without the permission it asks for it and stays on the default view
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The default view is (58.01, 56.24) at zoom 12 while the permission is missing. A fix
		// moves the camera to zoom 15.
		assertCamera(58.01, 56.24, 12);
		assertFalse(map.myLocationEnabled);

		grantAndSendFix(LocationManager.NETWORK_PROVIDER);
		assertCamera(58.1, 56.3, 15);
	}

	@Test
	public void deniedPermissionOrNoProviderKeepsTheDefaultView() throws Exception {
		open();
		// A denial and an empty grant array, as Android sends when the request is interrupted,
		// must both leave my-location off without throwing.
		activity.onRequestPermissionsResult(1, LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(1, LOCATION, new int[0]);
		assertFalse(map.myLocationEnabled);

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// GPS is disabled, so a fix from it must not move the camera off the default view.
		grantAndSendFix(LocationManager.GPS_PROVIDER);
		assertCamera(58.01, 56.24, 12);
	}

	@Test
	public void destroyStopsTheRefreshTimer() throws Exception {
		// Threads alive before setup are excluded, so a Timer- thread found afterwards was started
		// during setup. If none is found, timer stays null and join throws.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
		Thread timer = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timer = thread;
			}
		}
		controller.destroy();
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void routeTypePicksTheIcon() {
		open();
		int[] icons = {2131165279, 2131165315, 2131165352, 2131165353, 2131165353};
		for (int type = 0; type < icons.length; type++) {
			activity.addVehicleMarker("5", 58.0, 56.0, 0, "10:00:00", true, "X", type);
			// Each call adds two markers, so the icon for type t sits at index 2t. Types 3 and 4
			// share one resource id.
			assertEquals(icons[type], map.markers.get(2 * type).icon.resourceId);
		}
	}

	@Test
	public void noRouteOrAFailedFetchLeavesTheMarkers() throws Exception {
		open();
		activity.addVehicleMarker("5", 58.0, 56.0, 0, "10:00:00", true, "X", 0);
		activity.refreshButton.performClick();
		// With no route chosen, refresh starts no fetch and shows no progress, and the marker
		// added above stays.
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertNull(activity.fetchTask);

		choose(Activity.RESULT_CANCELED, "101");
		assertTrue(activity.selectedRoutes.isEmpty());

		// With the server stopped the fetch fails. A toast appears, and the two markers of the
		// earlier vehicle remain, so a failure does not clear the map.
		server.stop(0);
		choose(Activity.RESULT_OK, "101");
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Не удалось установить соединение", ShadowToast.getTextOfLatestToast());
		assertEquals(2, map.markers.size());
	}
}
