package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.EntryHelper;

final class MainMenuUrlExecListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
	final MainIndexActivity activity;

	MainMenuUrlExecListener(MainIndexActivity mainIndexActivity) {
		this.activity = mainIndexActivity;
	}

	public final boolean doExecUrl(Activity host, View view, String url) {
		MainExitHelper entry = this.activity.navigator;
		// The menu view must carry a tag, since its text is parsed for the cap parameter.
		String entryUrl = view.getTag().toString();
		String cap = ValueEncoder.getUrlParam(entryUrl, "cap");
		// An empty or missing cap skips both the log line and the analytics event.
		if (cap != null && cap.length() != 0) {
			UserApp.log((new StringBuilder("进入主菜单功能: ")).append(cap).toString());
			UserApp.getApp().logEvent(entry.activity, "MainEntryClick", cap);
		}
		this.activity.hideFooter();
		boolean flag = true;
		if (url.startsWith("cmd://busquery/")) {
			MainIndexActivity ent = this.activity;
			String type = ValueEncoder.getUrlParam(url, "type");
			// An unknown or missing type still returns true without opening anything; every branch
			// except rtbus sets the current city label before opening.
			if ("rtbus".equals(type))
				UserApp.openUrl(ent, null, "act://com.lorrazo.autotraffic.main.CityRtBusLineQueryActivity/");
			else if ("buschange".equals(type)) {
				((MyBusApp) ent.getApplication()).setCurrentCity("换乘");
				UserApp.openUrl(ent, null, "act://com.lorrazo.bus.buschange.BusChangeQueryActivity/");
			} else if ("busline".equals(type)) {
				((MyBusApp) ent.getApplication()).setCurrentCity("线路");
				UserApp.openUrl(ent, null, "act://com.lorrazo.bus.busline.BusLineQueryActivity/");
			} else if ("busstation".equals(type)) {
				((MyBusApp) ent.getApplication()).setCurrentCity("站点");
				UserApp.openUrl(ent, null, "act://com.lorrazo.bus.busstation.BusStationQueryActivity/");
			}
		} else {
			flag = false;
			// Only the share command is recorded as an event; since false is returned, the URL
			// itself is left for other handling.
			if (url.startsWith("cmd://sendmsg/?title=分享")) {
				EntryHelper.logEvent(this.activity, "Share_App", "应用分享");
			}
		}
		return flag;
	}
}
