package com.lorrazo.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorrazo.autotraffic.main.MyBusApp;

import java.util.function.BooleanSupplier;

import stubs.BusDataServer;

/**
 * The app under test: MyBusApp with its server-address setting pointed at the stub server, which
 * runs in-process on a free port (robolectric.properties names this class).
 */
public class TestBusApp extends MyBusApp {
	public static BusDataServer server;

	@Override
	public void onCreate() {
		if (server == null)
			server = BusDataServer.start(0);
		getSharedPreferences("ct_settings", Context.MODE_PRIVATE).edit()
				.putString("SERVER_ADDR", "localhost:" + server.port()).commit();
		super.onCreate();
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0;; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (i > 500)
				throw new AssertionError("condition not met in time");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
