package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher: the main menu. MainMenuUrlExecListener handles the menu's cmd:// URLs.
 */
public class MainIndexActivity extends Activity {
	public MainExitHelper navigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigator = new MainExitHelper();
		navigator.attach(this);
		// TODO job: main menu content (views tagged with cmd://busquery/?type=...&cap=...), wired
		// through CtActEnvHelper with new MainMenuUrlExecListener(this); exit dialog using
		// ExitConfirmListener / ExitConfirmSecondListener / ExitCancelListener(navigator).
	}

	/** Hides the footer panel; called before every main-menu URL. */
	public void hideFooter() {
		// TODO job: hide the footer view once the main layout has one
	}
}
