/*
 * Tests the settings screen. Reflection over SetPreference's SETKEY_ fields checks each
 * preference's type, and the values set there are then read back in Main, its layers dialog and
 * FMService. The default-setting menu must restore every FMSetData field to what a fresh install
 * reads. The menu's web pages are opened in SharePhotoWap, and the URL each loads is fetched from
 * the server replacement that TestServer.start reaches through the HTTP proxy properties.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import com.GarteTia.server.FMServer;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

// Issue 9: the popup menu's settings screen and what it sets, and the menu's web pages.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsTakeEffectWhereTheyAreRead() throws Exception {
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		LoginTest.menu(first, R.id.menu_main_setting);
		ShadowActivity.IntentForResult set = shadowOf(first).getNextStartedActivityForResult();
		// The settings menu starts SetPreference for a result with request code 9.
		assertEquals(9, set.requestCode);
		SetPreference sp = Robolectric.buildActivity(SetPreference.class, set.intent).setup().get();
		// Each public field named SETKEY_ is read statically as a preference key. Keys ending in
		// WEBREQ must be list preferences whose every entry value parses as an int, since parseInt
		// throws otherwise; all other keys must be checkboxes.
		for (Field f : SetPreference.class.getFields())
			if (f.getName().startsWith("SETKEY_")) {
				Object p = sp.findPreference((String) f.get(null));
				if (f.getName().endsWith("WEBREQ"))
					for (CharSequence v : ((ListPreference) p).getEntryValues())
						Integer.parseInt(v.toString());
				else
					assertTrue(f.getName(), p instanceof CheckBoxPreference);
			}
		((CheckBoxPreference) sp.findPreference(SetPreference.SETKEY_LAYER_PEOPLEPOINT)).setChecked(false);
		((CheckBoxPreference) sp.findPreference(SetPreference.SETKEY_COMPASS_LEVEL)).setChecked(true);
		((ListPreference) sp.findPreference(SetPreference.SETKEY_POSITION_WEBREQ)).setValue("30");
		((ListPreference) sp.findPreference(SetPreference.SETKEY_EVENT_WEBREQ)).setValue("10");

		// A new Main reads the values just saved: the position interval set to "30" must arrive as
		// the int 30.
		Main main = LoginTest.resumedMain();
		assertEquals(30, (int) ReflectionHelpers.getField(main, "m_iPositionReq"));
		Dialog layers = layers(main);
		// The people-point layer was unchecked above, and checkBox5 must show that.
		assertFalse(((CheckBox) layers.findViewById(R.id.checkBox5)).isChecked());
		((CheckBox) layers.findViewById(R.id.checkBox1)).setChecked(true);
		layers.findViewById(R.id.btn_dlgoverlayok).performClick();
		// Idling the looper runs what the OK button posted, so flag 4 on the gauge is checked only
		// after the dialog's choice, with compass level on, has taken effect.
		ShadowLooper.idleMainLooper();
		assertTrue(main.m_cDirectGauge.isFlag(4));
		// The service needs a MyNumber extra; the event interval set to "10" must arrive as 10.
		FMService service = Robolectric.buildService(FMService.class, new Intent().putExtra("MyNumber", "13800000001"))
				.create().startCommand(0, 1).get();
		assertEquals(10, (int) ReflectionHelpers.getField(service, "m_iEventReq"));
		service.onDestroy();
		// The test ends only once no thread named webreq_timer is left after onDestroy, so the
		// timer cannot run into the next test.
		LoginTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("webreq_timer")));
	}

	@Test
	public void defaultSettingWritesBackWhatAFreshInstallReads() throws Exception {
		Main main = LoginTest.resumedMain();
		assertTrue(((CheckBox) layers(main).findViewById(R.id.checkBox5)).isChecked());
		// A snapshot of the settings before any preference is written, as a fresh install reads
		// them.
		SetPreference.FMSetData fresh = SetPreference.getSettingData(main);
		// Three values are moved away from the defaults. The default-setting menu item must then
		// put every declared FMSetData field back, and a field that differs fails with its name.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(SetPreference.SETKEY_LAYER_PEOPLEPOINT, false)
				.putBoolean(SetPreference.SETKEY_LAYER_ROUTE, true).putString(SetPreference.SETKEY_POSITION_WEBREQ, "60").commit();
		shadowOf(Robolectric.buildActivity(SetPreference.class).setup().get()).clickMenuItem(R.id.menu_defaultsetting);
		SetPreference.FMSetData back = SetPreference.getSettingData(main);
		for (Field f : SetPreference.FMSetData.class.getDeclaredFields())
			assertEquals(f.getName(), f.get(fresh), f.get(back));
	}

	@Test
	public void menuWebPagesComeFromTheServer() throws Exception {
		FMServer server = TestServer.start();
		TestServer.phone(server, "13800000001", "pw", "me");
		// Saving number and password makes Main log in by itself, and the login-ok toast marks
		// that it has.
		LoginTest.prefs().edit().putString("My Number", "13800000001").putString("My Password", "pw").commit();
		Main main = LoginTest.resumedMain();
		LoginTest.waitFor(() -> LoginTest.toast(R.string.loginokpassword));
		LoginTest.menu(main, R.id.menu_main_web);
		// The web page served for this number names its shares.
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("My shares 13800000001"));
		LoginTest.menu(main, R.id.menu_main_sharesoft);
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("FriendMap"));
		server.stop();
	}

	// Opens SharePhotoWap as Main asked and fetches, through the proxy, the page its web view loads.
	static String page(Intent intent) throws Exception {
		SharePhotoWap wap = Robolectric.buildActivity(SharePhotoWap.class, intent).setup().get();
		String url = shadowOf((WebView) wap.findViewById(R.id.web_sharephoto)).getLastLoadedUrl();
		// URL.openStream honours the http.proxyHost set by TestServer.start, so the server
		// replacement answers for any host.
		return new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
	}

	static Dialog layers(Main main) {
		// Clicking the title button opens the layers dialog, which is then the latest dialog.
		main.findViewById(R.id.btn_title).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
