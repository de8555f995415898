package com.GarteTia;

import static com.GarteTia.ManPointTest.*;
import static com.GarteTia.TestServer.call;
import static com.GarteTia.TestServer.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.GarteTia.server.FMServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SysEventTest {
	static final String A = "13900000011", B = "13900000012", C = "13900000013";
	FMServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		String cMe = TestServer.phone(server, ME, "pw", "me");
		FMHttpClient.SESSIONID = cMe;
		call(TestServer.phone(server, A, "pw", "an"), "fmaddnewfriend.asp?number=" + ME + "&mynumber=" + A);
		call(TestServer.phone(server, B, "pw", "bo"), "fmsendtravalreq.asp?number=" + ME + "&mynumber=" + B);
		String sGid = call(cMe, "fmaddnewgroup.asp?phonenumber=" + ME + "&groupname=Hikers").replaceAll("(?s).*GROUPID=(\\d+).*", "$1");
		call(TestServer.phone(server, C, "pw", "cai"), "fmreqintoexistgroup.asp?mynumber=" + C + "&groupid=" + sGid);
		new FMRefreshWeb(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), ME).getEvent();
		assertTrue(until(() -> rows(MapPointDBProvider.DB_CHAT_URI, "MODE=2") == 3));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static SysEvent open(boolean bLogin) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SysEvent.class).putExtra("MyNumber", ME).putExtra("IsLogin", bLogin);
		return Robolectric.buildActivity(SysEvent.class, i).setup().get();
	}

	static int count(SysEvent a) {
		return ((ListView) a.findViewById(R.id.list_sysevent)).getCount();
	}

	/** The answer button of the request from sPhone. */
	static View button(SysEvent a, String sPhone, int id) {
		ListView lv = a.findViewById(R.id.list_sysevent);
		for (int i = 0; i < lv.getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (text(v, R.id.txt_sysevent_name).contains(sPhone))
				return v.findViewById(id);
		}
		return null;
	}

	@Test
	public void answersReachTheAskersAndTheTitleTogglesNewAndAll() throws Exception {
		SysEvent a = open(true);
		assertEquals(3, count(a));
		button(a, A, R.id.btn_sysevent_agree).performClick();
		button(a, B, R.id.btn_sysevent_disagree).performClick();
		button(a, C, R.id.btn_sysevent_agree).performClick();
		assertTrue(until(() -> server.queued(A).toString().contains("105-") && server.queued(B).toString().contains("203-")
				&& server.queued(C).toString().contains("114-")));
		assertTrue(until(() -> toast(R.string.webreturnok)));
		assertEquals(1, rows(MapPointDBProvider.DB_MAN_URI, "TYPE=0 and MOBIL='" + A + "'"));
		a.findViewById(R.id.txt_sysevent_title).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, count(a));
		a.findViewById(R.id.txt_sysevent_title).performClick();
		assertEquals(0, count(a));
	}

	@Test
	public void deleteClearsThem() {
		SysEvent a = open(true);
		a.findViewById(R.id.btn_sysevent_delete).performClick();
		assertEquals(0, count(a));
		assertEquals(0, rows(MapPointDBProvider.DB_CHAT_URI, "MODE=2"));
	}

	@Test
	public void loggedOutOrOfflineAnAnswerShowsItsToast() {
		SysEvent a = open(false);
		button(a, A, R.id.btn_sysevent_agree).performClick();
		assertTrue(toast(R.string.returntologin));
		for (int iType : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(iType, null);
		SysEvent b = open(true);
		button(b, A, R.id.btn_sysevent_agree).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(toast(R.string.webreturnno));
	}
}
