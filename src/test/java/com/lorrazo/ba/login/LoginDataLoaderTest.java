package com.lorrazo.ba.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDataLoaderTest {
	@Test
	public void startLogsInAsGuest() {
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		assertEquals("1", UserApp.getApp().getUserInfo().get("LOGGEDIN"));
		String last = TestBusApp.server.requests.get(TestBusApp.server.requests.size() - 1);
		assertTrue(last, last.contains("cvId=1") && last.contains("username=guest"));
		assertEquals("3", UserApp.getApp().getConfigValue("lastCacheUpId", "0"));
	}
}
