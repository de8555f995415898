/*
 * Drives Main through its first and later starts under Robolectric. With Had_demo unset, Main
 * starts DemoShow for result with request 10. The test pages through the demo by swipe and by
 * button, feeds the result back, and checks that Had_demo is saved. With Had_demo set, Main starts
 * AdviseShow, except when its intent carries ServiceHadEvent, in which case the test expects
 * nothing to be started.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

// Issue 9: the first start's demo and the notice of later starts.
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Test
	public void firstStartShowsTheDemoOnce() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// This runs the pending main-looper work, so any screen Main launches has been started
		// before the test reads it.
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult demo = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, demo.requestCode);
		DemoShow d = Robolectric.buildActivity(DemoShow.class, demo.intent).setup().get();
		ViewFlipper pages = d.findViewById(R.id.vf_demo);
		// A 200 px leftward swipe (from 300 to 100) is past DemoShow's 50 px threshold, so it
		// moves from page 0 to page 1.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(1, pages.getDisplayedChild());
		Button next = d.findViewById(R.id.btn_demo_next);
		// From page 1, this click reaches the last page, which relabels the button; the next click
		// finishes.
		next.performClick();
		assertEquals(d.getString(R.string.demo_start), next.getText().toString());
		next.performClick();
		assertTrue(d.isFinishing());
		// Robolectric does not deliver the result by itself, so this hands DemoShow's RESULT_OK to
		// Main as the answer to request 10.
		shadowOf(main).receiveResult(demo.intent, shadowOf(d).getResultCode(), null);
		assertTrue(LoginTest.prefs().getBoolean("Had_demo", false));
	}

	@Test
	public void laterStartsShowTheNoticeUnlessAnEventWaits() {
		// commit writes synchronously, so the flag is stored before Main reads it.
		LoginTest.prefs().edit().putBoolean("Had_demo", true).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowLooper.idleMainLooper();
		Intent advise = shadowOf(main).getNextStartedActivity();
		assertEquals(AdviseShow.class.getName(), advise.getComponent().getClassName());
		AdviseShow a = Robolectric.buildActivity(AdviseShow.class, advise).setup().get();
		a.findViewById(R.id.btn_advise_close).performClick();
		assertTrue(a.isFinishing());
		Main fromService = Robolectric.buildActivity(Main.class, new Intent().putExtra("ServiceHadEvent", true)).setup().get();
		ShadowLooper.idleMainLooper();
		// No screen at all is started for a start that came from the service.
		assertNull(shadowOf(fromService).getNextStartedActivity());
	}
}
