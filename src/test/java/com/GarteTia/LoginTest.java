/*
 * Robolectric tests of registration, login from the menu dialog, auto-login and an ended session,
 * each against a fresh FMServer started before the test and stopped after it. Main, RegWindow and
 * the login dialog are driven by setting text and clicking views. waitFor then idles the main
 * looper until an expected toast, dialog or state appears, which lets answers posted by the app's
 * web threads be delivered. Saved credentials are read back from the FriendMap_Pre shared
 * preferences. The static helpers at the end serve every test here.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

// Issue 3: register, log in, auto-login and the ended session, through the server replacement.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Every test here registers or stores this number and password.
	 */
	static final String NUM = "13800000001", PASS = "pw1";
	FMServer m_server;

	@Before
	public void setUp() throws Exception {
		// A new server per test keeps registered phones and confirmation codes from carrying over
		// between tests.
		m_server = TestServer.start();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void registersFromAutoLoginAndLogsIn() throws Exception {
		// With no saved number, the first screen Main opens is RegWindow, which the next line
		// checks.
		Main main = resumedMain();
		Intent reg = shadowOf(main).getNextStartedActivity();
		assertEquals(RegWindow.class.getName(), reg.getComponent().getClassName());
		RegWindow w = Robolectric.buildActivity(RegWindow.class, reg).setup().get();
		// Asking for a code before a phone is typed gives reg_need_phone.
		w.findViewById(R.id.txt_get_confirm_code).performClick();
		assertToast(R.string.reg_need_phone);
		fillForm(w);
		// A wrong code "x" must fail with reg_error_confirmcode while the typed phone stays in its
		// field.
		type(w, R.id.edt_reg_confirm_code, "x");
		w.findViewById(R.id.btn_reg_submit).performClick();
		waitFor(() -> toast(R.string.reg_error_confirmcode));
		assertEquals(NUM, text(w, R.id.edt_reg_phone));
		// The right code is read from the server, which issued it during fillForm.
		type(w, R.id.edt_reg_confirm_code, m_server.confirmCode(NUM));
		w.findViewById(R.id.btn_reg_submit).performClick();
		waitFor(w::isFinishing);
		// Robolectric does not pass results between separately built activities, so RegWindow's
		// result is handed to Main by hand.
		shadowOf(main).receiveResult(reg, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitFor(() -> toast(R.string.loginokpassword));
		assertEquals(NUM, prefs().getString("My Number", null));
		assertEquals(PASS, prefs().getString("My Password", null));
	}

	@Test
	public void registerLinkRegistersAKnownNumberAgain() throws Exception {
		// NUM already exists with password "old"; registering again must leave PASS saved, checked
		// at the end.
		TestServer.phone(m_server, NUM, "old", "me");
		Main main = resumedMain();
		// The auto-login screen Main opened first is discarded so the next started activity is the
		// one from the register link.
		shadowOf(main).getNextStartedActivity();
		Dialog dlg = menuLogin(main);
		dlg.findViewById(R.id.txt_accessreg).performClick();
		Intent reg = shadowOf(main).getNextStartedActivity();
		RegWindow w = Robolectric.buildActivity(RegWindow.class, reg).setup().get();
		fillForm(w);
		type(w, R.id.edt_reg_confirm_code, m_server.confirmCode(NUM));
		w.findViewById(R.id.btn_reg_submit).performClick();
		waitFor(w::isFinishing);
		// RegWindow returns LoginReturn 5 for this path; Main's later login toast shows that value
		// is accepted.
		assertEquals(5, shadowOf(w).getResultIntent().getIntExtra("LoginReturn", 0));
		shadowOf(main).receiveResult(reg, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		waitFor(() -> toast(R.string.loginokpassword));
		assertEquals(PASS, prefs().getString("My Password", null));
	}

	@Test
	public void logsInFromTheMenuDialog() throws Exception {
		TestServer.phone(m_server, NUM, PASS, "me");
		String other = TestServer.phone(m_server, "13800000002", "pw2", "you");
		// A friend on my map, stored with hyphens as in the contacts, offline there and online on the server;
		// his marker has moved since it was stored.
		call(other, "fmupdatenetstate.asp?number=13800000002&state=2");
		// The friend is stored with hyphens and at latitude 39915000, while the server has him
		// online with state 2.
		FriendsMapTest.man("138-0000-0002", "you", 0, 0, 39915000, 116404000);
		Main main = resumedMain();
		shadowOf(main).getNextStartedActivity();
		// The marker is moved after storing; the last assertion checks that logging in keeps this
		// moved position.
		marker(main).getPoint().setLatitudeE6(39920000);
		// The position timer's first request, logged out, has had its answer.
		waitFor(() -> !FriendsMapTest.webBusy());
		ShadowLooper.idleMainLooper();
		Dialog dlg = menuLogin(main);
		dlg.findViewById(R.id.btn_login).performClick();
		// Clicking login with both fields empty gives logininputblank without a new dialog.
		assertToast(R.string.logininputblank);
		type(dlg, R.id.edt_loginphone, NUM);
		type(dlg, R.id.edt_loginpassword, "bad");
		dlg.findViewById(R.id.btn_login).performClick();
		// A wrong password brings up a new login dialog, so the test waits until the latest dialog
		// differs from dlg. The next line expects the phone number to be kept in it.
		waitFor(() -> ShadowDialog.getLatestDialog() != dlg);
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(NUM, text(again, R.id.edt_loginphone));
		type(again, R.id.edt_loginpassword, PASS);
		again.findViewById(R.id.btn_login).performClick();
		waitFor(() -> toast(R.string.loginokpassword));
		// Successful login starts a service carrying my number.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(NUM, service.getStringExtra("MyNumber"));
		// The server must see NUM in state 2 before the marker's own state is checked.
		waitFor(() -> call(other, "fmrefreshstate.asp?count=1&1=" + NUM).contains(NUM + "=2"));
		waitFor(() -> marker(main)._iNetState == 2);
		assertEquals(39920000, marker(main).getPoint().getLatitudeE6());
	}

	static FMManOverlayItem marker(Main main) {
		// The tests rely on overlay 2 being an FMManOverlay and take its first item as the single
		// friend's marker.
		return ((FMManOverlay) main.m_cOverlays[2]).getList().get(0);
	}

	@Test
	public void autoLoginsWithTheSavedNumber() throws Exception {
		TestServer.phone(m_server, NUM, PASS, "me");
		// commit writes synchronously, so Main finds the saved credentials when it starts.
		prefs().edit().putString("My Number", NUM).putString("My Password", PASS).commit();
		Main main = resumedMain();
		waitFor(() -> toast(R.string.loginokpassword));
		assertEquals(NUM, shadowOf(main).getNextStartedService().getStringExtra("MyNumber"));
	}

	@Test
	public void endedSessionShowsTheOverSessionToast() throws Exception {
		TestServer.phone(m_server, NUM, PASS, "me");
		prefs().edit().putString("My Number", NUM).putString("My Password", PASS).commit();
		Main main = resumedMain();
		waitFor(() -> toast(R.string.loginokpassword));
		// Registering NUM on the server again ends the app's session; after the connectivity
		// broadcast the test expects oversession_autologin.
		TestServer.phone(m_server, NUM, PASS, "me");
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> toast(R.string.oversession_autologin));
	}

	// RegWindow's form for NUM and PASS, once the server has sent the confirmation code.
	void fillForm(RegWindow w) throws InterruptedException {
		type(w, R.id.edt_reg_phone, NUM);
		w.findViewById(R.id.txt_get_confirm_code).performClick();
		// Polling until the server has issued a code for NUM keeps the later confirmCode read from
		// returning null.
		waitFor(() -> m_server.confirmCode(NUM) != null);
		type(w, R.id.edt_reg_name, "me");
		type(w, R.id.edt_reg_password, PASS);
		type(w, R.id.edt_reg_confirm_password, PASS);
	}

	// Main's first start, then its return from the first screen it opened (mode 5: autoLogin).
	static Main resumedMain() {
		// setup runs create, start and resume, and idling lets Main start its first screen.
		// Discarding that intent and then pausing and resuming acts as the return from it.
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		ShadowLooper.idleMainLooper();
		shadowOf(c.get()).getNextStartedActivity();
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		return c.get();
	}

	static Dialog menuLogin(Main main) {
		menu(main, R.id.menu_main_login);
		return ShadowDialog.getLatestDialog();
	}

	// The title bar's "more" button, then an item of its popup menu.
	static void menu(Main main, int id) {
		main.findViewById(R.id.btn_more).performClick();
		// The item is found in the latest popup's menu and passed straight to that popup's click
		// listener.
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
				.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FriendMap_Pre", Context.MODE_PRIVATE);
	}

	static void type(Object screen, int id, String s) {
		// screen must be an Activity or a Dialog; anything else throws ClassCastException.
		TextView v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		v.setText(s);
	}

	static String text(Object screen, int id) {
		TextView v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return v.getText().toString();
	}

	/**
	 * Only the latest toast is compared, so a matching toast followed by another one gives false.
	 */
	static boolean toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	static void assertToast(int id) {
		assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Exceptions become "" so call fits in waitFor conditions, which cannot throw checked
	 * exceptions. Any contains test on "" is false, so polling continues.
	 */
	static String call(String cookie, String path) {
		try {
			return TestServer.call(cookie, path);
		} catch (Exception e) {
			return "";
		}
	}

	// Lets the app's web threads answer: runs what they post to the main looper until cond holds.
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// The condition is tested first, so one already met returns at once. Otherwise it is
		// retried up to 500 times with a 10 ms sleep and a looper idle between tries, and the
		// assertion fails after that.
		boolean b = cond.getAsBoolean();
		for (int i = 0; i < 500 && !b; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			b = cond.getAsBoolean();
		}
		assertTrue(b);
	}
}
