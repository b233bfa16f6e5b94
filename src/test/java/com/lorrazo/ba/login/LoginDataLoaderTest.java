/*
 * Tests the login loader against the stub server and raw sockets. Before each test, any login
 * already running is allowed to end. lastRequest reads the server's last logged request, and
 * onDataError messages are stored in error. saveLogin stores a user with a remembered, encoded
 * password, in the form the next start reads.
 */
package com.lorrazo.ba.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.TextUtil;
import com.lorrazo.test.TestBusApp;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDataLoaderTest {
	private final UserApp app = UserApp.getApp();
	private String error;
	private final CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
		public void afterFetchData() {
		}

		public void onDataCanceled() {
		}

		public void onDataError(String e) {
			error = e;
		}

		public void onDataLoaded(CtDataLoader loader) {
		}
	};

	@Before
	public void startLoginDone() {
		// The app has already started a login by the time a test begins, and a test must not
		// overlap that run.
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
	}

	private String lastRequest() {
		List<String> requests = TestBusApp.server.requests;
		return requests.get(requests.size() - 1);
	}

	private void saveLogin(String user, String password) {
		app.getUserInfo().put("USERNAME", user);
		app.getUserInfo().put("SAVEPWD", "1");
		app.getUserInfo().put("PASSWORD", TextUtil.encode(password));
		app.setSavedLogin(true);
		app.saveUserInfo();
	}

	@Test
	public void startLogsInAsGuest() {
		// Before any explicit start, the guest login has already happened and stored lastCacheUpId
		// 3 from its reply. The next request sends that value back as P_LASTUPID.
		assertEquals("1", app.getUserInfo().get("LOGGEDIN"));
		assertTrue(lastRequest(), lastRequest().contains("username=guest"));
		assertEquals("3", app.getConfigValue("lastCacheUpId", "0"));
		LoginDataLoader.start(evt);
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		assertTrue(lastRequest(), lastRequest().contains("P_LASTUPID:3"));
	}

	@Test
	public void savedPasswordThenTokenKeepUserInfo() {
		saveLogin("zhangsan", "123456");
		LoginDataLoader.start(evt);
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		assertEquals("张三", app.getUserInfo().get("NICKNAME"));
		String token = app.getStoredValue("LOGIN_TOKEN");
		// The plain password never appears in the request.
		assertFalse(lastRequest(), lastRequest().contains("123456"));
		// With the password removed, the LOGIN_TOKEN stored by the first login must be sent
		// instead, and the saved login survives.
		app.getUserInfo().remove("PASSWORD");
		LoginDataLoader.start(evt);
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		assertTrue(lastRequest(), lastRequest().contains("token=" + token));
		assertNull(error);
		assertTrue(app.hasSavedLogin());
	}

	@Test
	public void wrongPasswordClearsSavedLogin() {
		saveLogin("zhangsan", "wrong");
		LoginDataLoader.start(evt);
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		// A refused login reports an error and clears both the saved-login flag and the stored
		// password.
		assertTrue(error, error.contains("登录失败"));
		assertFalse(app.hasSavedLogin());
		assertNull(app.getStoredValue("PASSWORD"));
	}

	@Test
	public void secureServerAddressIsNotSentInPlainHttp() throws Exception {
		// Port 0 picks a free port, and the 10 s timeout stops accept from blocking forever if
		// nothing connects.
		ServerSocket s = new ServerSocket(0);
		s.setSoTimeout(10000);
		app.saveSetting("SERVER_ADDR", "https://localhost:" + s.getLocalPort());
		LoginDataLoader.start(evt);
		int first;
		try (Socket c = s.accept()) {
			// Only the first byte matters: 0x16 opens a TLS handshake record, while plain HTTP
			// would begin with a letter.
			first = c.getInputStream().read();
		}
		// Closing the socket makes the handshake fail, and the loader is then left to finish.
		s.close();
		TestBusApp.waitUntil(() -> !LoginDataLoader.isRunning());
		assertEquals("a TLS handshake record", 0x16, first);
	}

	@Test
	public void closedServerSwitchesToBackupWithoutAsyncTask() throws Exception {
		// Binding and then closing a socket gives a port that refuses connections.
		ServerSocket s = new ServerSocket(0);
		String closed = "localhost:" + s.getLocalPort(), stub = UserApp.getServerAddr();
		s.close();
		app.saveSetting("SERVER_ADDR", closed);
		app.getUserInfo().remove("LOGGEDIN");
		// Newline-separated backup list with the closed server first and the working stub second.
		UserApp.backupServers = closed + "\n" + stub;
		// Run on a plain thread, where the loader works without AsyncTask. By the time join
		// returns, the address has already switched to the stub.
		Thread t = new Thread(() -> LoginDataLoader.start(evt));
		t.start();
		t.join();
		assertEquals(stub, UserApp.getServerAddr());
		TestBusApp.waitUntil(() -> "1".equals(app.getUserInfo().get("LOGGEDIN")));
	}
}
