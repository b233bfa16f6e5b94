/*
 * Opens the station result screen for a station in 连云港 and checks how the screen handles the
 * reply. The first test covers the line list and its fields, the summary text, and starting the
 * line screen. It also covers the bell service and the share chooser. The other tests cover
 * cancelling with Back while the query is held back, and a toast followed by closing for an
 * unknown station.
 */
package com.lorrazo.bus.busstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BusStationResultActivityTest {
	/**
	 * Both extras are set before setup, so they are in the intent when the activity is created.
	 */
	static BusStationResultActivity open(String station) {
		Intent it = new Intent(UserApp.getApp(), BusStationResultActivity.class).putExtra("QueryStationName", station)
				.putExtra("QueryCityName", "连云港");
		return Robolectric.buildActivity(BusStationResultActivity.class, it).setup().get();
	}

	@Test
	public void showsLinesThroughStationAndOpensLineBellAndShare() {
		// The bell setting is saved as "1" before the screen opens, and the bell click further
		// down is expected to start BusBellService.
		UserApp.getApp().saveSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		BusStationResultActivity a = open("苍梧绿园");
		TestBusApp.waitUntil(() -> a.lineListView.getAdapter() != null);
		assertEquals(3, a.lineListView.getAdapter().getCount());
		StringBuilder rows = new StringBuilder();
		// Reads the screen's lineItems directly, casting each to a Map. This compares the
		// lineName, timePeriod and describ fields rather than the rendered rows.
		for (Object o : a.lineItems) {
			Map m = (Map) o;
			rows.append(m.get("lineName")).append(' ').append(m.get("timePeriod")).append(' ').append(m.get("describ")).append('\n');
		}
		assertEquals("1路 0600--2130 票价：1元(无人售票，投币1元)\n3路 0630--2000 票价：未知\n"
				+ "BRT1 0600--2200 售票方式：按里程计价，刷卡九折\n", rows.toString());
		assertEquals("经过苍梧绿园站共有3条线路可供参考", a.passInfoView.getText().toString());

		// Position 1 is the second line in the list, 3路, which is the line name the started intent
		// must carry.
		a.lineListView.performItemClick(null, 1, 1);
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals("com.lorrazo.bus.busline.BusLineResultActivity", line.getComponent().getClassName());
		assertEquals("3路", line.getStringExtra("QueryBusName"));

		a.bellView.performClick();
		Intent bell = shadowOf(UserApp.getApp()).getNextStartedService();
		assertEquals("com.lorrazo.bus.busbell.BusBellService", bell.getComponent().getClassName());
		assertEquals("add", bell.getStringExtra("action"));
		assertEquals("苍梧绿园", bell.getStringExtra("bell_station_name"));
		// The station coordinates arrive as string extras, so they are parsed and compared within
		// a tolerance of 0.01.
		assertEquals(119.188, Double.parseDouble(bell.getStringExtra("bell_station_x")), 0.01);
		assertEquals(34.603, Double.parseDouble(bell.getStringExtra("bell_station_y")), 0.01);

		a.findViewById(com.lorrazo.bus.R.id.station_share).performClick();
		// The share click starts a chooser, so the ACTION_SEND intent is read from the chooser's
		// EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("苍梧绿园 途经线路: 1路,3路,BRT1"));
	}

	@Test
	public void backDuringQueryCancelsAndStays() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTask work is added to tasks instead of being run, so the query stays pending while
		// Back is pressed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		BusStationResultActivity a = open("苍梧绿园");
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back goes to the progress dialog while the queued task has not yet run.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The held task then runs on its own thread. The expected toast reports the query as
		// abandoned, and the activity is not finishing.
		new Thread(tasks.get(0)).start();
		TestBusApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("查询被中止", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void unknownStationShowsMessageAndCloses() {
		BusStationResultActivity a = open("无此站");
		TestBusApp.waitUntil(a::isFinishing);
		assertEquals("未找到站点：无此站", ShadowToast.getTextOfLatestToast());
	}
}
