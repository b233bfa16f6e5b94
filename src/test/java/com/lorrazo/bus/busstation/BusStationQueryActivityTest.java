/*
 * Tests the station search screen through a controller-built activity. Typing a name and sending
 * the search editor action starts the result screen with the station and city. Stations opened
 * through result screens appear in the history list and in the near-station picker. A last known
 * GPS location, picked from that dialog, yields a list of near stations, and choosing one starts a
 * query for it.
 */
package com.lorrazo.bus.busstation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusStationQueryActivityTest {
	/**
	 * The controller is kept as well as the activity, so a test can pause and resume the same
	 * screen.
	 */
	ActivityController<BusStationQueryActivity> controller = Robolectric.buildActivity(BusStationQueryActivity.class)
			.setup();
	BusStationQueryActivity a = controller.get();

	Intent search(String name) {
		a.searchInput.setText(name);
		// Calls onEditorAction with the search action directly, as the keyboard's search key
		// would. It returns the next activity the screen started, or null if none.
		a.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Items are joined by single spaces, and the trailing space is trimmed off.
	 */
	static String items(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(adapter.getItem(i)).append(' ');
		return s.toString().trim();
	}

	/**
	 * Clicks the near-station button and returns whichever alert dialog was shown last.
	 */
	AlertDialog nearPicker() {
		a.findViewById(com.lorrazo.bus.R.id.station_near).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void typedNameOpensResult() {
		Intent it = search("苍梧绿园");
		assertEquals(BusStationResultActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("苍梧绿园", it.getStringExtra("QueryStationName"));
		assertEquals("连云港", it.getStringExtra("QueryCityName"));
	}

	@Test
	public void queriedStationsStandInHistoryAndPicker() {
		Robolectric.buildActivity(BusStationResultActivity.class, search("苍梧绿园")).setup();
		Robolectric.buildActivity(BusStationResultActivity.class, search("万润发")).setup();
		// History is checked after a pause and resume of the query screen. The expected order
		// lists the station queried last, 万润发, first.
		controller.pause().resume();
		assertEquals("万润发 苍梧绿园", items(a.historyView.getAdapter()));
		// The picker shows two fixed entries ahead of the same history stations.
		assertEquals("使用我的位置附近 从地图上选取附近 万润发 苍梧绿园", items(nearPicker().getListView().getAdapter()));

		// Position 1 is the older station, 苍梧绿园; a query started from history is expected to carry
		// the [NOHIST] option.
		a.historyView.performItemClick(null, 1, 1);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("苍梧绿园", it.getStringExtra("QueryStationName"));
		assertEquals("[NOHIST]", it.getStringExtra("QueryOptions"));
	}

	@Test
	public void myLocationOffersNearStations() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(119.1890);
		here.setLatitude(34.6040);
		// The location is set as the GPS provider's last known location before the picker's first
		// entry, the my-location choice, is clicked.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(nearPicker()).clickOnItem(0);
		// Waits until the presenter's progressDialog field is cleared; the near-station list
		// dialog is read only after that.
		TestBusApp.waitUntil(() -> a.presenter.progressDialog == null);
		AlertDialog near = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("苍梧绿园 万润发", items(near.getListView().getAdapter()));
		shadowOf(near).clickOnItem(1);
		assertEquals("万润发", shadowOf(a).getNextStartedActivity().getStringExtra("QueryStationName"));
	}
}
