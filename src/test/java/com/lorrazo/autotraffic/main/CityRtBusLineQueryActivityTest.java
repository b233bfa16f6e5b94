/*
 * Checks the real-time line screen against stub data. Each corporation tab has its own grid,
 * filled by an asynchronous load. The tab button swaps which grid is visible, and an item click
 * starts BusLineResultActivity. It also checks that an unreachable server produces an error
 * dialog, and names reads LINENAME from each grid item.
 */
package com.lorrazo.autotraffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CityRtBusLineQueryActivityTest {
	@Test
	public void tabsHoldLinesOfTheirCorporationAndBrtLineOpensResult() {
		CityRtBusLineQueryActivity act = Robolectric.buildActivity(CityRtBusLineQueryActivity.class).setup().get();
		GridView bus = act.findViewById(R.id.ct_field_linelist);
		GridView brt = act.findViewById(R.id.feihe_ct_field_linelist);
		// Both lists come from the asynchronous load, and the test waits for the BRT grid before
		// reading either one.
		TestBusApp.waitUntil(() -> brt.getAdapter() != null);
		assertEquals("[1路, 2路, 3路, 5路, 8路]", names(bus).toString());
		assertEquals("[BRT1, BRT2]", names(brt).toString());

		act.findViewById(R.id.feipeng_company_line).performClick();
		assertEquals(View.VISIBLE, brt.getVisibility());
		assertEquals(View.GONE, bus.getVisibility());
		// Position 1 of [BRT1, BRT2] is BRT2, so the intent's QueryBusName must carry BRT2.
		brt.performItemClick(null, 1, 1);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals("com.lorrazo.bus.busline.BusLineResultActivity", it.getComponent().getClassName());
		assertEquals("BRT2", it.getStringExtra("QueryBusName"));
	}

	@Test
	public void loadErrorShowsErrorDialog() {
		// Nothing is expected to listen on localhost port 1, so the load fails.
		UserApp.getApp().saveSetting("SERVER_ADDR", "localhost:1");
		Robolectric.buildActivity(CityRtBusLineQueryActivity.class).setup();
		// ProgressDialog extends AlertDialog. Waiting until the latest dialog is no longer a
		// ProgressDialog therefore waits for the error dialog.
		TestBusApp.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dlg).getMessage().toString().startsWith("获取实时线路列表出错"));
	}

	/**
	 * Grid items are maps keyed by column name, hence the raw Map cast.
	 */
	private static List<Object> names(GridView grid) {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((Map) grid.getAdapter().getItem(i)).get("LINENAME"));
		return names;
	}
}
