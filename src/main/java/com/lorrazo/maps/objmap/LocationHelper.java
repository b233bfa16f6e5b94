package com.lorrazo.maps.objmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.lorrazo.ba.ct.UserApp;

import java.util.List;

/** The device location through Android's LocationManager (Robolectric's shadow in tests). */
public class LocationHelper {
	/**
	 * Gives listener one location: the last known one of an enabled provider at once, otherwise
	 * the next update.
	 */
	@SuppressWarnings("deprecation")
	public static void requestLocation(Context ctx, LocationListener listener) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = lm == null ? null : lm.getProviders(true);
			if (providers == null || providers.isEmpty()) {
				UserApp.showToast("无法获取当前位置");
				return;
			}
			for (String p : providers) {
				Location last = lm.getLastKnownLocation(p);
				if (last != null) {
					listener.onLocationChanged(last);
					return;
				}
			}
			lm.requestSingleUpdate(providers.get(0), listener, Looper.getMainLooper());
		} catch (SecurityException e) {
			UserApp.showToast("没有定位权限");
		}
	}
}
