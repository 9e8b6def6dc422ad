/*
 * Exercises the route picker against the local transport server. open() starts SelectRouteActivity
 * with preselected ids in the routeList extra and waits until loadingPanel is gone. row() reads a
 * row view from one tab's RouteListFragment. The tests cover tabs and rows built from the server's
 * groups, checking and returning routes, keeping the selection through recreation, leaving without
 * a result, failed loads, and how loadRoutes parses its entries.
 */
package ru.fenretia.mapperm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectRouteActivityTest {

	private HttpServer server;
	private ActivityController<SelectRouteActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private SelectRouteActivity open(String... routeIds) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRouteActivity.class)
				.putStringArrayListExtra("routeList", new ArrayList<String>(Arrays.asList(routeIds)));
		controller = Robolectric.buildActivity(SelectRouteActivity.class, intent).setup();
		return loaded();
	}

	/**
	 * Reads the activity from the controller each time, so after recreate() it returns the new
	 * instance.
	 */
	private SelectRouteActivity loaded() throws Exception {
		SelectRouteActivity activity = controller.get();
		TestSupport.idleUntil(() -> activity.loadingPanel.getVisibility() == View.GONE);
		return activity;
	}

	private static View row(SelectRouteActivity activity, int page, int position) {
		ListView list = ((RouteListFragment) activity.pagerAdapter.getItem(page)).listView;
		// getChildAt counts visible children, so position matches the list index only while the
		// list is unscrolled.
		return list.getChildAt(position);
	}

	@Test
	public void pickerReturnsTheCheckedRoutesOfEveryTab() throws Exception {
		SelectRouteActivity activity = open("102");
		assertEquals(2, activity.tabLayout.getTabCount());
		assertEquals("Автобусы", activity.tabLayout.getTabAt(0).getText());
		assertEquals("Трамваи", activity.tabLayout.getTabAt(1).getText());

		View first = row(activity, 0, 0);
		assertEquals("12", ((TextView) first.findViewById(R.id.text1)).getText());
		assertEquals("Центр – Вокзал", ((TextView) first.findViewById(R.id.text2)).getText());
		assertFalse(((CheckBox) first.findViewById(R.id.checkBox)).isChecked());
		// This row is checked only because of the ids passed to open().
		assertTrue(((CheckBox) row(activity, 0, 1).findViewById(R.id.checkBox)).isChecked());
		assertEquals("Разгуляй – Шпальный", ((TextView) row(activity, 1, 0).findViewById(R.id.text2)).getText());

		ListView list = (ListView) first.getParent();
		// A click on the row itself, not on its box, checks the route.
		list.performItemClick(first, 0, 0);
		assertTrue(((CheckBox) first.findViewById(R.id.checkBox)).isChecked());

		// Switching the tab must move the pager and keep the check made on the first tab.
		activity.tabLayout.getTabAt(1).select();
		assertEquals(1, activity.viewPager.getCurrentItem());

		activity.findViewById(R.id.selectButton).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// 101 comes before 102 although 102 was selected first, so the result does not follow the
		// order of choosing.
		assertEquals(Arrays.asList("101", "102"),
				shadowOf(activity).getResultIntent().getStringArrayListExtra("routeList"));
	}

	@Test
	public void recreatedPickerReturnsTheSelection() throws Exception {
		open("102");
		// The preselected check must survive recreation, and the result then holds only 102.
		controller.recreate();
		SelectRouteActivity activity = loaded();
		assertTrue(((CheckBox) row(activity, 0, 1).findViewById(R.id.checkBox)).isChecked());
		activity.findViewById(R.id.selectButton).performClick();
		assertEquals(Arrays.asList("102"),
				shadowOf(activity).getResultIntent().getStringArrayListExtra("routeList"));
	}

	@Test
	public void toolbarArrowLeavesWithoutResult() throws Exception {
		SelectRouteActivity activity = open("102");
		// The toolbar's up arrow is found as its ImageButton child. Clicking it must finish with
		// RESULT_CANCELED and no result intent.
		for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
			if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
				activity.toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void failedLoadShowsTheToast() throws Exception {
		// a server that knows no path answers 404
		server.stop(0);
		// A fresh server with no contexts answers 404 to every path, and the proxy port is pointed
		// at it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		assertEquals(0, open().tabLayout.getTabCount());
		assertEquals("Не удалось установить соединение", ShadowToast.getTextOfLatestToast());

		// nothing listens
		server.stop(0);
		ShadowToast.reset();
		// The server is now stopped, so the connection itself fails. The toast was reset first, so
		// this check sees a new toast.
		assertEquals(0, open().tabLayout.getTabCount());
		assertEquals("Не удалось установить соединение", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadRoutesKeepsTheRowsReadBeforeAMalformedEntry() throws Exception {
		RouteListFragment fragment = new RouteListFragment();
		// The ids are set before loading, so row 7 is marked checked as it is read.
		fragment.setSelectedIds(new ArrayList<String>(Arrays.asList("7")));
		fragment.loadRoutes(new JSONArray("[{\"routeId\": \"7\", \"routeNumber\": \"3\", \"title\": \"3, А – Б\"},"
				+ " {\"routeId\": \"8\", \"routeNumber\": \"5\"}, {\"routeId\": \"9\", \"routeNumber\": \"6\", \"title\": \"В\"}]"));
		// The second entry lacks a title, so reading stops there: only the first row is kept and
		// the third is never added. Its title loses the leading "3, ".
		assertEquals(1, fragment.routes.size());
		assertEquals("А – Б", fragment.routes.get(0).get("title"));
		assertEquals(true, fragment.routes.get(0).get("checked"));
	}
}
