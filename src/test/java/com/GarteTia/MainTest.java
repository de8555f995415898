/*
 * Starts Main as a launcher does, through a MAIN intent in the LAUNCHER category naming
 * com.GarteTia.Main. Checks that its layout holds a Baidu MapView and six title and toolbar
 * buttons.
 */
package com.GarteTia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.baidu.mapapi.map.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startsFromLauncherOnItsMapScreen() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.GarteTia", "com.GarteTia.Main");
		// setup runs create, start and resume, so the views exist before the lookups.
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class, launch).setup();
		Main main = ctl.get();
		assertTrue(main.findViewById(R.id.bmapsView) instanceof MapView);
		for (int id : new int[] {R.id.btn_left, R.id.btn_title, R.id.btn_photo, R.id.btn_out, R.id.btn_target, R.id.btn_more}) {
			assertNotNull(main.findViewById(id));
		}
		// Main listens on the peer socket's port until it is destroyed.
		ctl.pause().stop().destroy();
	}
}
