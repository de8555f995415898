/*
 * Robolectric tests of the ManPoint screen, which lists friends and groups; F is made my friend
 * before each test. The screen opens through open with IsLogin and my number, then is driven
 * through row actions, menu items, the title filter and the group dialog. Results are checked in
 * the list rows, the intents the screen starts or returns, the MAN and CHAT rows, and the events
 * and answers held by the test server.
 */
package com.GarteTia;

import static com.GarteTia.TestServer.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ManPointTest extends Screens {
	/**
	 * H and K are extra registered numbers. FRIENDS prefixes the server request whose answer is
	 * searched for friend numbers.
	 */
	static final String H = "13900000003", K = "13900000004", FRIENDS = "fmreloadfriend.asp?mynumber=";

	@Before
	public void friendF() throws Exception {
		befriend(cF, F);
	}

	ActivityController<ManPoint> open() {
		Intent i = new Intent(app, ManPoint.class).putExtra("IsLogin", true).putExtra("MyNumber", ME).putExtra("ReqCode", 0);
		return Robolectric.buildActivity(ManPoint.class, i).setup();
	}

	ListView list(Activity a) {
		return a.findViewById(R.id.lst_manpoint);
	}

	@Test
	public void listsFriendsAndGroupsWithBadges() throws Exception {
		group(cMe, ME, null, null);
		call(cF, "fmaddnote.asp?number=" + ME + "&mynumber=" + F + "&mode=4&note=hi");
		// F's friend request and note both have to arrive before the badges can read 1.
		events("1=1", 2); // F's friend request and note
		ManPoint a = open().get();
		await(() -> list(a).getCount() == 3);
		assertEquals(View.GONE, a.findViewById(R.id.txt_manintroduce).getVisibility());
		assertEquals("1", text(row(a, 0), R.id.txt_ManListRow1));
		// The friend row shows the name with the number in brackets.
		assertEquals("fei(" + F + ")", text(row(a, 1), R.id.txt_ManListName));
		assertEquals("1", text(row(a, 1), R.id.txt_ManListRow1));
		assertEquals("Hikers", text(row(a, 2), R.id.txt_ManListName));
	}

	@Test
	public void addsAFriendFromTheContacts() throws Exception {
		phone(H);
		ManPoint a = open().get();
		a.findViewById(R.id.btn_mansearch).performClick();
		// The search button starts ContactSearchActivity with request code 302, and its result is
		// fed back below.
		ShadowActivity.IntentForResult pick = started(a, ContactSearchActivity.class, 302);
		// The picked number with a hyphen and a space still matches H. H gets a 5- request, and
		// row 2 shows the number without separators.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked("139-0000 0003"));
		await(() -> got(H, "5-PHONENUMBER=" + ME) && toast(R.string.reqaddfriendsend));
		assertEquals(H, text(row(a, 2), R.id.txt_ManListNumber));
		// An unregistered number brings a dialog, and confirming it starts an SMS to that number.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked("13900000009")); // not registered
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13900000009", sms.getAction() + " " + sms.getDataString());
		befriend(phone(K), K); // already a friend on the server: no request, a friend row
		// K is already my friend on the server, so picking it adds a TYPE 0 row and queues no 5-
		// request.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(K));
		await(() -> list(a).getCount() == 5 && rows(MAN, "TYPE=0 and MOBIL=" + K) == 1);
		assertFalse(server.queued(K).stream().anyMatch(e -> e.startsWith("5-")));
	}

	static Intent picked(String sNumber) {
		// The search result carries a fixed ID 7 and name "x", with the number under test.
		return new Intent().putExtra("Search_ID", 7).putExtra("Search_Number", sNumber).putExtra("Search_Name", "x");
	}

	@Test
	public void friendActions() throws Exception {
		ManPoint a = open().get();
		await(() -> list(a).getCount() == 2);
		set("MOBIL=" + F, "STATE", 1);
		// F is online for b, so b's first action returns ReturnMode 2 with F's number.
		ManPoint b = open().get(); // F online: back to Main with a travel request
		act(b, 1, 0);
		assertEquals(2, shadowOf(b).getResultIntent().getIntExtra("ReturnMode", 0));
		assertEquals(F, shadowOf(b).getResultIntent().getStringExtra("CurrentPhone"));
		act(a, 1, 0); // F offline (as a shows it): a note instead
		await(() -> got(F, "3-PHONENUMBER=" + ME) && toast(R.string.autonote));
		act(a, 1, 2);
		assertEquals(F, started(a, ManChat.class).getStringExtra("ChatPhone"));
		// Action 3 deletes F from the list, and the server's friend answer for F then lacks my
		// number.
		act(a, 1, 3);
		assertEquals(1, list(a).getCount());
		await(() -> !says(cF, FRIENDS + F, ME));
	}

	void groupDialog(ManPoint a, String sName, int idButton) {
		a.findViewById(R.id.btn_mangroup).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_groupdlg_name)).setText(sName);
		ShadowDialog.getLatestDialog().findViewById(idButton).performClick();
	}

	@Test
	public void addsAndSearchesGroups() throws Exception {
		group(phone(H), H, null, null);
		ManPoint a = open().get();
		// A name with a hyphen is refused with error_groupname.
		groupDialog(a, "a-b", R.id.btn_groupdlg_add);
		assertTrue(toast(R.string.error_groupname));
		groupDialog(a, "Runners", R.id.btn_groupdlg_add);
		await(() -> list(a).getCount() == 3 && toast(R.string.add_group_success));
		// The new group must be found on the server with me as GROUPMOBIL.
		assertTrue(says(cF, "fmsearchgroup.asp?groupname=Runners", "GROUPMOBIL=" + ME));
		groupDialog(a, "hik", R.id.btn_groupdlg_search);
		await(() -> ShadowDialog.getLatestDialog() instanceof FMDlgAddToGroup);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_addgroup_add).performClick();
		// Adding from the search dialog sends H, the group's owner, a 14- request.
		await(() -> got(H, "14-PHONENUMBER=" + ME) && toast(R.string.success_reqintogroup));
	}

	@Test
	public void groupActions() throws Exception {
		// sSeeMe asks the server for F's view of my position in the group; my location is set just
		// below.
		String sGid = group(cMe, ME, cF, F), sSeeMe = "fmreqgrouppos.asp?mynumber=" + F + "&count=1&1=" + sGid + "_" + ME;
		call(cMe, "fmupdatelocation.asp?mynumber=" + ME + "&lat=1&lng=2");
		call(cF, "fmaddgroupchat.asp?groupid=" + sGid + "&mynumber=" + F + "&note=hi");
		events("TYPE=12", 1);
		ManPoint a = open().get();
		await(() -> list(a).getCount() == 3);
		act(a, 1, 2); // F's window chat leaves F's group message unread
		assertEquals(1, rows(CHAT, "TYPE=12 and READSTATE=0"));
		act(a, 2, 0);
		// Group action 0 makes that answer contain 13-, and action 2 makes it contain 213-.
		await(() -> says(cF, sSeeMe, "13-"));
		act(a, 2, 2);
		await(() -> says(cF, sSeeMe, "213-"));
		act(a, 2, 4);
		assertEquals(sGid, "" + started(a, ManChat.class).getIntExtra("GroupID", 0));
		act(a, 2, 5);
		// Action 5 starts GroupMember with request code 12.
		started(a, GroupMember.class, 12);
		act(a, 2, 6);
		assertEquals(2, list(a).getCount());
		// Action 6 removes the group from the list, and the server's member answer then contains
		// 211-.
		await(() -> says(cF, "fmsyncgroupmember.asp?groupid=" + sGid, "211-"));
		act(a, 1, 1);
		// Action 1 on F's row returns ReturnMode 3.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
	}

	@Test
	public void titleFiltersDeletingTheSelectionAndReturn() throws Exception {
		befriend(phone(H), H);
		ActivityController<ManPoint> c = open();
		ManPoint a = c.get();
		await(() -> list(a).getCount() == 3);
		set("MOBIL=" + F, "STATE", 6);
		set("MOBIL=" + H, "STATE", 1);
		// Pause and resume reload the list with F at state 6 and H at state 1.
		c.pause().resume();
		// want[i] is the expected check of F and H after title item i. Items 0 and 1 tick both,
		// item 2 only F (state 6), item 3 neither.
		boolean[][] want = {{true, true}, {true, true}, {true, false}, {false, false}};
		for (int i = 0; i < 4; i++) {
			a.findViewById(R.id.btn_mantitle).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			for (int r = 1; r <= 2; r++)
				assertEquals(i + "/" + r, want[i][r - 1], ((CheckBox) row(a, r).findViewById(R.id.chk_ManListRow3)).isChecked());
		}
		befriend(phone("0"), "0"); // a friend with the system row's number shows if that hidden row is deleted too
		shadowOf(a).clickMenuItem(R.id.menu_manpoint_selall);
		shadowOf(a).clickMenuItem(R.id.menu_manpoint_del);
		// Select-all then delete leaves one visible row.
		assertEquals(1, list(a).getCount());
		await(() -> !says(cF, FRIENDS + F, ME) && !says(cMe, FRIENDS + ME, H));
		// Friend "0" is still on the server, so the hidden row with that number was not part of
		// the deletion.
		assertTrue(says(cMe, FRIENDS + ME, "FRIENDPHONE=0"));
		a.findViewById(R.id.btn_manleft).performClick();
		// The left button returns ReturnMode 1.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
	}

	@Test
	public void returnToMainShowsTheSelectedFriendsOnTheMap() throws Exception {
		befriend(phone(H), H);
		web().reloadFriend();
		// Reloading makes both F and H TYPE 0 rows before Main starts.
		await(() -> rows(MAN, "TYPE=0") == 2);
		Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		main.findViewById(R.id.btn_out).performClick();
		// btn_out starts ManPoint with request code 2, and that intent builds the screen below.
		ShadowActivity.IntentForResult go = started(main, ManPoint.class, 2);
		ManPoint a = Robolectric.buildActivity(ManPoint.class, go.intent).setup().get();
		// Clicking H's check mark in row 2 leaves only F's marker on the map after the return.
		row(a, 2).findViewById(R.id.chk_ManListRow3).performClick();
		a.findViewById(R.id.btn_manleft).performClick();
		shadowOf(main).receiveResult(go.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		StringBuilder sb = new StringBuilder();
		// The map's friends are read from overlay 2, and the expected string lists only F's phone.
		for (FMManOverlayItem item : ((FMManOverlay) main.m_cOverlays[2]).getList())
			sb.append(item._sPhoneNum).append(' ');
		assertEquals(F + " ", sb.toString());
	}
}
