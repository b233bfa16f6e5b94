/*
 * Runnable that calls reload(true) on the app, posted by LoginDataLoader when dontUseAsyncTask is
 * set.
 */
package com.lorrazo.ba.login;

import com.lorrazo.ba.ct.UserApp;

final class ReloadTask implements Runnable {
	public final void run() {
		UserApp.getApp().reload(true);
	}
}
