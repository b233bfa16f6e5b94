/*
 * Drives the transfer-query screen through Robolectric. Each test fills the start and end fields,
 * clicks the query button and waits for the progress dialog to go. It then checks either the plans
 * in the list adapter or the message in the latest alert dialog.
 */
package com.lorrazo.bus.buschange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.ListAdapter;

import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BusChangeQueryActivityTest {
	private final BusChangeQueryActivity act = Robolectric.buildActivity(BusChangeQueryActivity.class).setup().get();

	/**
	 * The wait ends once the latest alert dialog is hidden or is no ProgressDialog. It therefore
	 * covers both the progress dialog closing and a message dialog taking its place.
	 */
	private void query(String from, String to) {
		act.fromInput.setText(from);
		act.toInput.setText(to);
		act.queryButton.performClick();
		TestBusApp.waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()
				|| !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	@Test
	public void directLineThenRefusalShowsMessage() {
		query("新浦汽车站", "花果山");
		ListAdapter plans = act.planListView.getAdapter();
		assertEquals(1, plans.getCount());
		assertEquals("直达：1路", plans.getItem(0));

		// With an empty start station, the second query is expected to show a message dialog and
		// leave the plan list with no adapter, so the earlier plan does not remain.
		query("", "花果山");
		assertEquals("请输入起点和终点", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(act.planListView.getAdapter());
	}

	@Test
	public void oneChangePlanNamesLinesAndChangeStation() {
		query("孔望山", "连云港港");
		assertEquals("换乘一次：5路 → BRT2（在海州区政府换乘）", act.planListView.getAdapter().getItem(0));
		assertEquals(1, act.planListView.getAdapter().getCount());
	}
}
