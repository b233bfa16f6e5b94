/*
 * Runs an automatic login through one static loader: start cancels any running instance, creates a
 * new one from loaderClass, and startLoad gathers credentials and begins loading.
 * doGetCtNetJsonData builds the login URL for the main server, then backups, and returns the reply
 * JSON. parseJsonData checks the user info and may save it, and doCtResultProcess reloads the app
 * on success and clears the static instance.
 */
package com.lorrazo.ba.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorrazo.ba.ct.TypeConverter;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataLoader extends CvDataLoader {
	/**
	 * start creates this class by reflection, so it needs an accessible no-argument constructor.
	 */
	public static Class<?> loaderClass = LoginDataLoader.class;

	public static boolean isRunning() {
		// True from start until doCtResultProcess clears the static instance.
		return instance != null;
	}

	public static void cancelLoading() {
		if (instance != null)
			instance.cancelDataLoading();
	}

	public static void start(CtDataLoader.OnCtDataEvent ctdataevent) {
		cancelLoading();
		try {
			instance = (LoginDataLoader) loaderClass.newInstance();
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked.
			throw new CtRuntimeException(e);
		}
		instance.startLoad(ctdataevent);
	}

	public final void startLoad(CtDataLoader.OnCtDataEvent event) {
		super.init(UserApp.getApp(), UserApp.loginCvId);
		userName = UserApp.getApp().getUserName();
		// The saved token is read only when the decoded password is null or blank; otherwise
		// loginToken is null and no token parameter is sent.
		if ((password = TextUtil.decode(UserApp.getApp().getStoredValue("PASSWORD"))) == null
				|| TextUtil.trim(password).length() == 0)
			loginToken = UserApp.getApp().getStoredValue("LOGIN_TOKEN");
		else
			loginToken = null;
		version = UserApp.getCurVersion();
		// Last applied cache update id, defaulting to 0, sent as P_LASTUPID.
		lastUpId = TypeConverter.INT.parse(UserApp.getApp().getConfigValue("lastCacheUpId", "0"));
		itemId = 1;
		cacheExpireTm = 0L;
		showProgress = false;
		try {
			PackageManager pkgMgr = theCtx.getPackageManager();
			ApplicationInfo pkgInf = pkgMgr
					.getApplicationInfo(theCtx.getPackageName(), PackageManager.GET_META_DATA);
			// Missing meta-data leaves metaData null and lands in the NullPointerException catch;
			// channel then stays unset and loading continues.
			channel = pkgInf.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			UserApp.log((new StringBuilder("Failed to load meta-data, NameNotFound: ")).append(e.getMessage())
					.toString());
		} catch (NullPointerException e) {
			UserApp.log((new StringBuilder("Failed to load meta-data, NullPointer: ")).append(e.getMessage())
					.toString());
		}
		setCtDataEvt(event);
		// LOGGEDIN is set before loadData, so anything reading user info during the request sees
		// "2".
		UserApp.getApp().getUserInfo().put("LOGGEDIN", "2");
		loadData(itemId);
	}

	public JSONObject doGetCtNetJsonData() {
		// svrIndex -1 is the main server and 0 to 10 index the newline-separated backup list, so
		// at most 12 addresses are tried; the loop also stops at an empty or missing address,
		// after a server switch, or when the network is down after a failure.
		int svrIndex = -1;
		while (true) {
			if (svrIndex > 10) {
				break;
			}
			try {
				String svrAddr;
				if (svrIndex == -1)
					svrAddr = UserApp.getServerAddr();
				else {
					// 尝试备用地址
					String[] bakAddrs = UserApp.backupServers.split("\n");
					if (svrIndex < bakAddrs.length)
						svrAddr = bakAddrs[svrIndex];
					else
						svrAddr = null;
				}
				// An empty entry is treated as the end of the list.
				if (svrAddr != null && svrAddr.length() == 0)
					svrAddr = null;
				if (svrAddr == null)
					break;
				// 去掉 http:// 前缀，https 保留在 scheme 中
				String scheme = "http://";
				if (svrAddr.startsWith("http://"))
					svrAddr = svrAddr.substring(7);
				if (svrAddr.startsWith("https://")) {
					svrAddr = svrAddr.substring(8);
					scheme = "https://";
				}
				// 去掉最后的 /
				if (svrAddr.endsWith("/"))
					svrAddr = svrAddr.substring(0, svrAddr.length() - 1);
				if (svrIndex >= 0) {
					// Once the app has switched servers, no further backups are tried.
					if (UserApp.isServerSwitched()) {
						break;
					}
					if (svrAddr.equals(UserApp.getServerAddr())) {
						// 备用服务器指向了原服务器，直接尝试下一个备用服务器
						++svrIndex;
						continue;
					}
					UserApp.log((new StringBuilder("原服务连接出错，尝试备用服务"))
							.append(svrAddr).toString());
				}
				String url = (new StringBuilder(scheme)).append(svrAddr)
						.append("/").toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append(UserApp.cvUrlPath).toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&cvId=").append(Integer.toString(cvId))
						.toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&itemId=1")
						.append("&rememberMe=1").toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_CURVER:").append(version)
						.toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&username=").append(ValueEncoder.urlEncode(userName))
						.toString();
				// 密码放在 POST 内容中，不进入 url
				postParams = new HashMap<String, Object>();
				postParams.put("password", password);
				url = (new StringBuilder(String.valueOf(url)))
						.append("&encrypt=").append("2").toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_LASTUPID:")
						.append(Integer.toString(lastUpId)).toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_APPTYPE:")
						.append(UserApp.getAppType()).toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_DEVID:")
						.append(UserApp.getApp().getDeviceId()).toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_DEVINFO:")
						.append(ValueEncoder.urlEncode(UserApp.getApp().getDeviceInfo()))
						.toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_MARKET:")
						.append(UserApp.getApp().getMarket()).toString();
				url = (new StringBuilder(String.valueOf(url)))
						.append("&addparam=P_APPID:").append(UserApp.getAppId())
						.toString();
				// The literal string "null" counts as no token.
				if (loginToken != null && loginToken.length() > 0
						&& !"null".equals(loginToken))
					url = (new StringBuilder(String.valueOf(url)))
							.append("&token=")
							.append(ValueEncoder.urlEncode(loginToken)).toString();
				// tk carries the current time in milliseconds, so each attempt's URL differs.
				url = (new StringBuilder(String.valueOf(url))).append("&tk=")
						.append(Long.toString(System.currentTimeMillis()))
						.toString();
				queryingUrl = url;
				// Any throw while building or fetching is caught below and the next server is
				// tried.
				JSONObject jRet = ValueEncoder
						.getJsonData("ctsys_cv", getCvCacheType(cvId), url, postParams,
								UserApp.getApp(), 0L, 4);
				// 登录成功后处理新绑定的服务器
				if (jRet != null) {
					if (jRet.has("CT_NEW_SERVER_URL")) {
						String newUrl = jRet
								.getString("CT_NEW_SERVER_URL");
						// The stored address changes, then the same URL and POST body are fetched
						// again and that second result is returned.
						UserApp.setServerAddr(newUrl);
						jRet = ValueEncoder.reloadJsonData("ctsys_cv",
								getCvCacheType(cvId), url, postParams, UserApp.getApp(),
								0L, 4);
						UserApp.log((new StringBuilder("已切换到新服务地址"))
								.append(newUrl).toString());
					} else if (svrIndex >= 0
							&& !svrAddr.equals(UserApp.getServerAddr())) {
						// A backup that answered becomes the server address, keeping an https
						// scheme but storing an http address without one.
						UserApp.setServerAddr("https://".equals(scheme) ? scheme + svrAddr : svrAddr);
						UserApp.log((new StringBuilder("原服务连接出错，已切换到备用服务"))
								.append(svrAddr).toString());
					}
				}
				return jRet;
			} catch (Throwable ex) {
				// Only the first failure is kept, so when the main server fails its error is the
				// one reported.
				if (lastError == null)
					lastError = ex;
			}
			// Without network, remaining backups are skipped.
			if (!ValueEncoder.isNetworkAvailable(theCtx))
				break;
			++svrIndex;
		}
		// Reached with no error when the loop ends without any attempt throwing, such as an empty
		// main address.
		if (lastError == null)
			throw new RuntimeException("自动登录出错：未知错误");
		if (UserApp.getApp().hasSavedLogin()) {
			String errMsg = lastError.getMessage();
			// A message containing "登录失败" clears the saved-login flag and persists user info.
			if (errMsg != null && errMsg.contains("登录失败")) {
				UserApp.getApp().setSavedLogin(false);
				UserApp.getApp().saveUserInfo();
			}
		}
		// Runtime exceptions are rethrown as they are; other throwables are wrapped.
		if (lastError instanceof RuntimeException)
			throw (RuntimeException) lastError;
		throw new RuntimeException(lastError);
	}

	public void parseJsonData(JSONObject jsonobject) throws JSONException {
		super.parseJsonData(jsonobject);
		// USERINFO with a non-empty USERNAME is required, otherwise parsing fails with
		// CtRuntimeException.
		Map userInfo = (Map) dataMap.get("USERINFO");
		if (userInfo == null)
			throw new CtRuntimeException("获取用户信息失败");
		userName = (String) userInfo.get("USERNAME");
		if (userName == null || userName.length() == 0)
			throw new CtRuntimeException("获取用户信息失败.");
		Map appSet = UserApp.getApp().getUserInfo();
		// Server user info is merged into app settings and persisted only when SAVEPWD is "1" and
		// the user is neither "guest" nor "wae".
		if ("1".equals(appSet.get("SAVEPWD"))
				&& !"guest".equals(userName)
				&& !"wae".equals(userName)) {
			appSet.putAll(userInfo);
			UserApp.getApp().setSavedLogin(true);
			UserApp.getApp().saveUserInfo();
		}
		// Cache update records are applied only after the user checks pass.
		CacheUpdater.applyUpdates((List) dataMap.get("CACHEUPREC"));
	}

	@Override
	public void doCtResultProcess(Object o) {
		super.doCtResultProcess(o);
		// Reload runs only for a non-error, non-canceled result; with dontUseAsyncTask it is
		// posted to the app handler via ReloadTask instead of called directly.
		if (!(o instanceof Throwable) && !queryCanceled) {
			if (dontUseAsyncTask)
				UserApp.getApp().getHandler().post(new ReloadTask());
			else
				UserApp.getApp().reload(true);
		}
		// Clears the static slot only if it still points here, so a newer loader started meanwhile
		// stays registered.
		if (instance == this)
			instance = null;
	}

	public static LoginDataLoader instance = null;
	public String userName;
	protected String password;
	protected String loginToken;
	protected String version;
	protected String channel;
	protected int lastUpId = 0;
	/**
	 * First error from doGetCtNetJsonData's attempts, rethrown once every server has failed.
	 */
	protected Throwable lastError = null;

}
