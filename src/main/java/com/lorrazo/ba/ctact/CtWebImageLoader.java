/*
 * Loads web images into any View in the background, keeping downloaded bytes in a local cache
 * table so later requests draw from the cache. The static entry point resolves the URL and draws a
 * cached image at once; otherwise it builds an instance whose init stamps the View with the URL
 * and starts an ImgUrlLoader task. The task writes the image into the cache through
 * saveImageOfUrlToCache, and onPostExecute then redraws the View from the cache. It does this only
 * if the View's tag still names the same URL. Two static maps are shared across threads:
 * runningImgLoaders holds tasks that the context-cancel methods can stop, and
 * loadingCtWebImgUrlInfo maps a URL to its download start time, so that tasks for the same URL
 * wait instead of downloading twice.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.ct.ValueUtil;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtWebImageLoader {
	public static final String TABLE_CT_IMG_CACHE = "ct_image_cache";
	private ImgUrlLoader urlLoader;
	public String imgUrl;
	public Context theCtx;
	public View theView;
	public String cacheTableName = TABLE_CT_IMG_CACHE, cacheType = "common_image";
	/**
	 * Milliseconds passed to saveCacheData; the default is 1800*1000 = 1,800,000. A value of zero
	 * or less skips saving, and the URL parameter cacheExpireTm overrides it in init.
	 */
	public long cacheExpireTm = 1800*1000;
	/**
	 * When non-null, init shows a progress dialog with this text; loadImageUrlToViewEx sets it to
	 * null, so view loads run without a dialog.
	 */
	public String loadingMessage="正在加载...";
	public ProgressDialog mProgressDlg = null;
	public CtDataLoader.OnCtDataEvent dataEvt = null;
	public boolean autoCancelOnActStop = false;
	protected boolean queryCanceled = false, canceledByActivity = false;
	protected String queryingUrl = null;
	/**
	 * Guarded by synchronizing on the list itself; entries are added in init and removed by the
	 * cancel methods, onCancelled or onPostExecute.
	 */
	public static List<CtWebImageLoader> runningImgLoaders = new ArrayList<CtWebImageLoader>();	
	/**
	 * Value is Long.toString of the millisecond time at which a task began downloading that URL;
	 * guarded by synchronizing on the map.
	 */
	public static Map<String, String> loadingCtWebImgUrlInfo = new HashMap<String, String>();
	public Map<String, Object> headerInfo = null;
    
	/**
	 * 异步加载web图像Url
	 * @param ctx - 当前环境上下文
	 * @param v - 要加载到的View（支持任意View结构）
	 * @param urlSrc - 图像Url地址（支持相对Url格式）
	 */
	public static void loadImageUrlToView(Context ctx, View v, String urlSrc) {
		loadImageUrlToViewEx(ctx,v,urlSrc,false);
	}
	/**
	 * 异步加载Web图像Url
	 * @param ctx - 当前环境上下文
	 * @param v - 要加载到的View
	 * @param urlSrc - 图像Url地址（支持相对地址格式）
	 * @param autoCancelByAct - 是否自动跟用户视窗进行联动，如果是，则在用户视窗被关闭时加载线程也会同时被关闭 
	 */
	public static void loadImageUrlToViewEx(Context ctx, View v, String urlSrc, boolean autoCancelByAct) {
		urlSrc = ValueEncoder.resolveUrl(urlSrc, ctx);
		if (setImageDrawable(v, urlSrc)) {
			if (UserApp.isDebugMode())
				UserApp.log("web image cache loaded: "+urlSrc);
			return;
		}
		if (!urlSrc.startsWith("http://") && !urlSrc.startsWith("https://"))
			return;
		CtWebImageLoader wil = new CtWebImageLoader();
		wil.loadingMessage = null;
		wil.autoCancelOnActStop = autoCancelByAct;
		wil.init(ctx, v, urlSrc);
	}
	
	public void init(Context ctx, View v, String urlSrc) {
		this.theCtx = ctx;
		this.theView = v;
		imgUrl = urlSrc;
		queryingUrl = imgUrl;
		// An optional loadingImgRes URL parameter names a drawable that is shown as a placeholder
		// until the download ends.
		String loadingImg = ValueEncoder.getUrlParam(urlSrc, "loadingImgRes");
		if (loadingImg != null && loadingImg.length() > 0)
			setImageDrawable(v, "res://drawable/"+loadingImg);
		String sCacheExpSec = ValueEncoder.getUrlParam(urlSrc, "cacheExpireTm");
		if (sCacheExpSec != null && sCacheExpSec.length() > 0) {
			cacheExpireTm = UserApp.strToLong(sCacheExpSec);
		}
		// The loading URL is stored only in a null or String tag; views carrying other tag objects
		// skip the stale-URL check in onPostExecute.
		if (v != null) {
			if (v.getTag() == null || v.getTag() instanceof String)
				CtActEnvHelper.setTagItemValue(v, "ct_web_img_loading_url", urlSrc);
		}
		if (loadingMessage != null) {
			mProgressDlg = UserApp.createProgressDialog(theCtx);
			mProgressDlg.setMessage(loadingMessage);
			mProgressDlg.setCancelable(false);
			mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
					// Any key except search cancels the load and is consumed, so the back key
					// stops the task.
					if (arg1 != KeyEvent.KEYCODE_SEARCH) {
						cancelDataLoading();
						return true;
					}
					return false;
				}
			});
			mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					cancelDataLoading();
				}
			});			
			UserApp.showProgressDialog(mProgressDlg);
		}
		// AsyncTask must be started from the main thread here; other threads get a
		// RuntimeException.
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException("WebImage异步任务只能在主线程中调用");
		urlLoader = new ImgUrlLoader();
		urlLoader.ctwImgLoader = this;
		// Registered before execute, so the context-cancel methods can already reach this task
		// while it runs.
		synchronized (runningImgLoaders) {
			runningImgLoaders.add(this);
		}
		urlLoader.execute();
	}
	public static void autoCancelImageTasksOfContext(Context ctx) {
		synchronized (runningImgLoaders) {
			// Walks from the end so that remove(i) does not shift entries still to be visited;
			// only tasks of this context that opted in with autoCancelOnActStop are stopped.
			for (int i = runningImgLoaders.size() - 1; i >= 0; i--) {
				CtWebImageLoader wil = runningImgLoaders.get(i);
				if (wil.theCtx != ctx || !wil.autoCancelOnActStop)
					continue;
				runningImgLoaders.remove(i);
				wil.canceledByActivity = true;
				UserApp.log("load web image: auto canceling by act - "+wil.queryingUrl);
				wil.cancelDataLoading();
			}
		}
	}
	public static void cancelImageTasksOfContext(Context ctx) {
		synchronized (runningImgLoaders) {
			// Same walk as above, but it stops every task of the context whatever its
			// autoCancelOnActStop flag.
			for (int i = runningImgLoaders.size() - 1; i >= 0; i--) {
				CtWebImageLoader wil = runningImgLoaders.get(i);
				if (wil.theCtx != ctx)
					continue;
				runningImgLoaders.remove(i);
				wil.canceledByActivity = true;
				UserApp.log("load web image: canceling by act - "+wil.queryingUrl);
				wil.cancelDataLoading();
			}
		}
	}
	public void cancelDataLoading() {
		// The flag is set first so that the background loop and onPostExecute both see the cancel;
		// cancel(true) then interrupts the background thread, for example during its 200 ms sleep.
		queryCanceled = true;
		if (queryingUrl != null)
			ValueEncoder.cancelRequest(queryingUrl);
		queryingUrl = null;
		urlLoader.cancel(true);
	}
	
	/**
	 * Polled by the background thread before and during each step; an exception while checking
	 * counts as not canceled.
	 */
	private boolean isCanceled() {
		if (queryCanceled) return true;
		try {
			if (canceledByActivity) {
				UserApp.log("load web image: canceled by act - "+imgUrl);
				return true;
			}
			// A finishing Activity stops the load only when the loader opted in with
			// autoCancelOnActStop.
			if (autoCancelOnActStop) {
				if (theCtx instanceof Activity) {
					Activity act = (Activity)theCtx;
					if (act != null && act.isFinishing()) {
						UserApp.log("load web image: canceled by act stop - "+imgUrl);
						return true;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	class ImgUrlLoader extends AsyncTask<String, Integer, Object> {
		public CtWebImageLoader ctwImgLoader;
		private CtWebImageLoader owner;
		ImgUrlLoader() {
			super();
			owner = CtWebImageLoader.this;
		}
		@Override  
		protected Object doInBackground(String... arg0) {
			return loadImageInBackground();
		}
		
		/**
		 * The first pass only looks at the shared map: with no entry for the URL, mayDownload is
		 * set and the next pass downloads. With an entry, it sleeps 200 ms per pass until that
		 * entry is over 30000 ms old or its own wait exceeds 30000 ms. Example: another task began
		 * at t=0 and this one at t=5000; at t=30001 the entry's age passes 30000, so this task
		 * removes it and downloads.
		 */
		private Object loadImageInBackground() {
			try {
				if (owner.isCanceled()) 
					return new CtRuntimeCancelException();
				boolean mayDownload = false;
				long waitTm = System.currentTimeMillis();
				do {
					if (mayDownload) {
						// Another task may have finished while this one waited; a cache hit then
						// returns "OK" without downloading again.
						if (loadImageOfUrlFromCache(owner.imgUrl, owner.cacheTableName) != null) {
							UserApp.log("load web image: skipped because already loadded by other thread - "+owner.imgUrl);
							return "OK";
						}
						if (owner.isCanceled()) 
							return new CtRuntimeCancelException();
						long tm = System.currentTimeMillis();
						synchronized (loadingCtWebImgUrlInfo) {
							loadingCtWebImgUrlInfo.put(owner.imgUrl, Long.toString(tm));
						}
						try {
							if (owner.isCanceled()) 
								return new CtRuntimeCancelException();
							Map<String, Object> mp = new HashMap<String, Object>();
							mp.put("IMGURL", owner.imgUrl);
							ctwImgLoader.downloadImgsToCache(mp);
							if (owner.dataEvt != null)
								owner.dataEvt.afterFetchData();
						} finally {
							synchronized (loadingCtWebImgUrlInfo) {
								// Removes the entry only if it still holds this task's own start
								// time, so that it does not erase the entry of a newer task that
								// took over after a timeout.
								if (ValueUtil.toLong(loadingCtWebImgUrlInfo.get(owner.imgUrl)) == tm) 
									loadingCtWebImgUrlInfo.remove(owner.imgUrl);
							}
						}
						return "OK";
					}
					synchronized (loadingCtWebImgUrlInfo) {
						if (loadingCtWebImgUrlInfo.containsKey(owner.imgUrl)) {
							long tm = System.currentTimeMillis();
							if (tm - ValueUtil.toLong(loadingCtWebImgUrlInfo.get(owner.imgUrl)) > 30000 || tm - waitTm > 30000) {
								loadingCtWebImgUrlInfo.remove(owner.imgUrl);
								mayDownload = true;
							}
						} else mayDownload = true;
					}
					if (!mayDownload) {
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
					}
				} while (!owner.isCanceled());
				// The loop ends only through a cancel, so leaving it yields a cancel result.
				return new CtRuntimeCancelException();
			} catch (Throwable e) {
				e.printStackTrace();
				// Failures are returned rather than thrown, so onPostExecute can report them
				// through onDataError.
				return e;
			}
		}
		@Override  
		protected void onCancelled() {  
			synchronized (runningImgLoaders) {
				runningImgLoaders.remove(ctwImgLoader);
			}
			super.onCancelled();
		}
		@Override  
		protected void onPostExecute (Object result) {
		    UserApp.dismissDialog((DialogInterface)owner.mProgressDlg);
		    synchronized (runningImgLoaders) {
				runningImgLoaders.remove(ctwImgLoader);
		    }
			// A cancel result or the queryCanceled flag is reported only as onDataCanceled, never
			// as an error.
			if (UserApp.isCanceledResult(result) || owner.queryCanceled) {
				if (owner.dataEvt != null)
					owner.dataEvt.onDataCanceled();
			} else {
				if (result instanceof Throwable) {
					String errMsg = ((Throwable)result).getMessage();
					if (owner.dataEvt != null)
						owner.dataEvt.onDataError(errMsg);
				} else {
					owner.queryingUrl = null;
					if (owner.theView != null) {
						if (owner.theView.getTag() == null || owner.theView.getTag() instanceof String) {
							String oldLoadingUrl = CtActEnvHelper.getTagItemValue(owner.theView, "ct_web_img_loading_url");
							// The View now waits for a different URL, so it is neither redrawn nor
							// reported as loaded.
							if (!owner.imgUrl.equals(oldLoadingUrl))
								return;
							CtActEnvHelper.setTagItemValue(owner.theView, "ct_web_img_loading_url", null);
						}
						setImageDrawable(owner.theView, owner.imgUrl);
					}
					if (owner.dataEvt != null)
						owner.dataEvt.onDataLoaded(null);
				}
			}	
		}
	}
	
	/**
	 * 从缓存中加载数据中图片Url对应的缓存内容
	 * @param data - 原始数据，格式为map或者List[map]
	 * @return 返回结果为<图像Url, 缓存内容>的Map结构
	 */
	public static Map<String, Object> loadImgsFromCache(Object data) {
		// A fresh instance supplies the default cache table name.
		CtWebImageLoader instance = new CtWebImageLoader();
		return instance.doLoadImgsFromCache(data);
	}
	public Map<String, Object> doLoadImgsFromCache(Object data) {
		HashMap<String,Object> mp = new HashMap<String, Object>();
		// With no cache table, the result is an empty map.
		if (!UserApp.getApp().hasCacheTable(cacheTableName)) 
			return mp;
		if (data instanceof List<?>) {
			for (Map<String,Object> m : (List<Map<String,Object>>)data) {
				loadCachedImages(m, mp);
			}
		} 
		if (data instanceof Map<?, ?>) {
			loadCachedImages((Map<String,Object>)data, mp);
		}
		return mp;
	}
	@SuppressWarnings("unchecked")
	private void loadCachedImages(Map<String,Object> data, Map<String,Object> dest) {
		if (data == null) return;
		for (String k : data.keySet()) {
			Object v = data.get(k);
			if (v instanceof String && k.startsWith("IMGURL")) {
				String imgUrl = ValueUtil.toStr(v);
				if (imgUrl != null && imgUrl.length() > 0) {
					Object cacheData = UserApp.getApp().getCacheData(cacheTableName, UserApp.getCacheKey(imgUrl));
					if (cacheData != null)
						dest.put(imgUrl, cacheData);
				}
			}
			if (v instanceof Map<?,?>)
				loadCachedImages((Map<String,Object>)v,dest);
			if (v instanceof List<?>)
				for (Object vi : (List<Object>) v)
					if (vi instanceof Map<?,?>)
						loadCachedImages((Map<String,Object>)vi,dest);
		}
	}
	/**
	 * 将列表中的图片加载到缓存中
	 * @param data - 原始数据，格式为map或者List[map]
	 */
    public void downloadImgsToCache(Object data) {
		// The loader task calls this with a one-entry map {IMGURL: url}; callers may also pass
		// nested data.
		if (data instanceof List<?>) {
			for (Map<String,Object> m : (List<Map<String,Object>>) data) {
				cacheImagesInMap(m);
			}
		} 
		if (data instanceof Map<?, ?>) {
			cacheImagesInMap((Map<String,Object>)data);
		}
	}
	@SuppressWarnings("unchecked")
	private void cacheImagesInMap(Map<String,Object> data) {
		if (data == null) return;
		for (String k : data.keySet()) {
			Object v = data.get(k);
			if (v instanceof String && k.startsWith("IMGURL")) {
				String imgUrl = ValueUtil.toStr(v);
				if (imgUrl == null || imgUrl.length() <= 0)
					continue;
				saveImageOfUrlToCache(imgUrl);
			}
			if (v instanceof Map<?,?>)
				cacheImagesInMap((Map<String,Object>)v);
			if (v instanceof List<?>)
				for (Object vi : (List<Object>) v)
					if (vi instanceof Map<?,?>)
						cacheImagesInMap((Map<String,Object>)vi);
		}
	}
	public void saveImageOfUrlToCache(String urlSrc) {
		if (urlSrc == null)
			return;
		// Resolved without a context, the same way removeImageCache resolves the URL, so that both
		// compute the same cache key.
		String url = ValueEncoder.resolveUrl(urlSrc, null);
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return;
		UserApp.log("loading web image: "+url);
		byte[] newData = null;
		InputStream stream = (InputStream)ValueEncoder.loadUrlData(url, null, headerInfo, UserApp.getApp(),true);
		if (stream == null) {
			throw new CtRuntimeException("下载图像内容失败");
		}
		//将流写入内存（ByteArrayOutputStream）
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		byte[] buffer = new byte[8192];
		int count;
		//读取出错时下载失败，流总会关闭
		while (true) {
	    	try {
				while ((count = stream.read(buffer)) != -1) {
				    baos.write(buffer, 0, count);
				}
				break;
			} catch (IOException e1) {
				throw new CtRuntimeException(e1);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		newData = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An optional md5 URL parameter is compared with the download's digest, ignoring case. A
		// mismatch only logs and returns without caching, so the task still ends with "OK" and the
		// later redraw finds no image.
		String md5s = ValueEncoder.getUrlParam(url, "md5");
		if (md5s != null && md5s.length() > 0) {
			md5s = md5s.toLowerCase();
			String mymd5s = Md5Util.md5(newData);
			if (mymd5s == null) mymd5s = "";
			mymd5s = mymd5s.toLowerCase();
			if (!md5s.equals(mymd5s)) {
				UserApp.log("load web image failed: md5 mismatch - "+mymd5s);
				return;
			} else {
				UserApp.log("load web image md5 check ok - "+mymd5s);
			}
		}
		if (cacheExpireTm > 0)
			UserApp.getApp().saveCacheData(cacheTableName, cacheType, UserApp.getCacheKey(url), newData, cacheExpireTm);
		UserApp.log("loaded web image: size="+Integer.toString(newData.length));
	}
	public static void removeImageCache(String urlSrc) {
		if (urlSrc != null) {
			removeImageCacheByKey(UserApp.getCacheKey(ValueEncoder.resolveUrl(urlSrc, null)));
		}
	}
	public static void removeImageCacheByKey(String key) {
		// Always targets the default cache table, whatever cacheTableName an instance used.
		String query="sqldb://"+TABLE_CT_IMG_CACHE+"/remove?id="+ValueEncoder.urlEncode(key);
		UserApp.getApp().execUrl(query, null);
		UserApp.log("remove web image cache: "+key);
	}
	public static boolean setImageDrawable(View v, String imgUrl) {
		if (v == null || imgUrl == null)
			return false;
		imgUrl = ValueEncoder.resolveUrl(imgUrl, null);
		if (imgUrl.startsWith("res://")) {
			int resId = AppUrlManager.getAndroidResourceIdOfURL(imgUrl);
			if (resId > 0) {
				// An ImageView with no background gets the image itself; any other View, or an
				// ImageView that has a background, gets the resource as its background.
				if (v.getBackground() == null && v instanceof ImageView)
					((ImageView)v).setImageResource(resId);
				else
					v.setBackgroundResource(resId);
				return true;
			}
			return false;
		}
		if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
	        Drawable d = loadImageOfUrlFromCache(imgUrl, TABLE_CT_IMG_CACHE);
	        if (d != null) {
	        	setImgToView(v, d);
	        	return true;
	        }
		}
		return false;
	}
    public static void setImgToView(View v, Drawable d) {
        if (v instanceof ImageView)
        	((ImageView) v).setImageDrawable(d);
        else
        	v.setBackgroundDrawable(d);
    }
	/**
	 * Returns null when the data is not cached, cannot be decoded, or any exception occurs.
	 */
	public static Drawable loadImageOfUrlFromCache(String urlSrc, String cacheTableName) {
	    try {
	    	if (cacheTableName == null)
	    		cacheTableName = CtWebImageLoader.TABLE_CT_IMG_CACHE;
	    	String url = ValueEncoder.resolveUrl(urlSrc, null);
	    	if (url.startsWith("res://")) {
	    		int resId = AppUrlManager.getAndroidResourceIdOfURL(url);
	        	if (resId > 0)
	        		return UserApp.getApp().getResources().getDrawable(resId);
	    	}
	    	Object data = UserApp.getApp().getCacheData(cacheTableName, UserApp.getCacheKey(url));
	    	if (data == null)
	    		return null;
	        Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream((byte[])data));
	        if (b != null) {
	            // DENSITY_NONE keeps the drawable from rescaling the bitmap for the screen
	            // density.
	            b.setDensity(Bitmap.DENSITY_NONE);
	            return new BitmapDrawable(b);
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return null;
	}
}
