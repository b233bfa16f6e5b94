package com.lorrazo.ba.ctact;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.ct.ValueUtil;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步文件上传辅助类
 *
 */
public class CtWebUploader {
	/**
	 * Sends params and files to a URL, either on an AsyncTask or synchronously on the calling
	 * thread, and reports the outcome to theEvt.
	 */
	public Context theCtx;
	public CtDataLoader.OnCtDataEvent theEvt;
	public String uploadUrl;
	public String loadingMessage="正在上传...";
	public ProgressDialog mProgressDlg = null;
	//为true时在当前线程同步执行上传
	public boolean dontUseAsyncTask = false;

	protected boolean queryCanceled = false;
	protected String queryingUrl = null;
	public boolean needStream = false;
	public Object uploadResult = null;
	
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param uri - android标准的文件Uri,
     */
	public void initUri(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, Uri uri) {
		initObj(ctx,cs,url,params,ValueUtil.getFileName(uri.getPath()), uri);
	}
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param uri - java标准的文件URI对象,
     */
	public void initURI(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, URI uri) {
		initObj(ctx,cs,url,params,ValueUtil.getFileName(uri.getPath()), uri);
	}
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param name - 上传文件名
     * @param contentObj - 上传内容
     */
	public void initObj(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, String name, Object contentObj) {
		Map<String, Object> ups = new HashMap<String, Object>();
		// A missing name is generated. ':', '/' and '\' become '_', so "a/b:c" is sent as "a_b_c"
		// and the name cannot carry path separators.
		if (name == null) name = ValueUtil.newFileName();
		if (name.contains(":")) name = name.replace(':','_');
		if (name.contains("/")) name = name.replace('/','_');
		if (name.contains("\\")) name = name.replace('\\','_');
		ups.put(name, contentObj);
		initEx(ctx,cs,url,params,ups);
	}
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param file  - 准备上传的文件,
     */
	public void initFile(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, File file) {
		initObj(ctx,cs,url,params,file.getName(), file);
	}
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param file - 准备上传的文件对象
     */
	public void init(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, File file) {
		initObj(ctx,cs,url,params,file.getName(), file);
	}
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param fileName - 准备上传的文件名
     */
	public void init(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, String fileName) {
		init(ctx,cs,url,params,new File(fileName));
	}
	protected Map<String, Object> theParams, theFiles;
    /**
     * 上传web请求
     * @param ctx - 上下文环境, 只用于附加对话框的显示
     * @param cs - 数据加载上传事件侦听者
     * @param url  - 上传的url地址
     * @param params - 上传参数
     * @param files - 包含多文件上传的Map<名称,上传内容>
     */
	public void initEx(Context ctx, CtDataLoader.OnCtDataEvent cs, String url, Map<String, Object> params, Map<String, Object> files) {
		this.theCtx = ctx;
		this.theEvt = cs;
		uploadUrl = ValueEncoder.resolveUrl(url, ctx);
		queryingUrl = uploadUrl;
		queryCanceled = false;
		theParams = params;
		theFiles = files;
		// Synchronous mode shows no dialog and fires every event on the calling thread, so it may
		// run off the main thread.
		if (dontUseAsyncTask) {
			Object result = doWebFileMapDownload();
			// Cancellation takes precedence over an error result.
			if (UserApp.isCanceledResult(result) || queryCanceled) {
				// cancelDataLoading has reported the cancel already.
				if (theEvt != null && !queryCanceled)
					theEvt.onDataCanceled();
			} else {
				if (result instanceof Throwable) {
					String errMsg = ((Exception)result).getMessage();
					if (theEvt != null)
						theEvt.onDataError(errMsg);
				} else {
					uploadResult = result;
					queryingUrl = null;
					if (theEvt != null)
						theEvt.onDataLoaded(null);
				}
			}	
		} else {
			if (loadingMessage != null) {
				mProgressDlg = UserApp.createProgressDialog(theCtx);
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDlg.setMessage(loadingMessage);
				mProgressDlg.setCancelable(false);
				mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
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
			// The main-thread check comes after the dialog is shown.
			if (Looper.myLooper() != Looper.getMainLooper())
				throw new RuntimeException("WebUpload异步任务只能在主线程中调用，如需要在其它线程使用请设置为非异步模式（dontUseAsyncTask=true，所有事件均在同一线程执行）");
			new FileUrlUploader().execute();
		}
	}
	/**
	 * This does not stop the running task; the upload can still finish, but the cancel reported
	 * here is then its only outcome, because queryCanceled is set.
	 */
	public void cancelDataLoading() {
		queryCanceled = true;
		if (queryingUrl != null)
			ValueEncoder.cancelRequest(queryingUrl);
		if (theEvt != null)
			theEvt.onDataCanceled();
		queryingUrl = null;
	}
	class FileUrlUploader extends AsyncTask<String, Integer, Object> {
		private CtWebUploader owner;
		FileUrlUploader() {
			super();
			owner = CtWebUploader.this;
		}
		@Override  
		protected Object doInBackground(String... cparams) {
			return doWebFileMapDownload();
		}
		@Override  
		protected void onPostExecute (Object result) {
			// The dialog's own dismissal here is no user cancel.
			if (owner.mProgressDlg != null) owner.mProgressDlg.setOnDismissListener(null);
		    UserApp.dismissDialog((DialogInterface)owner.mProgressDlg);
			if (UserApp.isCanceledResult(result) || owner.queryCanceled) {
				if (owner.theEvt != null && !owner.queryCanceled)
					owner.theEvt.onDataCanceled();
			} else {
				if (result instanceof Throwable) {
					String errMsg = ((Exception)result).getMessage();
					if (owner.theEvt != null)
						owner.theEvt.onDataError(errMsg);
					else UserApp.showMessage(owner.theCtx, errMsg);
				} else {
					// The raw server result is kept here only on success.
					owner.uploadResult = result;
					owner.queryingUrl = null;
					if (owner.theEvt != null)
						owner.theEvt.onDataLoaded(null);
				}
			}	
		}
		
	}
	/**
	 * Errors are turned into a result by toErrorResult rather than thrown, so both modes handle
	 * failure from the returned value. In async mode afterFetchData runs on the worker thread.
	 */
	public Object doWebFileMapDownload() {
		try {
			Map<String, Object> reqMap=new HashMap<String, Object>();
			reqMap.put("REQUEST.UPLOAD_PARAMS", theParams);
			reqMap.put("REQUEST.UPLOAD_FILES", theFiles);
			Object remoteData = ValueEncoder.loadUrlDataEx(uploadUrl, null, reqMap, UserApp.getApp(),needStream,true);
			if (theEvt != null)
				theEvt.afterFetchData();
			return remoteData;
		} catch (Throwable e) {
			String qu = queryingUrl;
			UserApp.log("upload web file error: "+qu+" errorMsg:" + e.getMessage());
			return UserApp.getApp().toErrorResult(e);
		}
	}
}
