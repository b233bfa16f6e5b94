package com.lorrazo.bus.busbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BusBellTest {
	@Test
	public void bellNotifiesOnlyNearItsStation() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the service can register for location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// 苍梧绿园 of the stub data; 万润发 is about 390 m from it
		UserApp.openUrl(app, null, "app://busbell/?action=add&from=busstation&bell_id=0&bell_station_name="
				+ ValueEncoder.encode("苍梧绿园") + "&bell_station_x=119.188&bell_station_y=34.603");
		// The URL handler starts the service. Building it from that intent runs create and the
		// first start command.
		Robolectric.buildService(BusBellService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The first point gives no notification. The second, 60000 ms later in elapsed time, is
		// near enough to give exactly one.
		moveTo(lm, 119.1905, 34.6058, 0);
		assertEquals(0, nm.size());
		moveTo(lm, 119.1890, 34.6040, 60000);
		assertEquals(1, nm.size());
		String text = nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("苍梧绿园"));
	}

	private static void moveTo(LocationManager lm, double x, double y, long time) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLongitude(x);
		loc.setLatitude(y);
		// Converts milliseconds to the nanoseconds that elapsed realtime uses.
		loc.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(lm).simulateLocation(loc);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedLineAndDirectionAreReturned() {
		BellBusLineActivity act = Robolectric.buildActivity(BellBusLineActivity.class).setup().get();
		ListView list = act.lineList;
		TestBusApp.waitUntil(() -> list.getCount() > 0);
		int i = 0;
		// Finds BRT1 by scanning the item strings, so list order does not matter.
		while (!list.getItemAtPosition(i).toString().contains("LINENAME=BRT1"))
			i++;
		list.performItemClick(null, i, i);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the direction dialog is returned as bus_dir "1", and picking it finishes the
		// screen.
		shadowOf(dlg).clickOnItem(1);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("BRT1", result.getStringExtra("line"));
		assertEquals("1", result.getStringExtra("bus_dir"));
		assertTrue(act.isFinishing());
	}
}
