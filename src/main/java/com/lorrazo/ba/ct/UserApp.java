package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.Md5Util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The running application: one settings store, the app's SQLite database with its cache tables,
 * the user's login info, URL opening and the small UI helpers that the screens share. Starts the
 * auto-login when the app is created.
 */
public class UserApp extends Application {
	public static final String TAG = "CtApp";
	/** Query ids of the bus-data server, one for each kind of request. */
	public static int loginCvId = 1, lineListCvId = 2, lineDetailCvId = 3, stationCvId = 4, nearStationCvId = 5,
			busPositionCvId = 6, transferCvId = 7, scoreCvId = 8;
	/** Path of the query service on the server; the query parameters follow it. */
	public static String cvUrlPath = "ctcv?app=bus";
	/** Backup server addresses, one a line, tried in order when the server does not answer. */
	public static String backupServers = "";

	private static UserApp theApp;
	private SharedPreferences store;
	private SQLiteOpenHelper dbHelper;
	private Map<String, Object> userInfo;
	private boolean serverSwitched = false;
	private Handler handler;

	public static UserApp getApp() {
		return theApp;
	}

	public static UserApp getInstance() {
		return theApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		theApp = this;
		handler = new Handler(Looper.getMainLooper());
		store = getSharedPreferences("ct_settings", Context.MODE_PRIVATE);
		int seeds = getResources().getIdentifier("ct_default_settings", "array", getPackageName());
		SharedPreferences.Editor ed = store.edit();
		for (String item : seeds == 0 ? new String[0] : getResources().getStringArray(seeds)) {
			int eq = item.indexOf('=');
			if (!store.contains(item.substring(0, eq)))
				ed.putString(item.substring(0, eq), item.substring(eq + 1));
		}
		ed.commit();
		backupServers = getConfigValue("BACKUP_SERVERS", "").replace(';', '\n');
		userInfo = DataUtil.parseMap(store.getString("USERINFO", ""));
		dbHelper = new CtDbHelper(this);
		LoginDataLoader.start(null);
	}

	/** The app's database: the cache tables and the helper_config items. */
	public SQLiteDatabase getDatabase() {
		return dbHelper.getWritableDatabase();
	}

