package com.GarteTia;

import static com.GarteTia.ManPointTest.*;
import static com.GarteTia.TestServer.call;
import static com.GarteTia.TestServer.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import com.GarteTia.server.FMServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberTest {
	FMServer server;
	String cMe, cF;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		cMe = TestServer.phone(server, ME, "pw", "me");
		FMHttpClient.SESSIONID = cMe;
		cF = TestServer.phone(server, F, "pw", "fei");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A group made by sCreator, which the other phone joins. */
	String group(String cCreator, String sCreator, String cJoin, String sJoin) throws Exception {
		String sGid = call(cCreator, "fmaddnewgroup.asp?phonenumber=" + sCreator + "&groupname=Hikers").replaceAll("(?s).*GROUPID=(\\d+).*", "$1");
		call(cJoin, "fmreqintoexistgroup.asp?mynumber=" + sJoin + "&groupid=" + sGid);
		call(cCreator, "fmacceptintogroup.asp?mynumber=" + sCreator + "&groupid=" + sGid + "&acceptnumber=" + sJoin + "&isaccept=1");
		return sGid;
	}

	static GroupMember open(String sGid, int iType) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupMember.class).putExtra("MyNumber", ME)
				.putExtra("GroupName", "Hikers").putExtra("IsLogin", true).putExtra("GroupID", Integer.parseInt(sGid))
				.putExtra("ChatManType", iType);
		return Robolectric.buildActivity(GroupMember.class, i).setup().get();
	}

	static void click(GroupMember a, int iPos, int iAction) {
		ListView lv = a.findViewById(R.id.lst_group);
		lv.performItemClick(lv.getAdapter().getView(iPos, null, lv), iPos, iPos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	static int count(GroupMember a) {
		return ((ListView) a.findViewById(R.id.lst_group)).getCount();
	}

	@Test
	public void showsTheMembersSyncedFromTheServerAndChatsWithOne() throws Exception {
		String sGid = group(cMe, ME, cF, F);
		GroupMember a = open(sGid, 4);
		assertTrue(until(() -> count(a) == 2));
		ListView lv = a.findViewById(R.id.lst_group);
		assertEquals("fei", text(lv.getAdapter().getView(1, null, lv), R.id.txt_groupmembername));
		click(a, 1, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ManChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(F, chat.getStringExtra("ChatPhone"));
		assertEquals(0, chat.getIntExtra("ChatManType", -1));
	}

	@Test
	public void theCreatorDeletesAMemberButNotHimselfAndAMemberCannot() throws Exception {
		String sGid = group(cMe, ME, cF, F);
		GroupMember a = open(sGid, 4);
		assertTrue(until(() -> count(a) == 2));
		click(a, 0, 1);
		assertTrue(toast(R.string.cannot_deletecreator));
		click(a, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, count(a));
		assertTrue(until(() -> { try { return !call(cF, "fmsyncgroupmember.asp?groupid=" + sGid).contains(F); } catch (Exception e) { return false; } }));
		GroupMember b = open(sGid, 1);
		assertTrue(until(() -> count(b) == 1));
		click(b, 0, 1);
		assertTrue(toast(R.string.notgroupcreator));
	}

	@Test
	public void withNoCreatorLeftOffersToExitOrToBecomeTheCreator() throws Exception {
		String sGid = group(cF, F, cMe, ME);
		call(cF, "fmexitfromgroup.asp?mynumber=" + F + "&groupid=" + sGid);
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).reloadFriend();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_MAN_URI, "TYPE=1") == 1));
		GroupMember a = open(sGid, 1);
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nogroupcreator_exit).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("ReturnMode", 0));
		assertEquals(sGid, "" + shadowOf(a).getResultIntent().getIntExtra("GroupID", 0));
		ShadowDialog.reset();
		open(sGid, 1);
		assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nogroupcreator_creator).performClick();
		assertTrue(until(() -> toast(R.string.successasgroupcerator)));
		assertEquals(1, rows(MapPointDBProvider.DB_MAN_URI, "TYPE=4 and MOBIL='" + ME + "'"));
		assertFalse(call(cMe, "fmsyncgroupmember.asp?groupid=" + sGid).contains("211-"));
	}
}
