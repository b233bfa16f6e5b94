/*
 * Turns the query fields into a server request and the JSON reply into dataMap and resultCode.
 * Callers set cvId (through init or directly), add parameters with setParam, then call loadData,
 * which stores itemId and runs CtDataLoader.startLoading. That calls fetchData on the loading
 * thread, which builds the URL, fetches the JSON through ValueEncoder.getJsonData and parses it.
 * params is never cleared, so a reused loader sends its earlier parameters again unless they are
 * overwritten.
 */
package com.lorrazo.ba.ctact;

import android.content.Context;

import com.lorrazo.ba.ct.DataUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads one query (cvId, itemId and its parameters) from the server's query service:
 * http://server/cvUrlPath&cvId=n&itemId=m&addparam=NAME:VALUE... The reply's top-level keys go into
 * dataMap, objects as ArrayMap and arrays as List, and RESULTCODE into resultCode.
 */
public class CvDataLoader extends CtDataLoader {
	public int cvId;
	/**
	 * Default item when the caller does not set one; loadData overwrites it before each load.
	 */
	public int itemId = 1;
	/**
	 * Passed unchanged to ValueEncoder.getJsonData, together with postParams, on every fetch.
	 */
	public long cacheExpireTm = 0L;
	public Map<String, Object> postParams;
	/**
	 * A LinkedHashMap keeps the addparam order the parameters were first set in. Setting the same
	 * name again replaces the value but keeps its place.
	 */
	public Map<String, String> params = new LinkedHashMap<String, String>();

	public void init(Context ctx, int cvId) {
		theCtx = ctx;
		this.cvId = cvId;
	}

	public void init(Context ctx, CtDataLoader.OnCtDataEvent evt) {
		theCtx = ctx;
		setCtDataEvt(evt);
	}

	/** Sets a query parameter, sent as addparam=NAME:VALUE. */
	public void setParam(String name, String value) {
		params.put(name, value);
	}

	public void loadData(int itemId) {
		this.itemId = itemId;
		startLoading();
	}

	public String getCvCacheType(int cvId) {
		return "cv" + cvId;
	}

	public Map getCurrentDataMap() {
		return dataMap;
	}

	@Override
	protected Object fetchData() throws Exception {
		parseJsonData(doGetCtNetJsonData());
		return dataMap;
	}

	public JSONObject doGetCtNetJsonData() throws Exception {
		StringBuilder url = new StringBuilder(UserApp.cvUrlPath).append("&cvId=").append(cvId).append("&itemId=")
				.append(itemId);
		for (Map.Entry<String, String> p : params.entrySet())
			url.append("&addparam=").append(p.getKey()).append(':').append(ValueEncoder.urlEncode(p.getValue()));
		// The resolved URL is kept in queryingUrl so that cancelDataLoading and the error log in
		// CtDataLoader refer to this request.
		queryingUrl = ValueEncoder.resolveUrl(url.append("&tk=").append(System.currentTimeMillis()).toString(), theCtx);
		// The cache type comes from getCvCacheType; for example, cvId 12 gives "cv12".
		return ValueEncoder.getJsonData("ctsys_cv", getCvCacheType(cvId), queryingUrl, postParams, UserApp.getApp(),
				cacheExpireTm, 1);
	}

	public void parseJsonData(JSONObject jo) throws JSONException {
		dataMap = (Map) DataUtil.fromJson(jo);
		// When the reply has no RESULTCODE, resultCode becomes "" rather than null.
		resultCode = jo.optString("RESULTCODE", "");
	}
}
