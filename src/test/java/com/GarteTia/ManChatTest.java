package com.GarteTia;

import static com.GarteTia.ManPointTest.*;
import static com.GarteTia.TestServer.call;
import static com.GarteTia.TestServer.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.*;
import com.GarteTia.server.FMServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ManChatTest {
	FMServer server;
	String cMe, cF, sGid;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		cMe = TestServer.phone(server, ME, "pw", "me");
		FMHttpClient.SESSIONID = cMe;
		cF = TestServer.phone(server, F, "pw", "fei");
		sGid = call(cMe, "fmaddnewgroup.asp?phonenumber=" + ME + "&groupname=Hikers").replaceAll("(?s).*GROUPID=(\\d+).*", "$1");
		call(cF, "fmreqintoexistgroup.asp?mynumber=" + F + "&groupid=" + sGid);
		call(cMe, "fmacceptintogroup.asp?mynumber=" + ME + "&groupid=" + sGid + "&acceptnumber=" + F + "&isaccept=1");
		call(cMe, "fmgetevent.asp?number=" + ME);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** F writes to me (or to the group), one second apart so each row has its own DATE; the app fetches them. */
	void from(boolean bGroup, String... notes) throws Exception {
		for (String s : notes) {
			call(cF, (bGroup ? "fmaddgroupchat.asp?groupid=" + sGid + "&" : "fmaddnote.asp?mode=4&number=" + ME + "&")
					+ "mynumber=" + F + "&note=" + s);
			Thread.sleep(notes.length > 1 ? 1000 : 0);
		}
		int n = rows(MapPointDBProvider.DB_CHAT_URI, "1=1") + notes.length;
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).getEvent();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_CHAT_URI, "1=1") == n));
	}

	static ActivityController<ManChat> open(String sPhone, int iType, String sGid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ManChat.class).putExtra("MyNumber", ME)
				.putExtra("ChatPhone", sPhone).putExtra("ChatManName", "fei").putExtra("IsLogin", true)
				.putExtra("GroupID", Integer.parseInt(sGid)).putExtra("ChatManType", iType);
		return Robolectric.buildActivity(ManChat.class, i).setup();
	}

	static PullToRefreshListView list(ManChat a) {
		return a.findViewById(R.id.lst_chatcontent);
	}

	static ListAdapter chats(ManChat a) {
		return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	static String chat(ManChat a, int i, int id) {
		return text(chats(a).getView(i, null, list(a)), id);
	}

	static void touch(ManChat a, int iAction, float y) {
		list(a).onTouchEvent(MotionEvent.obtain(0, 0, iAction, 10, y, 0));
	}

	@Test
	public void showsTheNewestTenAndAPullAtTheTopLoadsOlderOnes() throws Exception {
		String[] notes = new String[12];
		for (int i = 0; i < 12; i++)
			notes[i] = "n" + i;
		from(false, notes);
		ManChat a = open(F, 0, "0").get();
		assertEquals(10, chats(a).getCount());
		assertEquals("n2", chat(a, 0, R.id.txt_chatitemcontent));
		list(a).setSelection(1);
		ShadowLooper.idleMainLooper();
		TextView label = list(a).findViewById(R.id.ptr_label), updated = list(a).findViewById(R.id.ptr_updated);
		touch(a, MotionEvent.ACTION_DOWN, 10);
		touch(a, MotionEvent.ACTION_MOVE, 20);
		assertEquals(a.getString(R.string.ptr_pull), label.getText().toString());
		touch(a, MotionEvent.ACTION_MOVE, 600);
		assertEquals(a.getString(R.string.ptr_release), label.getText().toString());

		touch(a, MotionEvent.ACTION_UP, 600);
		assertEquals(12, chats(a).getCount());
		assertEquals("n0", chat(a, 0, R.id.txt_chatitemcontent));
		assertTrue(updated.getText().toString().startsWith(a.getString(R.string.ptr_updated)));
	}

	@Test
	public void sendShowsWaitingUntilTheServersReceipt() throws Exception {
		ManChat a = open(F, 0, "0").get();
		((EditText) a.findViewById(R.id.edt_chatcontent)).setText("hello");
		a.findViewById(R.id.btn_chatsend).performClick();
		assertTrue(chat(a, 0, R.id.txt_chatitemdate).endsWith(a.getString(R.string.waitsend)));
		assertTrue(until(() -> rows(MapPointDBProvider.DB_CHAT_URI, "CHAT='hello' and MODE=0 and READSTATE=1") == 1));
		assertFalse(chat(a, 0, R.id.txt_chatitemdate).endsWith(a.getString(R.string.waitsend)));
		assertTrue(server.queued(F).toString().contains("4-PHONENUMBER=" + ME + ",CHAT=hello"));
	}

	@Test
	public void itemActionsDeleteCopyResendAndTheMenuDeletesAll() throws Exception {
		from(false, "one", "two");
		ActivityController<ManChat> c = open(F, 0, "0");
		ManChat a = c.get();
		clickItem(a, 1, 1);
		assertEquals("one", ((android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(toast(R.string.copyfinish));
		clickItem(a, 1, 2);
		assertTrue(until(() -> server.queued(F).toString().contains("CHAT=one")));
		clickItem(a, 2, 0);
		assertEquals(1, chats(a).getCount());
		c.pause().resume();
		assertEquals("one", chat(a, 0, R.id.txt_chatitemcontent));
		shadowOf(a).clickMenuItem(R.id.menu_manchat_deleteall);
		c.pause().resume();
		assertEquals(0, chats(a).getCount());
	}

	static void clickItem(ManChat a, int iPos, int iAction) {
		list(a).performItemClick(null, iPos, iPos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	@Test
	public void theServicesNewEventBroadcastReloads() throws Exception {
		ManChat a = open(F, 0, "0").get();
		from(false, "news");
		a.sendBroadcast(new Intent("FM_Service_New_Event").putExtra("ServiceEventCount", 1));
		ShadowLooper.idleMainLooper();
		assertEquals("news", chat(a, 0, R.id.txt_chatitemcontent));
	}

	@Test
	public void privateChatLeavesThatPersonsGroupMessagesAlone() throws Exception {
		from(true, "to the group");
		from(false, "to me");
		ActivityController<ManChat> c = open(F, 0, "0");
		assertEquals(1, rows(MapPointDBProvider.DB_CHAT_URI, "GROUPID=" + sGid + " and READSTATE=0"));
		shadowOf(c.get()).clickMenuItem(R.id.menu_manchat_deleteall);
		assertEquals(1, rows(MapPointDBProvider.DB_CHAT_URI, "1=1"));
	}

	@Test
	public void groupChatSendsToTheGroupAndDeletesReceivedMessagesForGood() throws Exception {
		from(true, "g1", "g2");
		ActivityController<ManChat> c = open(ME, 4, sGid);
		ManChat a = c.get();
		assertEquals(2, chats(a).getCount());
		((EditText) a.findViewById(R.id.edt_chatcontent)).setText("hi all");
		a.findViewById(R.id.btn_chatsend).performClick();
		assertTrue(until(() -> server.queued(F).toString().contains("12-PHONENUMBER=" + ME + ",GROUPID=" + sGid + ",CHAT=hi all")));
		clickItem(a, 1, 0);
		c.pause().resume();
		assertEquals("g2", chat(a, 0, R.id.txt_chatitemcontent));
		shadowOf(a).clickMenuItem(R.id.menu_manchat_deleteall);
		c.pause().resume();
		assertEquals(0, chats(a).getCount());
	}
}
