/*
 * JUnit tests of the app's list screens extend this base, which runs under Robolectric against the
 * server replacement. Before each test it starts the server, registers ME and F, and gives the app
 * ME's session cookie; after each test it stops the server. Other phones act through
 * TestServer.call, and the app fetches events through FMRefreshWeb, after which await polls
 * content provider row counts. A subclass supplies list(Activity), and row and act use it to click
 * rows and pick dialog items. The started and toast checks read Robolectric's shadows.
 */
package com.GarteTia;

import static com.GarteTia.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.GarteTia.server.FMServer;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

// The friends and groups screens' tests: the server replacement with me (the app's phone) and F.
abstract class Screens {
	static final String ME = "13900000001", F = "13900000002";
	static final Uri CHAT = MapPointDBProvider.DB_CHAT_URI, MAN = MapPointDBProvider.DB_MAN_URI;
	Context app = RuntimeEnvironment.getApplication();
	FMServer server;
	String cMe, cF;

	@Before
	public void startServer() throws Exception {
		server = TestServer.start();
		// TestServer.start has just set SESSIONID to null, so the app's own requests run as ME
		// only from this line on.
		FMHttpClient.SESSIONID = cMe = phone(ME);
		cF = TestServer.phone(server, F, "pw", "fei");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	String phone(String sPhone) throws Exception {
		return TestServer.phone(server, sPhone, "pw", "p");
	}

	void befriend(String cPhone, String sPhone) throws Exception {
		// The other phone asks ME first and ME then accepts with isaccept=1, so the two calls must
		// come in this order.
		call(cPhone, "fmaddnewfriend.asp?number=" + ME + "&mynumber=" + sPhone);
		call(cMe, "fmacceptfriend.asp?mynumber=" + ME + "&acceptnumber=" + sPhone + "&isaccept=1");
	}

	String group(String cCreator, String sCreator, String cJoin, String sJoin) throws Exception {
		// The (?s) pattern spans the whole reply and keeps only the digits after GROUPID=. For
		// example, "...GROUPID=42\n..." gives "42". A reply without GROUPID= comes back whole.
		String sGid = call(cCreator, "fmaddnewgroup.asp?phonenumber=" + sCreator + "&groupname=Hikers").replaceAll("(?s).*GROUPID=(\\d+).*", "$1");
		// A null sJoin leaves the creator as the only member; otherwise the joiner asks and the
		// creator accepts.
		if (sJoin != null) {
			call(cJoin, "fmreqintoexistgroup.asp?mynumber=" + sJoin + "&groupid=" + sGid);
			call(cCreator, "fmacceptintogroup.asp?mynumber=" + sCreator + "&groupid=" + sGid + "&acceptnumber=" + sJoin + "&isaccept=1");
		}
		return sGid;
	}

	/** The app fetches my events as FMService does. */
	void events(String sWhere, int n) throws Exception {
		web().getEvent();
		// Passes only when exactly n matching chat rows exist. until idles the main looper between
		// looks, so the fetch's replies get handled.
		await(() -> rows(CHAT, sWhere) == n);
	}

	FMRefreshWeb web() {
		return new FMRefreshWeb(app, new Handler(Looper.getMainLooper()), ME);
	}

	void set(String sWhere, String sColumn, int iValue) {
		ContentValues cv = new ContentValues();
		cv.put(sColumn, iValue);
		// Writes iValue to every MAN row that matches sWhere.
		app.getContentResolver().update(MAN, cv, sWhere, null);
	}

	static void await(BooleanSupplier c) throws Exception {
		assertTrue(until(c));
	}

	boolean got(String sPhone, String sPart) {
		return server.queued(sPhone).toString().contains(sPart);
	}

	static boolean says(String sCookie, String sCall, String sPart) {
		// Any failure of the call counts as not containing sPart.
		try { return call(sCookie, sCall).contains(sPart); } catch (Exception e) { return false; }
	}

	static int rows(Uri uri, String sWhere) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, sWhere, null, null)) {
			return c.getCount();
		}
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, int iPos) {
		// With a null convertView the adapter builds a fresh row view, not the one on screen.
		return lv.getAdapter().getView(iPos, null, lv);
	}

	abstract ListView list(Activity a);

	View row(Activity a, int iPos) {
		return row(list(a), iPos);
	}

	void act(Activity a, int iPos, int iAction) {
		// The row click must open an alert dialog, whose item iAction is then clicked; position
		// and id are both iPos.
		list(a).performItemClick(row(a, iPos), iPos, iPos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	static Intent started(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static ShadowActivity.IntentForResult started(Activity a, Class<?> c, int iRequest) {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// Class name and request code are joined so one assertion checks both, for example
		// "com.GarteTia.X9".
		assertEquals(c.getName() + iRequest, r.intent.getComponent().getClassName() + r.requestCode);
		return r;
	}

	static boolean toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}
}
