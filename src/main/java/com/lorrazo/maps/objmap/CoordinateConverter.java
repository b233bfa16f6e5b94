package com.lorrazo.maps.objmap;

import android.content.Context;

/**
 * Stand-in for the map SDK's coordinate conversion: the app's coordinates need no conversion, so
 * the point is reported back unchanged, locally, with no server.
 */
public class CoordinateConverter {
	public interface Callback {
		void onError(String message);

		void onConverted(double x, double y);
	}

	public CoordinateConverter() {
	}

	public void convert(Context ctx, double x, double y, Callback callback) {
		if (callback != null)
			callback.onConverted(x, y);
	}
}
