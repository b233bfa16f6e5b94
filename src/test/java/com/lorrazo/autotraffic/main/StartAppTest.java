/*
 * Resolves the manifest's launcher intent and builds that activity with it. It checks that the
 * activity is MainIndexActivity running inside MyBusApp. It then prints the text of each menu
 * child, one per line, and asserts their order.
 */
package com.lorrazo.autotraffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jscmcc.buslianyungang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start command: prints the main screen of the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
	@Test
	@SuppressWarnings("unchecked")
	public void launcherShowsMainMenu() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so whatever the manifest marks as launcher is
		// what gets built. The unchecked cast needs the suppression above.
		Class<Activity> cls = (Class<Activity>) Class.forName(it.getComponent().getClassName());
		Activity act = Robolectric.buildActivity(cls, it).setup().get();
		assertTrue(act instanceof MainIndexActivity);
		assertTrue(act.getApplication() instanceof MyBusApp);
		ViewGroup menu = act.findViewById(R.id.main_menu);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++)
			shown.append(((TextView) menu.getChildAt(i)).getText()).append('\n');
		System.out.print(act.getTitle() + " 主菜单:\n" + shown);
		assertEquals("实时公交\n换乘查询\n线路查询\n站点查询\n到站提醒\n评分\n分享\n", shown.toString());
	}
}