	static final class CtDbHelper extends SQLiteOpenHelper {
		CtDbHelper(Context ctx) {
			super(ctx, "ctapp.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String t : new String[] { "ct_image_cache", "ctsys_cv" })
				db.execSQL("CREATE TABLE " + t + " (id TEXT PRIMARY KEY, type TEXT, content BLOB, expire INTEGER)");
			db.execSQL("CREATE TABLE helper_config (type TEXT, city TEXT, key TEXT, content TEXT, user TEXT, title TEXT,"
					+ " PRIMARY KEY (type, city, key))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// ---- settings: one store behind every accessor

	public String getConfigValue(String key, String def) {
		return store.getString(key, def);
	}

	public String getConfigValue(String key) {
		return store.getString(key, null);
	}

	public String getSetting(String key, String def) {
		return store.getString(key, def);
	}

	public void saveSetting(String key, String value) {
		if (value == null)
			store.edit().remove(key).commit();
		else
			store.edit().putString(key, value).commit();
	}

	public void putSetting(String key, Object value) {
		saveSetting(key, value == null ? null : value.toString());
	}

	/** A stored value, or a value of the saved user info. */
	public String getStoredValue(String key) {
		String v = store.getString(key, null);
		return v != null ? v : ValueUtil.toStr(userInfo.get(key));
	}

	public static String getServerAddr() {
		return theApp.getConfigValue("SERVER_ADDR", "");
	}

	public static void setServerAddr(String addr) {
		theApp.saveSetting("SERVER_ADDR", addr);
		theApp.serverSwitched = true;
	}

	/** True once the server address was changed while the app runs. */
	public static boolean isServerSwitched() {
		return theApp.serverSwitched;
	}

	public String getCityName() {
		return getConfigValue("CITY_NAME", "");
	}

	public String getCityCode() {
		return getConfigValue("CITY_CODE", "");
	}

	// ---- user and device

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public String getUserName() {
		String name = ValueUtil.toStr(userInfo.get("USERNAME"));
		return name == null || name.length() == 0 ? "guest" : name;
	}

	public boolean hasSavedLogin() {
		return "1".equals(store.getString("SAVED_LOGIN", "0"));
	}

	/** Clearing the saved login also drops the saved password and token. */
	public void setSavedLogin(boolean saved) {
		store.edit().putString("SAVED_LOGIN", saved ? "1" : "0").commit();
		if (!saved) {
			userInfo.remove("PASSWORD");
			userInfo.remove("LOGIN_TOKEN");
			store.edit().remove("PASSWORD").remove("LOGIN_TOKEN").commit();
		}
	}

	public void saveUserInfo() {
		store.edit().putString("USERINFO", DataUtil.mapToString(userInfo)).commit();
	}

	public String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	/** The distribution channel named in the manifest's UMENG_CHANNEL meta-data. */
	public String getMarket() {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? "" : ai.metaData.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getCurVersion() {
		try {
			return theApp.getPackageManager().getPackageInfo(theApp.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppType() {
		return "android";
	}

	public static String getAppId() {
		return theApp.getPackageName();
	}

	public Handler getHandler() {
		return handler;
	}

	/** Runs after a successful login: the user counts as logged in. */
	public void reload(boolean force) {
		userInfo.put("LOGGEDIN", "1");
		log("reload after login: " + getUserName());
	}

	// ---- logging and analytics (a log-line stand-in for the analytics service)

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static boolean isDebugMode() {
		return (theApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void logEvent(Context ctx, String eventId, String label) {
		log("analytics event " + eventId + ": " + label + " (" + ctx.getClass().getSimpleName() + ")");
	}

	// ---- cache tables

	public boolean hasCacheTable(String table) {
		Cursor c = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The stored bytes of a cache entry that has not expired, or null. */
	public Object getCacheData(String table, String key) {
		Cursor c = getDatabase().query(table, new String[] { "content" }, "id=? AND expire>?",
				new String[] { key, Long.toString(System.currentTimeMillis()) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void saveCacheData(String table, String type, String key, byte[] data, long expireMs) {
		ContentValues cv = new ContentValues();
		cv.put("id", key);
		cv.put("type", type);
		cv.put("content", data);
		cv.put("expire", System.currentTimeMillis() + expireMs);
		getDatabase().replace(table, null, cv);
	}

	public static String getCacheKey(String url) {
		return Md5Util.md5(url.getBytes(StandardCharsets.UTF_8));
	}

	/** sqldb://<table>/remove?id=<key> deletes a cache row; any other URL is opened. */
	public Object execUrl(String url, Object param) {
		if (url.startsWith("sqldb://")) {
			String table = url.substring(8, url.indexOf('/', 8));
			if (url.startsWith("sqldb://" + table + "/remove"))
				return getDatabase().delete(table, "id=?", new String[] { ValueEncoder.getUrlParam(url, "id") });
			return null;
		}
		return openUrl(this, null, url);
	}

	// ---- URLs

	/**
	 * act://<class or alias>/?k=v starts that activity with each parameter as a String extra;
	 * app://<alias>/ starts that service; cmd://sendmsg/?title=&content= offers to send the text;
	 * sqldb:// runs on the database; http(s):// is viewed.
	 */
	public static boolean openUrl(Context ctx, View view, String url) {
		if (url == null)
			return false;
		int q = url.indexOf('?');
		String base = q < 0 ? url : url.substring(0, q);
		String name = base.substring(base.indexOf("://") + 3).replaceAll("/+$", "");
		Intent it;
		if (url.startsWith("act://") || url.startsWith("app://")) {
			it = new Intent().setClassName(ctx, AppUrlManager.getClassNameOfURL(name));
			if (q >= 0)
				for (String item : url.substring(q + 1).split("&")) {
					int eq = item.indexOf('=');
					if (eq > 0)
						it.putExtra(item.substring(0, eq), ValueEncoder.getUrlParam("?" + item, item.substring(0, eq)));
				}
			if (url.startsWith("app://"))
				return ctx.startService(it) != null;
		} else if (url.startsWith("cmd://sendmsg/")) {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, ValueEncoder.getUrlParam(url, "title"));
			send.putExtra(Intent.EXTRA_TEXT, ValueEncoder.getUrlParam(url, "content"));
			it = Intent.createChooser(send, ValueEncoder.getUrlParam(url, "title"));
		} else if (url.startsWith("sqldb://"))
			return theApp.execUrl(url, null) != null;
		else if (url.startsWith("http://") || url.startsWith("https://"))
			it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		else
			return false;
		if (!(ctx instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
		return true;
	}

	public static boolean openActUrl(Context ctx, String url) {
		return openUrl(ctx, null, url);
	}

	// ---- messages and dialogs

	public static void showMessageDialog(Context ctx, String title, String msg, boolean cancelable) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton("确定", null)
				.setCancelable(cancelable).show();
	}

	public static void showAlert(Context ctx, String title, String msg) {
		showMessageDialog(ctx, title, msg, true);
	}

	public static void showToast(String msg) {
		showToast(theApp, msg);
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(String msg) {
		showMessage(theApp, msg);
	}

	public static void showMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static ProgressDialog createProgressDialog(Context ctx) {
		return new ProgressDialog(ctx);
	}

	public static void showProgressDialog(ProgressDialog dlg) {
		showDialog(dlg);
	}

	public static void showDialog(Dialog dlg) {
		dlg.show();
	}

	public static void dismissDialog(DialogInterface dlg) {
		if (dlg != null)
			dlg.dismiss();
	}

	public static boolean isCanceledResult(Object result) {
		return result instanceof CtRuntimeCancelException;
	}

	public static boolean isCancelledResult(Object result) {
		return isCanceledResult(result);
	}

	/** A failure as a task result: an Exception, wrapping any other Throwable. */
	public Object toErrorResult(Throwable e) {
		return e instanceof Exception ? e : new CtRuntimeException(e);
	}

	public static long strToLong(String s) {
		return ValueUtil.toLong(s);
	}

	public static String formatShareText(String text) {
		return text + " —— " + theApp.getApplicationInfo().loadLabel(theApp.getPackageManager());
	}
}
