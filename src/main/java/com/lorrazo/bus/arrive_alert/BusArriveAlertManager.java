/*
 * Keeps the user's arrival-alert bells for the current city in a static cache that is loaded on
 * first use, and keeps that cache in step with stored config items. getBellList loads the cache
 * when it is empty or was built for a different user name. syncFavorites writes back each bell's
 * position, adds or saves its item, removes stored items no longer listed, and stamps a
 * modification time. The static alertMessages and busNumbers maps are filled by
 * updateAlertMessages and read by the dialog code; that code locks alertMessages.
 */
package com.lorrazo.bus.arrive_alert;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.ct.DataUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.MapComparator;
import com.lorrazo.common.helpers.HelperConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BusArriveAlertManager {
	/**
	 * Both maps are keyed by bell id, and writers update both while holding the lock on
	 * alertMessages.
	 */
	public static Map<String,String> alertMessages = new HashMap<String, String>();
	public static Map<String,String> busNumbers = new HashMap<String, String>();
	
	public static String[] timeSlots = {"06:00-09:00", "09:00-12:00", "12:00-15:00", "15:00-18:00", "18:00-21:00", "06:00-12:00", "12:00-21:00", "00:00-23:59" };
	public static String[] weekdayRanges = {"周一到周五", "周一到周六", "周一到周日", "周六和周日"};
	public static String[] weekdayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	public static String[] weekdayShortNames = {"一", "二", "三", "四", "五", "六", "日"};
	
	/**
	 * A null time always counts as changed; any other value is compared with the cached stamp.
	 */
	public static boolean isChanged(String mtime) {
		return mtime == null || !mtime.equals(getLastModifiedTime());
	}
	public static String getLastModifiedTime() {
		return (settingsCache == null) ? "" : (String)settingsCache.get("last_modified_time");
	}
	public static String toJsonString() { 
		return DataUtil.mapToString(settingsCache);
	}
	
	public static synchronized void syncFavorites(Context ctx) {
		// Does nothing until the cache has been loaded, so only a loaded list is written back.
		if (settingsCache == null) return;
		List<Map<String,Object>> saves = new ArrayList<Map<String,Object>>();
		// Takes a snapshot of the stored items, used below to decide for each bell whether to add
		// or save it.
		for (HelperConfig.Item cfg : HelperConfig.getItems(ctx, "BUS_ARRIVE_ALERT", UserApp.getApp().getCityCode()))
			saves.add(DataUtil.parseMap(cfg.getContent()));
		List<Map<String,Object>> bellList = getBellList(ctx);
		HelperConfig.Item lastFav = null;
		String favContent = null;
		for (int i=0; i<bellList.size(); i++) {
			Map<String,Object> bi = bellList.get(i);
			String bid = (String) bi.get("ID");
			// The list position is stored as order_num so that loadCache can restore this order by
			// sorting on it.
			bi.put("order_num", i);
			Map<String,Object> bs = null;
			for (Map<String,Object> m : saves) {
				// A bell with a null ID never matches a stored item, so it takes the add branch.
				if (bid == null || m == null || !bid.equals(m.get("ID")))
					continue;
				bs = m;
				break;
			}
			favContent = DataUtil.mapToString(bi);
			lastFav = new HelperConfig.Item(ctx, "BUS_ARRIVE_ALERT", 
					UserApp.getApp().getCityCode(), bid, favContent,
					UserApp.getApp().getUserName());
			lastFav.title = "到站提醒";
			if (bs != null) {
				boolean chgd = false;
				// Only these fields decide whether the stored copy differs. A key that is null in
				// both copies counts as equal, and a key that is null in only one counts as a
				// change. For example, stored vibrate "1" and current vibrate "0" sets chgd.
				for (String k : "city,line,bus_dir,station,stno,alarm_dist,alarm_day,alarm_time,vibrate,ring".split(",")) {
					if (bs.get(k) == null) {
						if (bi.get(k) == null) continue;
						chgd = true;
						UserApp.logDebug("prop changed: "+k);
						break;
					}
					if (!bs.get(k).equals(bi.get(k))) {
						chgd = true;
						UserApp.logDebug("prop changed: "+k);
						break;
					}
				}
				lastFav.save(chgd);
				if (chgd) {
					UserApp.logDebug("fav saved to db: "+lastFav.getContent());
				} else UserApp.logDebug("fav saved to fav: "+lastFav.getContent());
			} else {
				lastFav.add();
				UserApp.logDebug("fav added to db: "+lastFav.getContent());
			}
		}
		// Second pass: any stored item whose ID no longer appears in the bell list is removed.
		for (int i=0; i<saves.size(); i++) {
			String bid = (String)saves.get(i).get("ID");
			Map<String,Object> bi = null;
			for (int k=0; k<bellList.size(); k++) {
				if (bid.equals(bellList.get(k).get("ID"))) {
					bi = bellList.get(k);
					break;
				}
			}
			if (bi != null) continue;
			lastFav = new HelperConfig.Item(ctx, "BUS_ARRIVE_ALERT", 
					UserApp.getApp().getCityCode(), bid, favContent,
					UserApp.getApp().getUserName());
			lastFav.title = "到站提醒";
			lastFav.remove();
			UserApp.logDebug("fav removed: "+lastFav.getContent());
		}
		// The same stamp goes into the cache and into the persisted setting, so isChanged with
		// this value reports false until the next sync.
		String mtime = Long.toString(System.currentTimeMillis());
		settingsCache.put("last_modified_time", mtime);
		UserApp.getApp().saveSetting("APP_SETTINGS.BUS_ARRIVE_ALERT.LAST_MODIFYDATE", mtime);
	}
	public static synchronized void invalidateCache() {
		settingsCache = null;
	}
	/**
	 * Returns early unless there is no cache or the cache was built for another user name.
	 */
	private static synchronized void loadCache(Context ctx) {
		if (settingsCache != null && UserApp.getApp().getUserName().equals(settingsCache.get("UserName")))
			return;
		List<Map<String,Object>> bellList = new ArrayList<Map<String,Object>>();
		settingsCache = new HashMap<String,Object>();
		settingsCache.put("bell_list", bellList);
		settingsCache.put("UserName", UserApp.getApp().getUserName());
		List<HelperConfig.Item> configs = HelperConfig.getItems(ctx, "BUS_ARRIVE_ALERT", UserApp.getApp().getCityCode());
		// Items whose key lacks this user suffix are deleted, and so are later items that repeat
		// an ID already loaded, so the first item for each ID wins.
		String uname = "&user=" + UserApp.getApp().getUserName();
		for (int i=0; i<configs.size(); i++) {
			Map<String,Object> bi = DataUtil.parseMap(configs.get(i).getContent());
			String bid = DataUtil.asString(bi.get("ID"));
			boolean bfound = false;
			for (Map<String,Object> bs : bellList)
				if (bs != null && bid.equals(bs.get("ID"))) {
					bfound = true; 
					break;
				}
			if (!configs.get(i).getKey().endsWith(uname)) {
				configs.get(i).delete(false);
				continue;
			}
			if (bfound) {
				configs.get(i).delete(false);
				continue;
			}
			bellList.add(bi);
			UserApp.logDebug("fav loaded: " + configs.get(i).getContent());
		}
		// Restores the order that syncFavorites saved in order_num.
		Collections.sort(bellList, new MapComparator("order_num", true, true));
		// Falls back to "0" when no sync time has ever been saved.
		String mtime = UserApp.getApp().getSetting("APP_SETTINGS.BUS_ARRIVE_ALERT.LAST_MODIFYDATE", "0");
		settingsCache.put("last_modified_time", mtime);
	}
	public static List<Map<String,Object>> getBellList(Context ctx) {
		loadCache(ctx);
		// The returned list is the cached object itself, so a caller that changes it changes the
		// cache.
		synchronized (settingsCache) {
			return (List<Map<String,Object>>)settingsCache.get("bell_list");
		}
	}
	public static int countEnabledBells() {
		// Returns 0 without loading when there is no cache. Only bells whose enabled value is the
		// string "1" are counted.
		if (settingsCache == null) return 0;
		synchronized (settingsCache) {
			int cnt = 0;
			List<Map<String,Object>> bells = (List<Map<String,Object>>)settingsCache.get("bell_list");
			for (Map<String,Object> b : bells)
				if ("1".equals(b.get("enabled")))
					cnt++;
			return cnt;
		}
	}
	public static String describeStation(Map<String,Object> bi) {
		String dir = "1".equals(bi.get("bus_dir")) ?
				"下行" : "上行";
		return (String) bi.get("station") +
				"(" + bi.get("line") + dir + ")";
	}
	private static Map<String,Object> settingsCache = null;
	public static void updateAlertMessages(String ids, String dists, String lines, Activity contextActivity) {
		if (ids == null || ids.length() == 0) return; 
		String[] alids = ids.split("\\,");
		String[] aldists = dists.split("\\,");
		String[] allines = lines.split("\\;");
		synchronized (BusArriveAlertManager.alertMessages) {
			for (int i=0; i<alids.length; i++) {
				BusArriveAlertManager.alertMessages.put(alids[i], 
						getAlertMessage(contextActivity, alids[i], aldists[i]));
				BusArriveAlertManager.busNumbers.put(alids[i], allines[i]);
			}
		}
	}
	/**
	 * Returns null for a null id or an id not in the cache. Otherwise it returns an HTML snippet
	 * with the station description and the remaining station count.
	 */
	private static String getAlertMessage(Context ctx, String bellId, String distance) {
		if (bellId == null)
			return null;
		List<Map<String,Object>> bells = BusArriveAlertManager.getBellList(ctx);
		Map<String,Object> curbell = null;
		for (Map<String,Object> b : bells)
			if (bellId.equals(b.get("ID"))) {
				curbell = b;
				break;
			}
		if (curbell == null) return null;
		return
				"<h1><font size=\"18\" color=\"#6666FF\">" +
				BusArriveAlertManager.describeStation(curbell) +
				"</h1><h6><font size=\"10\" >距离您所乘坐站点还有" + distance + "站,请做好准备</h6>";
	}
}
