package com.lorrazo.ba.ctact;

import com.lorrazo.ba.ct.UserApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Short names of act:// and app:// URLs, and res:// resource URLs.
 */
public class AppUrlManager {
	private static final Map<String, String> aliases = new HashMap<String, String>();
	static {
		aliases.put("bussationresult", "com.lorrazo.bus.busstation.BusStationResultActivity");
		aliases.put("busline_result", "com.lorrazo.bus.busline.BusLineResultActivity");
		aliases.put("busbell", "com.lorrazo.bus.busbell.BusBellService");
	}

	/** The class named by an alias, or the name itself when it is no alias. */
	public static String getClassNameOfURL(String name) {
		String cls = aliases.get(name);
		return cls == null ? name : cls;
	}

	/** The id of res://<type>/<name>, or 0 when there is no such resource. */
	public static int getAndroidResourceIdOfURL(String url) {
		String[] parts = url.substring(url.indexOf("://") + 3).split("/");
		if (parts.length < 2)
			return 0;
		UserApp app = UserApp.getApp();
		return app.getResources().getIdentifier(parts[1], parts[0], app.getPackageName());
	}
}
