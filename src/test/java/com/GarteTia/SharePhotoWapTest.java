package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SharePhotoWapTest {
	private FMServer m_server;
	private SharePhotoWap m_wap;
	private WebView m_web;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** The web screen an activity opened, and the page its WebView asked the server replacement for. */
	private String page(Intent start) throws Exception {
		m_wap = Robolectric.buildActivity(SharePhotoWap.class, start).setup().get();
		m_web = m_wap.findViewById(R.id.web_sharephoto);
		String sUrl = shadowOf(m_web).getLastLoadedUrl();
		assertEquals("www.sharephoto.example", Uri.parse(sUrl).getHost());
		return TestServer.call(null, sUrl.substring(sUrl.indexOf("/friendmap/") + 11));
	}

	private String title() {
		return ((TextView) m_wap.findViewById(R.id.btn_web_title)).getText().toString();
	}

	@Test
	public void mainsMenuOpensMyManagePageAndTheShareTheAppPage() throws Exception {
		Photos.login(m_server, SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		Main main = Photos.main();
		Photos.menu(main, R.id.menu_main_web);
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("My shares " + Photos.ME));
		assertEquals(m_wap.getString(R.string.web_manage), title());
		Photos.menu(main, R.id.menu_main_sharesoft);
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("Tell your friends!"));
		assertEquals(m_wap.getString(R.string.sharesoft), title());
	}

	/** The friend's photo of Main's sync, shown on the map by the photo button: its bubble's picture. */
	private View friendsBubble(Main main) {
		main.findViewById(R.id.btn_photo).performClick();
		return Photos.bubble(main, Photos.LAT, Photos.LNG);
	}

	/** ShareGally from a long press on the bubble. */
	private ActivityController<ShareGally> shareGally(Main main, View bubble) {
		assertTrue(bubble.performLongClick());
		return Robolectric.buildActivity(ShareGally.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
	}

	@Test
	public void aFriendsPhotoOpensItsPageFromItsBubbleAndFromShareGallyWhichAlsoOpensMyManagePage() throws Exception {
		Photos.login(m_server, SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		Photos.friendShares(RuntimeEnvironment.getApplication(), "长城", Color.GREEN);
		Main main = Photos.main();
		View bubble = friendsBubble(main);
		bubble.performClick();
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("<p>长城</p>"));
		assertEquals(m_wap.getString(R.string.sharepic_manage), title());
		ShareGally gallery = shareGally(main, bubble).get();
		ListView list = gallery.findViewById(R.id.lst_sharephotogally);
		list.getChildAt(1).findViewById(R.id.img_sharegally).performClick();
		assertTrue(page(shadowOf(gallery).getNextStartedActivity()).contains("<p>长城</p>"));
		gallery.findViewById(R.id.btn_share_webmanage).performClick();
		assertTrue(page(shadowOf(gallery).getNextStartedActivity()).contains("My shares " + Photos.ME));
		assertEquals(m_wap.getString(R.string.web_manage), title());
	}

	@Test
	public void aPhotoDeletedSinceItsBubbleOpenedShowsTheErrorPage() throws Exception {
		Photos.login(m_server, SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		Photos.friendShares(RuntimeEnvironment.getApplication(), "长城", Color.GREEN);
		Main main = Photos.main();
		View bubble = friendsBubble(main);
		ActivityController<ShareGally> gallery = shareGally(main, bubble);
		Photos.menu(gallery.get(), R.id.sharemenu_deletegally);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		gallery.get().onBackPressed();
		Photos.result(main, 6, gallery);
		bubble.performClick();
		assertTrue(page(shadowOf(main).getNextStartedActivity()).contains("This photo is no longer shared."));
		assertEquals(m_wap.getString(R.string.sharepic_manage), title());
	}

	@Test
	public void backGoesBackInThePagesThenClosesAndOtherHostsGoToTheBrowser() throws Exception {
		Main main = Photos.main();
		Photos.menu(main, R.id.menu_main_sharesoft);
		page(shadowOf(main).getNextStartedActivity());
		ShadowWebView web = shadowOf(m_web);
		String sLink = "http://www.sharephoto.example/friendmap/wap/manage.asp?mynumber=1";
		assertEquals(false, web.getWebViewClient().shouldOverrideUrlLoading(m_web, sLink));
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory(sLink);
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(m_web, "http://www.example.org/a.html"));
		Intent browser = shadowOf(m_wap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/a.html", browser.getDataString());
		m_wap.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(false, m_wap.isFinishing());
		m_wap.findViewById(R.id.btn_web_left).performClick();
		assertTrue(m_wap.isFinishing());
	}
}
