package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import com.GarteTia.socket.FMClientSocket;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// Main's jobs with friends and groups: positions, bubbles, the chat bar, events from the server
// (FMService) and from a peer (the socket), exit, no network. The app's phone is ME, the other
// phone HE; both are on the server replacement.
@RunWith(RobolectricTestRunner.class)
public class FriendsMapTest {
	static final String ME = "13900000001", HE = "13900000002";
	FMServer server;
	String me, he;
	ActivityController<Main> ctl;
	Main main;
	ServiceController<FMService> service;

	@Before
	public void phones() throws Exception {
		server = TestServer.start();
		me = TestServer.phone(server, ME, "pw1", "Me");
		he = TestServer.phone(server, HE, "pw2", "He");
	}

	@After
	public void close() {
		if (ctl != null && !main.isDestroyed())
			ctl.pause().stop().destroy();
		if (service != null)
			service.destroy();
		server.stop();
	}

	/** Calls the server as a phone, one path after the other; returns the last reply. */
	static String call(String sCookie, String... paths) {
		String s = null;
		try {
			for (String p : paths)
				s = TestServer.call(sCookie, p);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return s;
	}

	/** A row put in the app's database through its provider: column, value, column, value… */
	static void insert(Uri uri, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	static int count(Uri uri, String sWhere) {
		Cursor cr = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, sWhere, null, null);
		int n = cr.getCount();
		cr.close();
		return n;
	}

	/** A friend or group on the app's list of people shown on the map. */
	static void man(String sPhone, String sName, int iType, int iGroup, int iLat, int iLng) {
		insert(MapPointDBProvider.DB_MAN_URI, "MOBIL", sPhone, "NAME", sName, "TYPE", iType, "CONTACTID", iGroup,
				"LAT", iLat, "LNG", iLng, "STATE", 0, "SELECTED", 1);
	}

	/** A new group on the server; returns its id. */
	static String newGroup(String sCookie, String sPhone, String sName) {
		return call(sCookie, "fmaddnewgroup.asp?mynumber=" + sPhone + "&groupname=" + sName).split("GROUPID=")[1].split("\n")[0];
	}

	/** A group HE made with ME in it; HE shows his position to its members. Returns its id. */
	int heGroup() {
		String sId = newGroup(he, HE, "G");
		call(me, "fmreqintoexistgroup.asp?mynumber=" + ME + "&groupid=" + sId);
		call(he, "fmacceptintogroup.asp?mynumber=" + HE + "&groupid=" + sId + "&acceptnumber=" + ME + "&isaccept=1",
				"fmsendgrouppostype.asp?mynumber=" + HE + "&groupid=" + sId + "&postype=3");
		return Integer.parseInt(sId);
	}

	/** Launches Main as the app's phone: saved number, password and map key, people layer on,
	 * 1 s position and 3 s event timers, a GPS fix heading 90° at 4.2 m/s. */
	void launch() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("FriendMap_Pre", 0).edit().putBoolean("Had_demo", true)
				.putString("BaiduMap Author", call(null, "fmgetbaidumap.asp").trim())
				.putString("My Number", ME).putString("My Password", "pw1").commit();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("setkey_layer_peoplepoint", true)
				.putString("setkey_position_webreq", "1").putString("setkey_event_webreq", "1").commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setBearing(90);
		fix.setSpeed(4.2f);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The first resume shows the advice screen; Main comes back from it and logs in.
		ctl = Robolectric.buildActivity(Main.class).setup().pause().resume();
		main = ctl.get();
	}

