/*
 * Tests the main menu and the exit dialog. The first test clicks every menu child and records each
 * started intent. It records the class's simple name, or the action when the intent has no
 * component, as with the share chooser. exitWith sets the bell setting and alert state, presses
 * back and picks a dialog button. It returns the simple name of the stopped service, or null.
 */
package com.lorrazo.autotraffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.bus.arrive_alert.BusArriveAlertManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainIndexActivityTest {
	@Test
	public void eachMenuEntryOpensItsScreen() {
		MainIndexActivity act = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		ViewGroup menu = act.findViewById(R.id.main_menu);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			menu.getChildAt(i).performClick();
			Intent it = shadowOf(act).getNextStartedActivity();
			// replaceAll strips everything up to the last dot, leaving the simple class name.
			opened.add(it.getComponent() == null ? it.getAction() : it.getComponent().getClassName().replaceAll(".*\\.", ""));
		}
		assertEquals("[CityRtBusLineQueryActivity, BusChangeQueryActivity, BusLineQueryActivity, "
				+ "BusStationQueryActivity, ArriveAlertMainActivity, BusScoreActivity, "
				+ Intent.ACTION_CHOOSER + "]", opened.toString());
		assertEquals(View.GONE, act.findViewById(R.id.main_footer).getVisibility());
	}

	/** Back, then a choice; returns the service that exit stopped. */
	private String exitWith(String busBell, boolean alertsOn, boolean confirm) {
		UserApp.getApp().saveSetting("APP_SETTINGS.ENABLE_BUS_BELL", busBell);
		MainIndexActivity act = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
		if (alertsOn)
			BusArriveAlertManager.getBellList(act).add(new HashMap<String, Object>(Map.of("ID", "b1", "enabled", "1")));
		act.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the handling posted by the click before checking that the activity finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		Intent stopped = shadowOf(UserApp.getApp()).getNextStoppedService();
		return stopped == null ? null : stopped.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void exitStopsTheRunningServiceUnlessKept() {
		// With setting "1", BusBellService is stopped. With "2" and an enabled alert, confirming
		// stops BusArriveAlertService and disables the alert (count 0). Declining stops nothing
		// and leaves the newly added alert enabled (count 1).
		assertEquals("BusBellService", exitWith("1", false, true));
		assertEquals("BusArriveAlertService", exitWith("2", true, true));
		assertEquals(0, BusArriveAlertManager.countEnabledBells());
		assertNull(exitWith("2", true, false));
		assertEquals(1, BusArriveAlertManager.countEnabledBells());
		// Drops the cached bell list so later tests do not see the bells added here.
		BusArriveAlertManager.invalidateCache();
	}
}
