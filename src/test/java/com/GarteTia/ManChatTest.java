/*
 * Robolectric tests of the ManChat screen, for a chat with F and for the group F belongs to.
 * Before each test a group with me and F is built and its pending event is fetched. from posts F's
 * messages to the test server and waits until the app has stored them in CHAT. open builds the
 * screen from an intent, and its list is read past a pull header and a load-more footer. The tests
 * cover paging by pull-to-refresh, send receipts, a reloading broadcast, per-item actions and
 * delete-all, and what then stays in CHAT.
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

@RunWith(RobolectricTestRunner.class)
public class ManChatTest extends Screens {
	String sGid;

	@Before
	public void groupWithF() throws Exception {
		// The group ID is kept for group chats and for CHAT queries by GROUPID.
		sGid = group(cMe, ME, cF, F);
		call(cMe, "fmgetevent.asp?number=" + ME); // F's join request is not a chat
	}

	/** F writes to me or the group, each a second after the last (a chat row's key is its DATE); the app fetches them. */
	void from(boolean bGroup, String... notes) throws Exception {
		for (String s : notes) {
			call(cF, (bGroup ? "fmaddgroupchat.asp?groupid=" + sGid : "fmaddnote.asp?mode=4&number=" + ME) + "&mynumber=" + F + "&note=" + s);
			Thread.sleep(1000);
		}
		// events is given the total CHAT rows expected once these notes arrive: the count so far
		// plus one per note.
		events("1=1", rows(CHAT, "1=1") + notes.length);
	}

	ActivityController<ManChat> open(String sPhone, int iType, String sGid) {
		Intent i = new Intent(app, ManChat.class).putExtra("MyNumber", ME).putExtra("ChatPhone", sPhone)
				.putExtra("ChatManName", "fei").putExtra("GroupID", Integer.parseInt(sGid)).putExtra("ChatManType", iType);
		return Robolectric.buildActivity(ManChat.class, i).setup();
	}

	ListView list(Activity a) {
		return a.findViewById(R.id.lst_chatcontent);
	}

	int count(ManChat a) {
		return list(a).getCount() - 2; // the pull header and the load-more footer
	}

	String chat(ManChat a, int i) {
		// Message i sits at list position i + 1 because the pull header is at position 0.
		return text(row(a, i + 1), R.id.txt_chatitemcontent);
	}

	void send(ManChat a, String sText) {
		((EditText) a.findViewById(R.id.edt_chatcontent)).setText(sText);
		a.findViewById(R.id.btn_chatsend).performClick();
	}

	void touch(ManChat a, int iAction, float y) {
		// The event has down and event time 0 and x 10, and it goes straight to the list's
		// onTouchEvent, as a finger drag would.
		list(a).onTouchEvent(MotionEvent.obtain(0, 0, iAction, 10, y, 0));
	}

	@Test
	public void newestTenAndPullForOlder() throws Exception {
		// Twelve notes and a page of ten leave n2 as the oldest message shown.
		from(false, "n0", "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8", "n9", "n10", "n11");
		ManChat a = open(F, 0, "0").get();
		assertEquals(10, count(a));
		assertEquals("n2", chat(a, 0));
		list(a).setSelection(1); // scrolled to the top
		ShadowLooper.idleMainLooper();
		TextView label = list(a).findViewById(R.id.ptr_label), updated = list(a).findViewById(R.id.ptr_updated);
		// A drag from y 10 to 20 shows the pull label; dragging to 600 passes the threshold and
		// shows release. Lifting there loads n0 and n1, making 12.
		touch(a, MotionEvent.ACTION_DOWN, 10);
		touch(a, MotionEvent.ACTION_MOVE, 20);
		assertEquals(a.getString(R.string.ptr_pull), label.getText().toString());
		touch(a, MotionEvent.ACTION_MOVE, 600);
		assertEquals(a.getString(R.string.ptr_release), label.getText().toString());
		touch(a, MotionEvent.ACTION_UP, 600);
		assertEquals(12, count(a));
		assertEquals("n0", chat(a, 0));
		assertTrue(updated.getText().toString().startsWith(a.getString(R.string.ptr_updated)));
	}

	@Test
	public void sendWaitsForTheReceiptAndABroadcastReloads() throws Exception {
		ManChat a = open(F, 0, "0").get();
		send(a, "hello");
		String sWait = a.getString(R.string.waitsend);
		// Until the receipt arrives, the sent message's date ends with the waitsend text.
		assertTrue(text(row(a, 1), R.id.txt_chatitemdate).endsWith(sWait));
		// The receipt is seen once CHAT holds the message with MODE 0 and READSTATE 1.
		await(() -> rows(CHAT, "CHAT='hello' and MODE=0 and READSTATE=1") == 1);
		assertFalse(text(row(a, 1), R.id.txt_chatitemdate).endsWith(sWait));
		assertTrue(got(F, "4-PHONENUMBER=" + ME + ",CHAT=hello"));
		from(false, "news");
		// The broadcast with ServiceEventCount 1 makes the open screen reload, picking up "news"
		// as the second message.
		a.sendBroadcast(new Intent("FM_Service_New_Event").putExtra("ServiceEventCount", 1));
		ShadowLooper.idleMainLooper();
		assertEquals(2, count(a));
	}

	@Test
	public void chatFromANumberWithALeadingZeroTakesItsFriendsName() throws Exception {
		// A friend whose number starts with 0 is stored in MAN as "zero". The note from that
		// number is then expected in CHAT under NAME 'zero'.
		String sZero = "01090000003", cZero = phone(sZero);
		ContentValues cv = new ContentValues();
		cv.put("MOBIL", sZero);
		cv.put("WEBNAME", "zero");
		cv.put("TYPE", 0);
		app.getContentResolver().insert(MAN, cv);
		call(cZero, "fmaddnote.asp?mode=4&number=" + ME + "&mynumber=" + sZero + "&note=hi");
		events("NAME='zero'", 1);
	}

	@Test
	public void itemActionsAndDeleteAll() throws Exception {
		// The group message comes first, so the chat with F shows only "one" and "two".
		from(true, "to the group");
		from(false, "one", "two");
		ActivityController<ManChat> c = open(F, 0, "0");
		ManChat a = c.get();
		act(a, 1, 1);
		assertEquals("one", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(toast(R.string.copyfinish));
		// Action 2 on "one" must deliver it to F again.
		act(a, 1, 2);
		await(() -> got(F, "CHAT=one"));
		// Action 0 deletes "two"; pausing and resuming reloads the list to show the result.
		act(a, 2, 0);
		c.pause().resume();
		assertEquals(1, count(a));
		assertEquals("one", chat(a, 0));
		shadowOf(a).clickMenuItem(R.id.menu_manchat_deleteall);
		c.pause().resume();
		assertEquals(0, count(a));
		assertEquals(1, rows(CHAT, "GROUPID=" + sGid + " and READSTATE=0")); // F's group message: not read, not deleted
	}

	@Test
	public void groupChatSendsAndDeletesForGood() throws Exception {
		from(true, "g1", "g2");
		// The group chat opens with my own number and type 4.
		ActivityController<ManChat> c = open(ME, 4, sGid);
		ManChat a = c.get();
		assertEquals(2, count(a));
		send(a, "hi all");
		await(() -> got(F, "12-PHONENUMBER=" + ME + ",GROUPID=" + sGid + ",CHAT=hi all"));
		// Deleting g1 and reloading leaves g2 as the first message.
		act(a, 1, 0);
		c.pause().resume();
		assertEquals("g2", chat(a, 0));
		shadowOf(a).clickMenuItem(R.id.menu_manchat_deleteall);
		c.pause().resume();
		assertEquals(0, count(a));
	}
}
