/*
 * Tests the alert list screen and BusArriveAlertService over two stored bells. Each test rebuilds
 * state from storage, opens the list and reads its rows. alert() starts the service from the
 * intent the screen started, forces a refresh and waits for the screen's alert dialog. The cases
 * cover saving the enable switch, the alert text, remind-later silencing a bus, and a station edit
 * kept across sync.
 */
package com.lorrazo.bus.arrive_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorrazo.bus.R;
import com.lorrazo.test.TestBusApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArriveAlertMainActivityTest {
	ArriveAlertMainActivity main;
	ViewGroup rows;

	/**
	 * Builds a bell map from key/value pairs, with the widest day and time settings so the alert
	 * can fire whenever the test runs.
	 */
	static Map<String, Object> bell(String id, String station, String stno, String enabled) {
		Map<String, Object> b = new HashMap<String, Object>();
		String[] kv = { "ID", id, "line", "1路", "bus_dir", "0", "station", station, "stno", stno, "alarm_dist", "3",
				"alarm_day", "周一到周日", "alarm_time", "00:00-23:59", "vibrate", "1", "ring", "1", "enabled", enabled };
		for (int i = 0; i < kv.length; i += 2)
			b.put(kv[i], kv[i + 1]);
		return b;
	}

	/** Two stored bells (a enabled, b disabled); the cache is dropped as after a restart. */
	@Before
	public void openList() {
		BusArriveAlertManager.invalidateCache();
		// alertMessages is static, and clearing it keeps one test's alerts out of the next.
		BusArriveAlertManager.alertMessages.clear();
		List<Map<String, Object>> list = BusArriveAlertManager.getBellList(RuntimeEnvironment.getApplication());
		list.add(bell("a", "淮海工学院", "3", "1"));
		list.add(bell("b", "新海岸", "4", "0"));
		// syncFavorites is called before the cache drop, so the screen reads both bells back from
		// storage.
		BusArriveAlertManager.syncFavorites(RuntimeEnvironment.getApplication());
		BusArriveAlertManager.invalidateCache();
		main = Robolectric.buildActivity(ArriveAlertMainActivity.class).setup().get();
		rows = (ViewGroup) main.findViewById(R.id.alert_bells);
	}

	CheckBox enabled(int row) {
		return (CheckBox) rows.getChildAt(row).findViewById(R.id.alert_bell_enabled);
	}

	@Test
	public void listsBellsInOrderAndSavesTheSwitch() {
		assertEquals(2, rows.getChildCount());
		TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.alert_bell_text);
		// Direction 0 is shown as 上行 after the line name.
		assertTrue(first.getText().toString().startsWith("淮海工学院(1路上行)"));
		assertTrue(enabled(0).isChecked());
		assertFalse(enabled(1).isChecked());
		// Opening the screen with an enabled bell starts the alert service.
		assertEquals(BusArriveAlertService.class.getName(),
				shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		// Unchecking the only enabled bell stops the service and stores enabled "0".
		enabled(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BusArriveAlertService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		BusArriveAlertManager.invalidateCache();
		assertEquals("0", BusArriveAlertManager.getBellList(main).get(0).get("enabled"));
		// Tapping a row opens the editor with that bell's ID.
		rows.getChildAt(1).performClick();
		assertEquals("b", shadowOf(main).getNextStartedActivity().getStringExtra("ID"));
	}

	ServiceController<BusArriveAlertService> alert() {
		ServiceController<BusArriveAlertService> sc = Robolectric.buildService(BusArriveAlertService.class,
				shadowOf(main.getApplication()).getNextStartedService()).startCommand(0, 1);
		// refresh(true) runs a check at once. Its result reaches the screen asynchronously, hence
		// the wait on alertDialog.
		sc.get().refresh(true);
		TestBusApp.waitUntil(() -> main.alertDialog != null);
		return sc;
	}

	@Test
	public void serviceRefreshShowsTheAlert() {
		alert();
		String msg = shadowOf(main.alertDialog).getMessage().toString();
		// Only bell a is enabled, so only it produces a message, and the stub data puts its bus
		// two stops away.
		assertTrue(msg, msg.contains("淮海工学院(1路上行)") && msg.contains("距离您所乘坐站点还有2站"));
		assertEquals(Collections.singleton("a"), BusArriveAlertManager.alertMessages.keySet());
	}

	@Test
	public void remindLaterSilencesTheSameBus() {
		ServiceController<BusArriveAlertService> sc = alert();
		// The positive button starts the service again with op=remindlater.
		main.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent later = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals("remindlater", later.getStringExtra("op"));
		// A second command (start id 2) carries the op. After the refresh the same bus raises no
		// alert, and its plate is stored under remindlater.
		sc.withIntent(later).startCommand(0, 2).get().refresh(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(BusArriveAlertManager.alertMessages.isEmpty());
		BusArriveAlertManager.invalidateCache();
		assertEquals("苏G10001", BusArriveAlertManager.getBellList(main).get(0).get("remindlater"));
	}

	@Test
	public void changedStationSurvivesSync() {
		// Reuses the intent from tapping bell a to build the editor, and borrows the detail test's
		// station-dialog wait.
		rows.getChildAt(0).performClick();
		ArriveAlertDetailActivity d = Robolectric
				.buildActivity(ArriveAlertDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		d.findViewById(R.id.alert_station).performClick();
		shadowOf(ArriveAlertDetailActivityTest.stationDialog()).clickOnItem(2);
		d.findViewById(R.id.alert_save).performClick();
		BusArriveAlertManager.invalidateCache();
		Map<String, Object> b = BusArriveAlertManager.getBellList(d).get(0);
		// Same ID after saving, with the station chosen at index 2.
		assertEquals("a 苍梧绿园 2", b.get("ID") + " " + b.get("station") + " " + b.get("stno"));
	}
}