	/** Launches Main and waits until it has logged in and the replies that this set off are in. */
	void start() throws Exception {
		launch();
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.loginokpassword)) && !webBusy());
		idle();
	}

	/** Whether a thread of FMRefreshWeb is still at the server. */
	static boolean webBusy() {
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				if (e.getClassName().startsWith(FMRefreshWeb.class.getName()))
					return true;
		return false;
	}

	static void waitFor(BooleanSupplier cond) throws Exception {
		assertTrue(TestServer.until(cond));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	FMManOverlayItem item(int i) {
		return ((FMManOverlay) main.m_cOverlays[2]).getList().get(i);
	}

	/** A finger lifted on the map at pt, as on a marker standing there. */
	void tap(GeoPoint pt) {
		MapView v = main.m_cMapView;
		GeoPoint c = v.getMapCenter();
		double s = 256 * Math.pow(2, v.getZoomLevel()) / 360e6;
		float x = (float) (v.getWidth() / 2 + (pt.getLongitudeE6() - c.getLongitudeE6()) * s);
		float y = (float) (v.getHeight() / 2 - (pt.getLatitudeE6() - c.getLatitudeE6()) * s) - 3;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static String text(View toast, int id) {
		return ((TextView) toast.findViewById(id)).getText().toString();
	}

	void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	@Test
	public void positionTimerMovesFriendsAndGroupsAndSendsMine() throws Exception {
		// HE asked to share positions with me and I agreed; HE is somewhere.
		call(he, "fmsendtravalreq.asp?number=" + ME + "&mynumber=" + HE);
		call(me, "fmaccepttravalreq.asp?number=" + HE + "&mynumber=" + ME + "&accept=1");
		int iGroup = heGroup();
		call(he, "fmupdatelocation.asp?number=" + HE + "&lat=39930000&lng=116410000&speed=3&direct=45");
		man(HE, "He", 0, 0, 39925000, 116404000);
		man(HE, "G", 1, iGroup, 39915000, 116434000);
		start();
		// The friend's and the group's markers (items 0 and 1) move to HE and show him sharing.
		waitFor(() -> item(0)._iDirect == 45 && item(1).getPoint().getLatitudeE6() == 39930000);
		assertEquals(39930000, item(0).getPoint().getLatitudeE6());
		assertEquals(8, item(0)._iNetState & 8);
		// HE moves on: the next tick of the timer moves his marker again.
		call(he, "fmupdatelocation.asp?number=" + HE + "&lat=39940000&lng=116410000&speed=3&direct=45");
		waitFor(() -> item(0).getPoint().getLatitudeE6() == 39940000);
		// While I share (as after asking a friend's position), my position goes up, heading 90 as direct, speed 4.
		main.m_cMyOverlay.setCanShare(true);
		waitFor(() -> call(he, "fmreqmanpos.asp?count=1&mynumber=" + HE + "&1=" + ME).contains("LAT=39900000,LNG=116400000,DIRECT=90,SPEED=4,"));
	}

	@Test
	public void bubblesShowChatsSelectAndOpenChatOrGroup() throws Exception {
		man(HE, "He", 0, 0, 39930000, 116400000);
		man(HE, "G", 1, 7, 39900000, 116440000);
		for (String sChat : new String[] {"一", "二"})
			insert(MapPointDBProvider.DB_CHAT_URI, "TELPHONE", HE, "CHAT", sChat, "MODE", 1, "READSTATE", 0, "TYPE", 4, "DATE", 1);
		start();
		// Two chats came in (as FMService stores them and tells Main): HE's bubble counts them.
		main.sendBroadcast(new Intent("FM_Service_New_Event").putExtra("ServiceEventCount", 2).putExtra("ServiceEventType", 6));
		idle();
		View bubble = item(0)._vToast;
		assertEquals("He[2]", text(bubble, R.id.txt_mantoastname));
		// A tap on the text shows the next unread chat and marks it read.
		bubble.findViewById(R.id.txt_mantoast).performClick();
		assertEquals("一", text(bubble, R.id.txt_mantoast));
		assertEquals("He[1]", text(bubble, R.id.txt_mantoastname));
		assertEquals(1, count(MapPointDBProvider.DB_CHAT_URI, "READSTATE=0"));
		// A tap on the name selects HE and opens the chat bar; a long press opens the window chat.
		bubble.findViewById(R.id.txt_mantoastname).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_map_toolbar).getVisibility());
		assertEquals("He", ((EditText) main.findViewById(R.id.edt_map_chat)).getHint().toString());
		bubble.findViewById(R.id.txt_mantoastname).performLongClick();
		assertEquals(HE, shadowOf(main).getNextStartedActivity().getStringExtra("ChatPhone"));
		// A tap on the group's marker shows its bubble; a long press opens its members.
		tap(item(1).getPoint());
		bubble = item(1)._vToast;
		assertTrue(bubble.isShown());
		assertEquals("G", text(bubble, R.id.txt_mantoastname));
		bubble.findViewById(R.id.txt_mantoastname).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FMDlgGroupMember);
	}

	@Test
	public void chatBarChatsAsksPositionRoutesCallsAndCloses() throws Exception {
		int iGroup = heGroup();
		man(HE, "He", 0, 0, 39930000, 116400000);
		man(HE, "G", 1, iGroup, 39900000, 116440000);
		start();
		// HE chosen on the friends screen for a chat on the map.
		click(R.id.btn_out);
		Intent manPoint = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(manPoint, Main.RESULT_OK, new Intent().putExtra("ReturnMode", 3).putExtra("CurrentPhone", HE));
		idle();
		EditText edt = main.findViewById(R.id.edt_map_chat);
		edt.setText("你好");
		click(R.id.btn_map_chatsend);
		waitFor(() -> server.queued(HE).toString().contains("4-PHONENUMBER=" + ME + ",CHAT=你好"));
		waitFor(() -> count(MapPointDBProvider.DB_CHAT_URI, "READSTATE=1 and CHAT='你好'") == 1);
		// Position: asks HE for his position.
		click(R.id.btn_sendmode);
		click(R.id.btn_map_chatsend);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dlgmanreqsend).performClick();
		waitFor(() -> server.queued(HE).toString().contains("3-PHONENUMBER=" + ME));
		// Goto: by car to HE, before any place was tapped.
		click(R.id.btn_sendmode);
		click(R.id.btn_map_chatsend);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> main.m_cOverlays[8] != null);
		MKRoute route = ((RouteOverlay) main.m_cOverlays[8]).mRoute.get(0);
		assertEquals(39930000, route.getStep(route.getNumSteps() - 1).getPoint().getLatitudeE6());
		// Call: dials HE.
		click(R.id.btn_sendmode);
		click(R.id.btn_map_chatsend);
		assertEquals("tel:" + HE, shadowOf(main).getNextStartedActivity().getDataString());
		click(R.id.btn_map_closebar);
		assertEquals(View.GONE, main.findViewById(R.id.layout_map_toolbar).getVisibility());
		// The group, chosen from its bubble, gets a group chat.
		tap(item(1).getPoint());
		item(1)._vToast.findViewById(R.id.txt_mantoastname).performClick();
		edt.setText("大家好");
		click(R.id.btn_map_chatsend);
		waitFor(() -> server.queued(HE).toString().contains("12-PHONENUMBER=" + ME + ",GROUPID=" + iGroup + ",CHAT=大家好"));
		// Everyone, from my own marker's bubble.
		tap(main.m_cMyOverlay._gpMyPoint);
		main.m_cMyOverlay._vToast.findViewById(R.id.txt_mantoastname).performClick();
		edt.setText("都好");
		click(R.id.btn_map_chatsend);
		waitFor(() -> server.queued(HE).toString().contains("6-PHONENUMBER=" + ME + ",CHAT=都好"));
		// Position, for everyone: stops sharing my position with all.
		click(R.id.btn_sendmode);
		click(R.id.btn_map_chatsend);
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.cancelposition_success)));
	}

	String myState() {
		return call(he, "fmrefreshstate.asp?count=1&1=" + ME).trim();
	}

	@Test
	public void backOrLeftButtonOpensExitDialog() throws Exception {
		start();
		// BACK: run in background goes home and keeps the service.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exitdia_message), shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		// btn_left: exit tells the server I am offline and closes.
		waitFor(() -> myState().equals(ME + "=2"));
		click(R.id.btn_left);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		waitFor(() -> myState().equals(ME + "=0"));
	}

	@Test
	public void noNetworkShowsNetDialogAndLogsInWhenItComesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(null);
		// GPS is on, as on most phones.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		launch();
		idle();
		// The network dialog: its boxes switch Wi-Fi on and ask the system to switch GPS.
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.chk_dlgnetinfo).performClick();
		assertTrue(wifi.isWifiEnabled());
		dlg.findViewById(R.id.chk_dlgnetgpsinfo).performClick();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("custom:3", sent.get(sent.size() - 1).getDataString());
		dlg.findViewById(R.id.btn_dlgnetclose).performClick();
		// The network comes back: Main logs in.
		NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, on);
		shadowOf(cm).setActiveNetworkInfo(on);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> myState().equals(ME + "=2"));
		// Wi-Fi, with the mobile radio there but not connected, is reported as Wi-Fi; no network as offline.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
		shadowOf(cm).setActiveNetworkInfo(on);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> myState().equals(ME + "=1"));
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ShadowToast.showedToast(main.getString(R.string.netchangeoffline)));
	}

	/** Waits for the next yes/no request dialog and answers it. */
	static AlertDialog answer(AlertDialog last, int iButton) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(iButton).performClick();
		return dlg;
	}

	@Test
	public void serviceBringsRequestsAndChatsAndTheAnswersReachTheAsker() throws Exception {
		String sGroup = newGroup(me, ME, "Mine");
		start();
		// Logged in, Main started FMService with my number; it polls every 3 s.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(FMService.class, intent).create().startCommand(0, 1);
		// HE asks to be my friend: yes. He gets 105 and shows on my map.
		call(he, "fmaddnewfriend.asp?mynumber=" + HE + "&number=" + ME);
		AlertDialog dlg = answer(null, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> server.queued(HE).toString().contains("105-PHONENUMBER=" + ME));
		assertEquals(HE, item(0)._sPhoneNum);
		// HE asks for my position: no (203). HE asks to join my group: yes (114).
		call(he, "fmsendtravalreq.asp?number=" + ME + "&mynumber=" + HE + "&note=go");
		dlg = answer(dlg, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> server.queued(HE).toString().contains("203-PHONENUMBER=" + ME));
		call(he, "fmreqintoexistgroup.asp?mynumber=" + HE + "&groupid=" + sGroup);
		answer(dlg, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> server.queued(HE).toString().contains("114-PHONENUMBER=" + ME + ",GROUPID=" + sGroup));
		// Main in the background: two chats come at once; the service tells of them.
		ctl.pause();
		call(he, "fmaddnote.asp?number=" + ME + "&mynumber=" + HE + "&mode=4&note=one",
				"fmaddnote.asp?number=" + ME + "&mynumber=" + HE + "&mode=4&note=two");
		ShadowNotificationManager nm = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> nm.getNotification(278) != null);
		Notification note = nm.getNotification(278);
		assertEquals(2, note.number);
		// Its tap brings Main back with them: HE's bubble counts both and shows the last.
		ctl.newIntent(shadowOf(note.contentIntent).getSavedIntent()).resume();
		assertEquals(HE + "[2]", text(item(0)._vToast, R.id.txt_mantoastname));
		assertEquals("two", text(item(0)._vToast, R.id.txt_mantoast));
		assertNull(nm.getNotification(278));
	}

	/** Sends one line to Main's peer socket, as FMClientSocket does. */
	static void peer(String sLine) throws Exception {
		try (Socket peer = new Socket("127.0.0.1", 2781)) {
			peer.getOutputStream().write(sLine.getBytes());
		}
	}

	@Test
	public void peerSocketLineActsLikeTheWebEvent() throws Exception {
		man(HE, "He", 0, 0, 39930000, 116400000);
		start();
		// A peer whose connection is reset ends only its own request.
		try (Socket reset = new Socket("127.0.0.1", 2781)) {
			reset.setSoLinger(true, 0);
		}
		// A position and a chat in FMSocketFormat's format, sent one right after the other to port 2781;
		// the chat's ',' and '=' come as spaces.
		Bundle pos = new Bundle();
		pos.putInt("Socket_LAT", 39940000);
		pos.putInt("Socket_LNG", 116400000);
		Bundle data = new Bundle();
		data.putString("Socket_Chat", "hello, you=me");
		data.putLong("Socket_Chat_DateTime", System.currentTimeMillis());
		FMClientSocket client = ReflectionHelpers.callConstructor(FMClientSocket.class,
				ClassParameter.from(String.class, "127.0.0.1"), ClassParameter.from(Handler.class, null));
		client.startReq(new FMSocketFormat().encodetReq(102, HE, pos));
		client.startReq(new FMSocketFormat().encodetReq(4, HE, data));
		waitFor(() -> item(0)._vToast != null && "hello  you me".equals(text(item(0)._vToast, R.id.txt_mantoast))
				&& item(0).getPoint().getLatitudeE6() == 39940000);
		// Main stops listening when it is destroyed (the socket is let go once its accept ends).
		ctl.pause().stop().destroy();
		waitFor(() -> {
			try (ServerSocket free = new ServerSocket(2781)) {
				return true;
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void groupAnswersReachTheAsker() throws Exception {
		// I asked to join HE's group G twice: he said no, then yes.
		String sGroup = newGroup(he, HE, "G");
		for (String sYes : new String[] {"0", "1"}) {
			call(me, "fmreqintoexistgroup.asp?mynumber=" + ME + "&groupid=" + sGroup);
			call(he, "fmacceptintogroup.asp?mynumber=" + HE + "&groupid=" + sGroup + "&acceptnumber=" + ME + "&isaccept=" + sYes);
		}
		start();
		// His answers, as the server keeps them for me, reach Main.
		peer(server.queued(ME).get(0));
		String sNo = "G" + main.getString(R.string.refusereqintogroup) + ":" + HE;
		waitFor(() -> sNo.equals(ShadowToast.getTextOfLatestToast()));
		peer(server.queued(ME).get(1));
		waitFor(() -> ((FMManOverlay) main.m_cOverlays[2]).getList().size() == 1);
		assertEquals("G", item(0).getTitle());
		assertEquals(Integer.parseInt(sGroup), item(0)._iContactID);
		// The yes once more finds the group on the map and adds no second marker (the no after it
		// shows when both are through).
		int iToasts = ShadowToast.shownToastCount();
		peer(server.queued(ME).get(1));
		peer(server.queued(ME).get(0));
		waitFor(() -> ShadowToast.shownToastCount() > iToasts);
		assertEquals(1, ((FMManOverlay) main.m_cOverlays[2]).getList().size());
	}
}
