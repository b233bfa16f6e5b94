package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.bus.arrive_alert.BusArriveAlertManager;

/**
 * Launcher: the main menu, one view per job whose tag is its URL; MainMenuUrlExecListener handles
 * the menu's URLs. Back asks before leaving the app.
 */
public class MainIndexActivity extends Activity {
	public MainExitHelper navigator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigator = new MainExitHelper();
		navigator.attach(this);
		setContentView(R.layout.act_main_index);
		CtActEnvHelper.attachUrlViews(this, findViewById(R.id.main_menu), new MainMenuUrlExecListener(this));
	}

	/** Hides the footer panel; called before every main-menu URL. */
	public void hideFooter() {
		findViewById(R.id.main_footer).setVisibility(View.GONE);
	}

	/** While arrive alerts run, exit asks whether to stop them; else it asks to confirm. */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("退出");
		if (BusArriveAlertManager.countEnabledBells() > 0)
			b.setMessage("到站提醒正在运行，退出时停止提醒吗？")
					.setPositiveButton("停止提醒并退出", new ExitConfirmSecondListener(navigator))
					.setNegativeButton("保留提醒并退出", new ExitCancelListener(navigator));
		else
			b.setMessage("确定退出连云港公交吗？").setPositiveButton("退出", new ExitConfirmListener(navigator))
					.setNegativeButton("取消", null);
		b.show();
	}
}
