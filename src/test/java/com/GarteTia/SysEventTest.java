/*
 * Tests the SysEvent screen that lists requests made to ME. Before each test, A asks to be a
 * friend, C asks to join a group ME created alone, and B sends a travel request. The events are
 * then fetched until three MODE=2 chat rows exist. The tests answer the requests with each row's
 * buttons and check the READSTATE values, what the server queued for each phone, the toasts, the
 * title toggle and delete. They also check the logged-out and offline paths.
 */
package com.GarteTia;

import static com.GarteTia.TestServer.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import android.net.ConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class SysEventTest extends Screens {
	static final String A = "13900000011", B = "13900000012", C = "13900000013";

	@Before
	public void requests() throws Exception {
		call(phone(A), "fmaddnewfriend.asp?number=" + ME + "&mynumber=" + A);
		String sGid = group(cMe, ME, null, null);
		call(phone(C), "fmreqintoexistgroup.asp?mynumber=" + C + "&groupid=" + sGid);
		call(phone(B), "fmsendtravalreq.asp?number=" + ME + "&mynumber=" + B);
		// One MODE=2 chat row for each of the three requests.
		events("MODE=2", 3);
	}

	ActivityController<SysEvent> start(boolean bLogin) {
		// IsLogin false takes the screen's logged-out path.
		Intent i = new Intent(app, SysEvent.class).putExtra("MyNumber", ME).putExtra("IsLogin", bLogin);
		return Robolectric.buildActivity(SysEvent.class, i).setup();
	}

	SysEvent open(boolean bLogin) {
		return start(bLogin).get();
	}

	ListView list(Activity a) {
		return a.findViewById(R.id.list_sysevent);
	}

	/** The answer button of the request from sPhone. */
	View button(SysEvent a, String sPhone, int id) {
		// Scans rows by name; a phone with no row gives null, so a click on it throws.
		for (int i = 0; i < list(a).getCount(); i++)
			if (text(row(a, i), R.id.txt_sysevent_name).contains(sPhone))
				return row(a, i).findViewById(id);
		return null;
	}

	@Test
	public void answersTitleAndDelete() throws Exception {
		ActivityController<SysEvent> c = start(true);
		SysEvent a = c.get();
		c.pause().resume(); // away a moment: the requests are seen, still shown and answerable
		assertEquals(3, list(a).getCount());
		boolean bOwnName = false; // the travel request after the group's takes no group name
		for (int i = 0; i < 3; i++)
			bOwnName |= text(row(a, i), R.id.txt_sysevent_name).equals(B);
		assertTrue(bOwnName);
		button(a, A, R.id.btn_sysevent_agree).performClick();
		button(a, B, R.id.btn_sysevent_disagree).performClick();
		button(a, C, R.id.btn_sysevent_agree).performClick();
		// All three rows are marked above READSTATE 2 at once, before any web reply comes back.
		assertEquals(3, rows(CHAT, "MODE=2 and READSTATE>2"));
		// Waits until each phone's queue holds its answer's prefix and the success toast shows.
		await(() -> got(A, "105-") && got(B, "203-") && got(C, "114-") && toast(R.string.webreturnok));
		// Agreeing to A's request adds exactly one TYPE=0 row for A.
		assertEquals(1, rows(MAN, "TYPE=0 and MOBIL='" + A + "'"));
		a.findViewById(R.id.txt_sysevent_title).performClick();
		ShadowLooper.idleMainLooper();
		// After one title click the list still holds the three requests; a second click empties
		// it.
		assertEquals(3, list(a).getCount());
		a.findViewById(R.id.txt_sysevent_title).performClick();
		assertEquals(0, list(a).getCount());
		// Delete on a fresh screen removes every MODE=2 chat row.
		open(true).findViewById(R.id.btn_sysevent_delete).performClick();
		assertEquals(0, rows(CHAT, "MODE=2"));
	}

	@Test
	public void loggedOutOrOffline() {
		button(open(false), A, R.id.btn_sysevent_agree).performClick();
		// Logged out, an answer only shows the return-to-login toast.
		assertTrue(toast(R.string.returntologin));
		for (int iType : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setNetworkInfo(iType, null);
		button(open(true), A, R.id.btn_sysevent_agree).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toast(R.string.webreturnno));
	}
}
