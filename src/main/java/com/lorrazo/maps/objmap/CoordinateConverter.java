/*
 * Applies the offset formula synchronously and reports through Callback before returning.
 * Out-of-range or NaN input goes to onError, points outside the box come back unchanged, and all
 * others come back shifted.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;

/**
 * Converts a GPS point (WGS-84) to the map's coordinates (GCJ-02) itself, with no server. Points
 * outside China are left as they are.
 */
public class CoordinateConverter {
	public interface Callback {
		void onError(String message);

		void onConverted(double x, double y);
	}

	private static final double A = 6378245.0, EE = 0.00669342162296594323;

	public CoordinateConverter() {
	}

	public void convert(Context ctx, double x, double y, Callback callback) {
		// The range test is negated so that NaN coordinates, which fail every comparison, also
		// reach onError.
		if (!(Math.abs(x) <= 180 && Math.abs(y) <= 90)) {
			callback.onError("坐标无效: " + x + "," + y);
			return;
		}
		if (x < 72.004 || x > 137.8347 || y < 0.8293 || y > 55.8271) {
			callback.onConverted(x, y);
			return;
		}
		// The offsets are taken relative to 105°E, 35°N. Dividing by A*(1-EE)/(magic*sq) for the
		// meridian radius, or A/sq*cos(lat) for the parallel radius, times π/180, turns the offset
		// into degrees.
		double rad = Math.toRadians(y), magic = 1 - EE * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
		double dy = offsetY(x - 105, y - 35) * 180 / (A * (1 - EE) / (magic * sq) * Math.PI);
		double dx = offsetX(x - 105, y - 35) * 180 / (A / sq * Math.cos(rad) * Math.PI);
		callback.onConverted(x + dx, y + dy);
	}

	/**
	 * Adds two sines with periods 2p and 2q in t, weighted a and b, and scales the sum by 2/3.
	 */
	private static double wave(double t, double a, double p, double b, double q) {
		return (a * Math.sin(t * Math.PI / p) + b * Math.sin(t * Math.PI / q)) * 2 / 3;
	}

	private static double offsetY(double x, double y) {
		return -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ wave(x, 20, 1 / 6.0, 20, 0.5) + wave(y, 20, 1, 40, 3) + wave(y, 160, 12, 320, 30);
	}

	private static double offsetX(double x, double y) {
		return 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ wave(x, 20, 1 / 6.0, 20, 0.5) + wave(x, 20, 1, 40, 3) + wave(x, 150, 12, 300, 30);
	}
}
