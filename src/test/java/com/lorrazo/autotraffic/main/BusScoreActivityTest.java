/*
 * Robolectric checks of the score screen. One submits a rating and comment, then checks the stub
 * server's last recorded score and the toast. The other submits with nothing set, then checks the
 * loader's result code while the screen stays open. Both wait on TestBusApp.waitUntil for the
 * background request.
 */
package com.lorrazo.autotraffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.RatingBar;

import com.jscmcc.buslianyungang.R;
import com.lorrazo.test.TestBusApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusScoreActivityTest {
	@Test
	public void submittedScoreIsRecordedAndClosesTheScreen() {
		BusScoreActivity act = Robolectric.buildActivity(BusScoreActivity.class).setup().get();
		((RatingBar) act.findViewById(R.id.score_rating)).setRating(4);
		((EditText) act.findViewById(R.id.score_comment)).setText("很准时");
		act.findViewById(R.id.score_submit).performClick();
		// Submission is asynchronous, so the activity finishing marks completion.
		TestBusApp.waitUntil(act::isFinishing);
		// The stub records each score as rating|comment, and the last entry belongs to this run.
		assertEquals("4|很准时", TestBusApp.server.scores.get(TestBusApp.server.scores.size() - 1));
		assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noScoreIsRefusedAndTheScreenStays() {
		BusScoreActivity act = Robolectric.buildActivity(BusScoreActivity.class).setup().get();
		act.findViewById(R.id.score_submit).performClick();
		// The progress dialog closing shows that the refused request has returned. Result code "1"
		// is what the loader keeps for it.
		TestBusApp.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", act.dataLoader.resultCode);
		assertFalse(act.isFinishing());
	}
}
