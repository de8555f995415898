package com.GarteTia;

import static com.GarteTia.TestServer.call;
import static com.GarteTia.TestServer.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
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
public class ManPointTest {
	static final String ME = "13900000001", F = "13900000002";
	FMServer server;
	String cMe, cF;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		cMe = TestServer.phone(server, ME, "pw", "me");
		FMHttpClient.SESSIONID = cMe;
		cF = friend(F, "fei");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	String friend(String sPhone, String sName) throws Exception {
		String c = TestServer.phone(server, sPhone, "pw", sName);
		call(c, "fmaddnewfriend.asp?number=" + ME + "&mynumber=" + sPhone);
		call(cMe, "fmacceptfriend.asp?mynumber=" + ME + "&acceptnumber=" + sPhone + "&isaccept=1");
		return c;
	}

	static ActivityController<ManPoint> open(boolean bLogin) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ManPoint.class)
				.putExtra("IsLogin", bLogin).putExtra("MyNumber", ME).putExtra("ReqCode", 0);
		return Robolectric.buildActivity(ManPoint.class, i).setup();
	}

	static ListView list(Activity a) {
		return a.findViewById(R.id.lst_manpoint);
	}

	static View row(Activity a, int iPos) {
		return list(a).getAdapter().getView(iPos, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void clickRow(Activity a, int iPos, int iAction) {
		list(a).performItemClick(row(a, iPos), iPos, iPos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	static boolean toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	static int rows(android.net.Uri uri, String sWhere) {
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, sWhere, null, null)) {
			return c.getCount();
		}
	}

	static String friendsOf(String sCookie, String sPhone) throws Exception {
		return call(sCookie, "fmreloadfriend.asp?mynumber=" + sPhone);
	}

	@Test
	public void listShowsSystemRowFriendsAndGroupsWithBadgesAfterReload() throws Exception {
		call(cMe, "fmaddnewgroup.asp?phonenumber=" + ME + "&groupname=Hikers");
		call(cF, "fmaddnote.asp?number=" + ME + "&mynumber=" + F + "&mode=4&note=hi");
		String cG = TestServer.phone(server, "13900000003", "pw", "gao");
		call(cG, "fmaddnewfriend.asp?number=" + ME + "&mynumber=13900000003");
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).getEvent();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_CHAT_URI, "1=1") == 3));

		ManPoint a = open(true).get();
		assertTrue(until(() -> list(a).getCount() == 3));
		assertEquals(View.GONE, a.findViewById(R.id.txt_manintroduce).getVisibility());
		assertEquals("2", text(row(a, 0), R.id.txt_ManListRow1));
		assertEquals("fei(" + F + ")", text(row(a, 1), R.id.txt_ManListName));
		assertEquals("1", text(row(a, 1), R.id.txt_ManListRow1));
		assertEquals("Hikers", text(row(a, 2), R.id.txt_ManListName));
		assertEquals("", text(row(a, 2), R.id.txt_ManListRow1));
	}

	@Test
	public void addsAFriendPickedFromContactsAsTheServerAnswers() throws Exception {
		String cH = TestServer.phone(server, "13900000003", "pw", "han");
		ManPoint a = open(true).get();
		assertTrue(until(() -> list(a).getCount() == 2));
		a.findViewById(R.id.btn_mansearch).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ContactSearchActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(302, pick.requestCode);
		// registered: the request is sent
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked("139-0000 0003", "Han"));
		assertTrue(until(() -> server.queued("13900000003").toString().contains("5-PHONENUMBER=" + ME)));
		assertTrue(until(() -> toast(R.string.reqaddfriendsend)));
		assertEquals(3, list(a).getCount());
		// not registered: the SMS invite
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked("13900000009", "Nobody"));
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals(a.getString(R.string.smsintrocontent), sms.getStringExtra("sms_body"));
		// already a friend on the server: added at once
		friend("13900000004", "kai");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked("13900000004", "Kai"));
		assertTrue(until(() -> rows(MapPointDBProvider.DB_MAN_URI, "MOBIL='13900000004' and TYPE=0") == 1 && list(a).getCount() == 5));
		assertFalse(server.queued("13900000004").stream().anyMatch(e -> e.startsWith("5-")));
	}

	static Intent picked(String sNumber, String sName) {
		return new Intent().putExtra("Search_ID", 7).putExtra("Search_Number", sNumber).putExtra("Search_Name", sName);
	}

	@Test
	public void friendActionsTrackChatAndDelete() throws Exception {
		ActivityController<ManPoint> c = open(true);
		ManPoint a = c.get();
		assertTrue(until(() -> list(a).getCount() == 2));
		// online: back to Main with a travel request
		ContentValues cv = new ContentValues();
		cv.put("STATE", 1);
		a.getContentResolver().update(MapPointDBProvider.DB_MAN_URI, cv, "MOBIL=?", new String[] {F});
		ManPoint b = open(true).get();
		clickRow(b, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(2, shadowOf(b).getResultIntent().getIntExtra("ReturnMode", 0));
		assertEquals(F, shadowOf(b).getResultIntent().getStringExtra("CurrentPhone"));
		// offline (as a shows it): a note instead
		clickRow(a, 1, 0);
		assertTrue(until(() -> server.queued(F).toString().contains("3-PHONENUMBER=" + ME)));
		assertTrue(toast(R.string.autonote));
		clickRow(a, 1, 2);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ManChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(F, chat.getStringExtra("ChatPhone"));
		clickRow(a, 1, 3);
		assertEquals(1, list(a).getCount());
		assertTrue(until(() -> { try { return !friendsOf(cF, F).contains(ME); } catch (Exception e) { return false; } }));
	}

	@Test
	public void addsGroupsAndAsksToJoinOneFound() throws Exception {
		String cG = TestServer.phone(server, "13900000005", "pw", "guo");
		call(cG, "fmaddnewgroup.asp?phonenumber=13900000005&groupname=Runners");
		ManPoint a = open(true).get();
		assertTrue(until(() -> list(a).getCount() == 2));
		for (String sName : new String[] {"", "a-b", "a,b", "a=b", "Hikers"}) {
			ShadowToast.reset();
			a.findViewById(R.id.btn_mangroup).performClick();
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edt_groupdlg_name)).setText(sName);
			d.findViewById(R.id.btn_groupdlg_add).performClick();
			assertTrue(sName, sName.equals("Hikers") != toast(R.string.error_groupname));
		}
		assertTrue(until(() -> list(a).getCount() == 3 && toast(R.string.add_group_success)));
		assertTrue(text(row(a, 2), R.id.txt_ManListName).startsWith("Hikers"));
		a.findViewById(R.id.btn_mangroup).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edt_groupdlg_name)).setText("run");
		d.findViewById(R.id.btn_groupdlg_search).performClick();
		assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof FMDlgAddToGroup));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_addgroup_add).performClick();
		assertTrue(until(() -> server.queued("13900000005").toString().contains("14-PHONENUMBER=" + ME)));
		assertTrue(until(() -> toast(R.string.success_reqintogroup)));
	}

	@Test
	public void groupActionsShareHideChatMembersAndDelete() throws Exception {
		String sGid = call(cMe, "fmaddnewgroup.asp?phonenumber=" + ME + "&groupname=Hikers").replaceAll("(?s).*GROUPID=(\\d+).*", "$1");
		call(cF, "fmreqintoexistgroup.asp?mynumber=" + F + "&groupid=" + sGid);
		call(cMe, "fmacceptintogroup.asp?mynumber=" + ME + "&groupid=" + sGid + "&acceptnumber=" + F + "&isaccept=1");
		call(cMe, "fmupdatelocation.asp?mynumber=" + ME + "&lat=1&lng=2");
		String sSeeMe = "fmreqgrouppos.asp?mynumber=" + F + "&count=1&1=" + sGid + "_" + ME;
		call(cF, "fmaddgroupchat.asp?groupid=" + sGid + "&mynumber=" + F + "&note=hi");
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).getEvent();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_CHAT_URI, "TYPE=12") == 1));
		ManPoint a = open(true).get();
		assertTrue(until(() -> list(a).getCount() == 3));
		clickRow(a, 1, 2); // F's window chat leaves F's group message unread
		assertEquals(1, rows(MapPointDBProvider.DB_CHAT_URI, "TYPE=12 and READSTATE=0"));
		clickRow(a, 2, 0);
		assertTrue(until(() -> { try { return call(cF, sSeeMe).startsWith("13-"); } catch (Exception e) { return false; } }));
		clickRow(a, 2, 2);
		assertTrue(until(() -> { try { return call(cF, sSeeMe).startsWith("213-"); } catch (Exception e) { return false; } }));
		clickRow(a, 2, 4);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ManChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(4, chat.getIntExtra("ChatManType", 0));
		assertEquals(sGid, "" + chat.getIntExtra("GroupID", 0));
		clickRow(a, 2, 5);
		ShadowActivity.IntentForResult members = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(GroupMember.class.getName(), members.intent.getComponent().getClassName());
		assertEquals(12, members.requestCode);
		assertEquals(sGid, "" + members.intent.getIntExtra("GroupID", 0));
		clickRow(a, 2, 6);
		assertEquals(2, list(a).getCount());
		assertTrue(until(() -> { try { return call(cF, "fmsyncgroupmember.asp?groupid=" + sGid).startsWith("211-"); } catch (Exception e) { return false; } }));
		clickRow(a, 1, 1);
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
		assertEquals(F, shadowOf(a).getResultIntent().getStringExtra("CurrentPhone"));
	}

	@Test
	public void titleFiltersSelectAllAndDeleteTheSelection() throws Exception {
		friend("13900000003", "han");
		ActivityController<ManPoint> c = open(true);
		ManPoint a = c.get();
		assertTrue(until(() -> list(a).getCount() == 3));
		ContentValues cv = new ContentValues();
		cv.put("STATE", 6);
		a.getContentResolver().update(MapPointDBProvider.DB_MAN_URI, cv, "MOBIL=?", new String[] {F});
		cv.put("STATE", 1);
		a.getContentResolver().update(MapPointDBProvider.DB_MAN_URI, cv, "MOBIL=?", new String[] {"13900000003"});
		c.pause().resume();
		boolean[][] want = {{true, true}, {true, true}, {true, false}, {false, false}};
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.btn_mantitle).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			for (int r = 1; r <= 2; r++)
				assertEquals(i + "/" + r, want[i][r - 1], ((CheckBox) row(a, r).findViewById(R.id.chk_ManListRow3)).isChecked());
		}
		// the system's number "0" as a friend on the server shows whether its hidden row is deleted too
		String c0 = TestServer.phone(server, "0", "pw", "zero");
		call(c0, "fmaddnewfriend.asp?number=" + ME + "&mynumber=0");
		call(cMe, "fmacceptfriend.asp?mynumber=" + ME + "&acceptnumber=0&isaccept=1");
		shadowOf(a).clickMenuItem(R.id.menu_manpoint_selall);
		shadowOf(a).clickMenuItem(R.id.menu_manpoint_del);
		assertEquals(1, list(a).getCount());
		assertTrue(until(() -> { try { return !friendsOf(cF, F).contains(ME) && !friendsOf(cMe, ME).contains("13900000003"); } catch (Exception e) { return false; } }));
		assertTrue(friendsOf(cMe, ME).contains("FRIENDPHONE=0"));
	}

	@Test
	public void openedFromMainReturnsToItWithTheSelectedFriendsOnTheMap() throws Exception {
		friend("13900000003", "han");
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).reloadFriend();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_MAN_URI, "TYPE=0") == 2));
		ContentValues cv = new ContentValues(); // positions known (a null own point is issue 4's)
		cv.put("LAT", 39900000);
		cv.put("LNG", 116400000);
		RuntimeEnvironment.getApplication().getContentResolver().update(MapPointDBProvider.DB_MAN_URI, cv, null, null);
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		main.findViewById(R.id.btn_out).performClick();
		ShadowActivity.IntentForResult go = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, go.requestCode);
		ManPoint a = Robolectric.buildActivity(ManPoint.class, go.intent).setup().get();
		assertEquals(3, list(a).getCount());
		row(a, 2).findViewById(R.id.chk_ManListRow3).performClick();
		a.findViewById(R.id.btn_manleft).performClick();
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
		shadowOf(main).receiveResult(go.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		StringBuilder sb = new StringBuilder();
		for (FMManOverlayItem item : ((FMManOverlay) main.m_cOverlays[2]).getList())
			sb.append(item._sPhoneNum).append(' ');
		assertEquals(F + " ", sb.toString());
	}
}
