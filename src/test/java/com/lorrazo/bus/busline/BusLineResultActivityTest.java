/*
 * Opens the line-result screen with an intent naming a line and a station, polls until its station
 * list or an alert dialog shows the expected text, and compares the rows. A third test checks that
 * the line search screen starts the result screen with the typed line name.
 */
package com.lorrazo.bus.busline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusLineResultActivityTest {
	/**
	 * The extras go into the intent passed to buildActivity, so they are present when the activity
	 * is created; the expected rows mark this station, 淮海工学院, with a star.
	 */
	private static BusLineResultActivity open(String line) {
		Intent it = new Intent(UserApp.getApp(), BusLineResultActivity.class).putExtra("QueryBusName", line)
				.putExtra("stationName", "淮海工学院");
		return Robolectric.buildActivity(BusLineResultActivity.class, it).setup().get();
	}

	@Test
	public void showsStationsWithBusesAndMarksStation() {
		BusLineResultActivity act = open("1路");
		// The wait condition is the bus plate rather than any rows, so the full comparison runs
		// only once a row with a bus is present.
		TestBusApp.waitUntil(() -> rows(act).contains("苏G10001"));
		assertEquals("1. 新浦汽车站|2. 市政府\n    [车] 苏G10001|3. 苍梧绿园|4. 淮海工学院 ★|5. 新海岸|6. 花果山|", rows(act));
	}

	@Test
	public void unknownLineShowsServerMessage() {
		open("99路");
		TestBusApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "未找到线路：99路".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void searchOpensResultOfTypedLine() {
		BusLineQueryActivity act = Robolectric.buildActivity(BusLineQueryActivity.class).setup().get();
		act.lineInput.setText("BRT1");
		act.queryButton.performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(BusLineResultActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("BRT1", it.getStringExtra("QueryBusName"));
	}

	/**
	 * Each adapter item is appended with a trailing '|'. While the list has no adapter yet this
	 * gives an empty string, so waitUntil can poll it safely before the list exists.
	 */
	private static String rows(BusLineResultActivity act) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = act.stationListView.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(a.getItem(i)).append('|');
		return sb.toString();
	}
}
