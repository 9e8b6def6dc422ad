/*
 * Launches the splash screen under Robolectric and runs the main looper until the splash is
 * finishing, then checks that at least a second passed and that it started MapsActivity. The
 * started intent is replayed into a new MapsActivity, whose map fragment must have a view and
 * whose select and refresh controls must be image buttons.
 */
package ru.fenretia.mapperm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashOpensTheMapAfterItsWaitAndFinishes() throws Exception {
		// Read before setup, so the one-second floor checked below covers creation as well as the
		// wait.
		long start = System.currentTimeMillis();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash starts the map, then finishes
		TestSupport.idleUntil(splash::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());

		MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
		SupportMapFragment map = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
		assertNotNull(map.getView());
		assertTrue(maps.findViewById(R.id.selectTransport) instanceof ImageButton);
		assertTrue(maps.findViewById(R.id.refreshTransport) instanceof ImageButton);
	}
}
