/*
 * Tests the arrive-alert editor. A line is picked through BellBusLineActivity, and a station is
 * chosen from the dialog shown once the line detail loads. The saved bell's fields must survive a
 * cache reload. Two refusals are also checked, a first-station target and a line without real-time
 * service, and neither sets a station. The bell cache is dropped before each test.
 */
package com.lorrazo.bus.arrive_alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrazo.bus.R;
import com.lorrazo.bus.busbell.BellBusLineActivity;
import com.lorrazo.test.TestBusApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ArriveAlertDetailActivityTest {
	@Before
	public void reset() {
		BusArriveAlertManager.invalidateCache();
	}

	/** The station dialog, once the line detail has loaded. */
	static AlertDialog stationDialog() {
		// A ProgressDialog is also an AlertDialog, so the wait passes over it until the station
		// list replaces it.
		TestBusApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ArriveAlertDetailActivity pickLine(String line) {
		ArriveAlertDetailActivity d = Robolectric.buildActivity(ArriveAlertDetailActivity.class).setup().get();
		d.findViewById(R.id.alert_line).performClick();
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertEquals(BellBusLineActivity.class.getName(), pick.getComponent().getClassName());
		// Delivers the picker's result as if BellBusLineActivity had returned the line with
		// direction 0.
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("line", line).putExtra("bus_dir", "0"));
		return d;
	}

	@Test
	public void createsBellThatStandsAfterReload() {
		ArriveAlertDetailActivity d = pickLine("1路");
		// Item 3 of the station list is stored as stno 3.
		shadowOf(stationDialog()).clickOnItem(3);
		// The remaining choices below yield alarm_dist 2, the weekday set and 09:00-12:00 from the
		// two list picks, and ring 0 from toggling alert_ring.
		d.findViewById(R.id.alert_ahead).performClick();
		d.findViewById(R.id.alert_time).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		d.findViewById(R.id.alert_ring).performClick();
		d.findViewById(R.id.alert_save).performClick();
		assertTrue(d.isFinishing());
		// Dropping the cache makes getBellList read the saved bell back from storage.
		BusArriveAlertManager.invalidateCache();
		Map<String, Object> b = BusArriveAlertManager.getBellList(d).get(0);
		assertEquals("1路 0 淮海工学院 3 2 周一到周五 09:00-12:00 1 0 1", b.get("line") + " " + b.get("bus_dir") + " "
				+ b.get("station") + " " + b.get("stno") + " " + b.get("alarm_dist") + " " + b.get("alarm_day") + " "
				+ b.get("alarm_time") + " " + b.get("vibrate") + " " + b.get("ring") + " " + b.get("enabled"));
	}

	@Test
	public void refusesFirstStation() {
		// Opens the editor with its station preset to the line's first stop.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ArriveAlertDetailActivity.class)
				.putExtra("stationName", "新浦汽车站").putExtra("line", "1路").putExtra("bus_dir", "0");
		ArriveAlertDetailActivity d = Robolectric.buildActivity(ArriveAlertDetailActivity.class, in).setup().get();
		TestBusApp.waitUntil(() -> "起始站不能作为目标站点".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(d.bell.get("station"));
	}

	@Test
	public void refusesLineWithoutRealtime() {
		ArriveAlertDetailActivity d = pickLine("3路");
		TestBusApp.waitUntil(() -> "此线路还没开通实时服务".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is still the latest one, so no station list was offered.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(d.bell.get("station"));
	}
}
