package com.lorrazo.ba.login;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.ct.ValueUtil;

import java.util.List;
import java.util.Map;

/**
 * Applies the server's cache-update records ({UPID, TABLE, KEY}): each drops the stale entry
 * KEY (a raw key, or a URL whose cache key it is) of the cache table TABLE. The highest UPID is
 * remembered as lastCacheUpId, which the next login sends.
 */
final class CacheUpdater {
	static void applyUpdates(List records) {
		if (records == null)
			return;
		UserApp app = UserApp.getApp();
		long lastUpId = ValueUtil.toLong(app.getConfigValue("lastCacheUpId", "0"));
		for (Object o : records) {
			Map rec = (Map) o;
			String table = ValueUtil.toStr(rec.get("TABLE")), key = ValueUtil.toStr(rec.get("KEY"));
			if (table != null && key != null && app.hasCacheTable(table))
				app.getDatabase().delete(table, "id=? OR id=?",
						new String[] { key, UserApp.getCacheKey(ValueEncoder.resolveUrl(key, app)) });
			lastUpId = Math.max(lastUpId, ValueUtil.toLong(ValueUtil.toStr(rec.get("UPID"))));
		}
		app.saveSetting("lastCacheUpId", Long.toString(lastUpId));
	}
}
