/*
 * Tests the image loader and uploader against the stub server. A shared OnCtDataEvent records each
 * loaded, canceled or error callback into events. It can also throw fetchError from afterFetchData
 * to simulate a failure during the fetch. load starts an image load and waits until no loader is
 * running. downloads counts requests for the test image, so a cache hit shows up as an unchanged
 * count.
 */
package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ct.ValueEncoder;
import com.lorrazo.ba.util.Md5Util;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CtWebTest {
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> events = new ArrayList<String>();
	Error fetchError;
	final CtDataLoader.OnCtDataEvent evt = new CtDataLoader.OnCtDataEvent() {
		public void afterFetchData() {
			// The loader is expected to turn this Error into a single onDataError carrying its
			// message.
			if (fetchError != null)
				throw fetchError;
		}

		public void onDataCanceled() {
			events.add("canceled");
		}

		public void onDataError(String error) {
			events.add(error);
		}

		public void onDataLoaded(CtDataLoader loader) {
			events.add("loaded");
		}
	};

	static int downloads() {
		return Collections.frequency(TestBusApp.server.requests, "/img/bus.png");
	}

	ImageView load(String url) {
		ImageView v = new ImageView(act);
		CtWebImageLoader.loadImageUrlToView(act, v, url);
		// runningImgLoaders empties once every started load has ended, whether it succeeded or
		// failed.
		TestBusApp.waitUntil(() -> CtWebImageLoader.runningImgLoaders.isEmpty());
		return v;
	}

	@Test
	public void imageIsDownloadedOnceIntoTheCache() {
		int n = downloads();
		assertNotNull(load("/img/bus.png").getDrawable());
		assertNotNull(load("/img/bus.png").getDrawable());
		// Two loads but only one download: the second load is served from the cache.
		assertEquals(n + 1, downloads());
		// A map holding the resolved URL under IMGURL, plus an unrelated list value, must yield
		// the cached image under that same URL.
		String url = ValueEncoder.resolveUrl("/img/bus.png", null);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("IMGURL", url);
		data.put("TAGS", Arrays.asList("a", "b"));
		assertNotNull(CtWebImageLoader.loadImgsFromCache(data).get(url));
		// Removing by the relative path evicts the image, so the next load downloads again (n +
		// 2).
		CtWebImageLoader.removeImageCache("/img/bus.png");
		assertNotNull(load("/img/bus.png").getDrawable());
		assertEquals(n + 2, downloads());
		assertNotNull(load("res://drawable/g1").getDrawable());
	}

	@Test
	public void imageIsCachedOnlyWhenItsMd5Matches() throws Exception {
		// Upper-case MD5 of the stub server's image file. The first checksum in the loop is a
		// mismatch.
		String md5 = Md5Util.md5(Files.readAllBytes(Paths.get("stubs/bus.png"))).toUpperCase();
		for (String sum : new String[] { "0123", md5 }) {
			String url = ValueEncoder.resolveUrl("/img/bus.png?md5=" + sum, null);
			boolean shown = load(url).getDrawable() != null;
			Object cached = UserApp.getApp().getCacheData("ct_image_cache", UserApp.getCacheKey(url));
			// sum == md5 compares references and is true only for the md5 loop value. The expected
			// pairs are therefore [false, false] and then [true, true]: a wrong checksum neither
			// shows nor caches the image.
			assertEquals(sum, Arrays.asList(sum == md5, sum == md5), Arrays.asList(shown, cached != null));
		}
	}

	@Test
	public void uploadSendsFileAndParamAsyncAndSync() throws Exception {
		File f = new File(act.getCacheDir(), "photo.png");
		// Seven bytes, matching SIZE 7 in the async reply.
		Files.write(f.toPath(), new byte[] { 1, 2, 0, 13, 10, 45, 45 });
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("note", "bus");
		CtWebUploader async = new CtWebUploader();
		async.initFile(act, evt, "/upload", params, f);
		TestBusApp.waitUntil(() -> !events.isEmpty());
		CtWebUploader sync = new CtWebUploader();
		// In synchronous mode the upload gets only a trivial waitUntil before its loaded event is
		// expected.
		sync.dontUseAsyncTask = true;
		sync.initObj(act, evt, "/upload", params, "memo.txt", "hello".getBytes());
		TestBusApp.waitUntil(() -> true);
		// the progress dialog's dismissal must not report a cancel
		assertEquals(Arrays.asList("loaded", "loaded"), events);
		assertArrayEquals(Files.readAllBytes(f.toPath()), TestBusApp.server.uploads.get("photo.png"));
		assertEquals("hello", new String(TestBusApp.server.uploads.get("memo.txt")));
		// The JSON reply lists each file with its SIZE and echoes the params. The failure message
		// shows the whole reply.
		assertTrue((String) async.uploadResult, async.uploadResult.toString().contains("\"SIZE\":\"7\"}],\"PARAMS\":{\"note\":\"bus\"}"));
		assertTrue((String) sync.uploadResult, sync.uploadResult.toString().contains("\"NAME\":\"memo.txt\",\"SIZE\":\"5\""));
	}

	@Test
	public void imageLoadErrorAndCanceledUploadAreEachReportedOnce() {
		// The error callback must pass this message on unchanged.
		fetchError = new AssertionError("内存不足");
		CtWebImageLoader wil = new CtWebImageLoader();
		wil.loadingMessage = null;
		// With dataEvt set, this loader's outcome reaches evt.
		wil.dataEvt = evt;
		wil.init(act, new ImageView(act), ValueEncoder.resolveUrl("/img/bus.png?error=1", null));
		TestBusApp.waitUntil(() -> !events.isEmpty());
		fetchError = null;
		CtWebUploader up = new CtWebUploader();
		up.initObj(act, evt, "/upload", null, "late.txt", "x".getBytes());
		// Canceled right after start. Expecting a single canceled event shows that the dialog
		// dismissal adds no second one.
		up.cancelDataLoading();
		TestBusApp.waitUntil(() -> !up.mProgressDlg.isShowing());
		// Exactly one event per operation, in order.
		assertEquals(Arrays.asList("内存不足", "canceled"), events);
	}
}
