/*
 * Robolectric tests of the GroupMember screen and of the map's members dialog, each working on a
 * group with me and F built through group from the Screens base. The screen is opened by an intent
 * from start, which carries the group ID and a ChatManType. The tests drive its rows, menu and
 * dialogs, then check the list, the toasts and started activities, the MAN rows and what the test
 * server answers. Wherever the result arrives from the app's web threads, the tests poll with
 * await.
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
public class GroupMemberTest extends Screens {
	/**
	 * The group ID travels as an int parsed from the string that group returns, so a non-numeric
	 * ID throws here. setup takes the activity through create, start and resume before the tests
	 * touch it.
	 */
	ActivityController<GroupMember> start(String sGid, int iType) {
		Intent i = new Intent(app, GroupMember.class).putExtra("MyNumber", ME).putExtra("GroupName", "Hikers")
				.putExtra("IsLogin", true).putExtra("GroupID", Integer.parseInt(sGid)).putExtra("ChatManType", iType);
		return Robolectric.buildActivity(GroupMember.class, i).setup();
	}

	GroupMember open(String sGid, int iType) {
		// open keeps only the activity; tests that must pause the screen use start to keep its
		// controller.
		return start(sGid, iType).get();
	}

	ListView list(Activity a) {
		return a.findViewById(R.id.lst_group);
	}

	@Test
	public void membersChatAndDelete() throws Exception {
		String sGid = group(cMe, ME, cF, F);
		// Type 4 opens the screen as the group's creator; b below is opened with type 1 and is
		// refused deletion.
		GroupMember a = open(sGid, 4);
		// The member list fills asynchronously, so the test waits for both rows before reading row
		// 1.
		await(() -> list(a).getCount() == 2);
		assertEquals("fei", text(row(a, 1), R.id.txt_groupmembername));
		// The first action on F's row starts ManChat with F's phone, as the next assertion checks.
		act(a, 1, 0);
		assertEquals(F, started(a, ManChat.class).getStringExtra("ChatPhone"));
		// Deleting row 0, the creator, is refused with cannot_deletecreator instead of a
		// confirmation.
		act(a, 0, 1);
		assertTrue(toast(R.string.cannot_deletecreator));
		act(a, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirmed deletion reach the adapter before the count
		// drops to 1.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list(a).getCount());
		// The removal must also reach the server: the wait ends when F no longer appears in the
		// group's member sync answer.
		await(() -> !says(cF, "fmsyncgroupmember.asp?groupid=" + sGid, F));
		GroupMember b = open(sGid, 1);
		act(b, 0, 1);
		assertTrue(toast(R.string.notgroupcreator));
	}

	/** Unticks F (row 1), shows that row's view for me, the creator (row 0), as a scrolled list does, and unticks me. */
	void untickBoth(ListView lv, int idCheck) {
		View v = row(lv, 1);
		v.findViewById(idCheck).performClick();
		// getView(0, v, lv) hands row 1's view back for row 0, so the second click lands on a view
		// that last showed F; a tick kept on the view instead of the member would go wrong here.
		lv.getAdapter().getView(0, v, lv).findViewById(idCheck).performClick();
	}

	@Test
	public void checkMarksStayWithTheirMembersAndAreSaved() throws Exception {
		// sUnticked matches this group's rows of TYPE 2 or 3 with SELECTED=0; unticking both
		// members should make the count 2.
		String sGid = group(cMe, ME, cF, F), sUnticked = "CONTACTID=" + sGid + " and (TYPE=2 or TYPE=3) and SELECTED=0";
		ActivityController<GroupMember> c = start(sGid, 4);
		await(() -> list(c.get()).getCount() == 2);
		untickBoth(list(c.get()), R.id.chk_groupmember);
		// The count is read only after pause, so the screen is expected to write its check marks
		// by then.
		c.pause();
		assertEquals(2, rows(MAN, sUnticked));
		set("CONTACTID=" + sGid, "SELECTED", 1);
		FMDlgGroupMember d = new FMDlgGroupMember(c.get(), Integer.parseInt(sGid), 0); // the map's members dialog
		d.show();
		// The same unticking runs on the dialog's own list and checkbox IDs; the earlier reset to
		// SELECTED 1 means the count of 2 afterwards comes from the dialog alone.
		untickBoth(d.findViewById(R.id.lst_dlggroupmember), R.id.chk_dlggroupmember);
		d.dismiss();
		assertEquals(2, rows(MAN, sUnticked));
	}

	@Test
	public void deletesEverySelectedMember() throws Exception {
		String sGid = group(cMe, ME, cF, F), sH = "13900000003";
		call(phone(sH), "fmreqintoexistgroup.asp?mynumber=" + sH + "&groupid=" + sGid);
		call(cMe, "fmacceptintogroup.asp?mynumber=" + ME + "&groupid=" + sGid + "&acceptnumber=" + sH + "&isaccept=1");
		GroupMember a = open(sGid, 4);
		await(() -> list(a).getCount() == 3);
		// Select-all then delete raises one confirmation covering both other members.
		shadowOf(a).clickMenuItem(R.id.menu_group_selall);
		shadowOf(a).clickMenuItem(R.id.menu_group_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !says(cMe, "fmsyncgroupmember.asp?groupid=" + sGid, F) && !says(cMe, "fmsyncgroupmember.asp?groupid=" + sGid, sH));
	}

	@Test
	public void noCreatorLeft() throws Exception {
		String sGid = group(cF, F, cMe, ME);
		// F leaving makes the group lack a creator, which the screen opened with type 1 reports in
		// a dialog.
		call(cF, "fmexitfromgroup.asp?mynumber=" + F + "&groupid=" + sGid);
		web().reloadFriend();
		await(() -> rows(MAN, "TYPE=1") == 1);
		GroupMember a = open(sGid, 1);
		await(() -> ShadowDialog.getLatestDialog() != null);
		// The exit button finishes the screen with RESULT_OK, ReturnMode 1 and the group ID,
		// checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nogroupcreator_exit).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
		assertEquals(sGid, "" + shadowOf(a).getResultIntent().getIntExtra("GroupID", 0));
		// Resetting the shadow dialogs lets the next await see the second screen's dialog rather
		// than the first one.
		ShadowDialog.reset();
		open(sGid, 1);
		await(() -> ShadowDialog.getLatestDialog() != null);
		// Taking over as creator should give my MAN row TYPE 4, and the server's member answer
		// should then lack 211-.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nogroupcreator_creator).performClick();
		await(() -> toast(R.string.successasgroupcerator));
		assertEquals(1, rows(MAN, "TYPE=4 and MOBIL='" + ME + "'"));
		assertFalse(says(cMe, "fmsyncgroupmember.asp?groupid=" + sGid, "211-"));
	}
}
