package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import java.io.File;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

// Friends' shared photos: Main's sync, badge, layer and bubbles, ShareGally, and SharePhotoWap's pages.
@RunWith(RobolectricTestRunner.class)
public class ShareGallyTest {
	private FMServer m_server;
	private Main m_main;
	private ActivityController<ShareGally> m_gallery;
	private SharePhotoWap m_wap;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** Logged in after the friend shared photos 1..iCount through the app's own uploader: Main's sync has brought them. */
	private void friendShared(int iCount) throws Exception {
		Photos.login(m_server);
		File f = Photos.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"), Photos.jpeg(96, 72));
		for (int i = 1; i <= iCount; i++)
			new FMUploadWebFile(RuntimeEnvironment.getApplication(), "http://www.fmserver.example/friendmap/fmsharephoto.asp", "lat=" + Photos.LAT
					+ "&lng=" + Photos.LNG + "&star=5&sourcephone=" + Photos.FRIEND + "&note=" + URLEncoder.encode("照片" + i, "UTF-8"), f.getPath(), 1, 0).postUploadFile();
		m_main = Photos.main(null);
	}

	/** ShareGally as Main opened it for request 6. */
	private ListView gallery() {
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(6, start.requestCode);
		m_gallery = Robolectric.buildActivity(ShareGally.class, start.intent).setup();
		return m_gallery.get().findViewById(R.id.lst_sharephotogally);
	}

	private static String marks(ListView list) {
		String s = "";
		for (int i = 1; i < list.getChildCount() - 1; i++)
			s += (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == Color.YELLOW ? "*" : "")
					+ (((CheckBox) list.getChildAt(i).findViewById(R.id.chk_sharegally)).isChecked() ? "v" : "-");
		return s;
	}

	/** The web screen an activity opened: its title and the page the server replacement gives for its URL. */
	private String page(Intent start) throws Exception {
		m_wap = Robolectric.buildActivity(SharePhotoWap.class, start).setup().get();
		String sUrl = shadowOf((WebView) m_wap.findViewById(R.id.web_sharephoto)).getLastLoadedUrl();
		assertTrue(sUrl, sUrl.startsWith("http://www.sharephoto.example/friendmap/"));
		return ((TextView) m_wap.findViewById(R.id.btn_web_title)).getText() + " " + TestServer.call(null, sUrl.substring(40));
	}

	@Test
	public void theSyncShowsTheBadgeATapShowsThePhotosAndABubbleTheirThumbnailAndPage() throws Exception {
		friendShared(1);
		ImageButton btn = m_main.findViewById(R.id.btn_photo);
		assertEquals(R.drawable.camera_note, shadowOf(btn.getDrawable()).getCreatedFromResId());
		btn.performClick();
		assertEquals(R.drawable.camera, shadowOf(btn.getDrawable()).getCreatedFromResId());
		assertEquals(1, Photos.layer(m_main));
		View bubble = Photos.bubble(m_main);
		assertEquals(96, ((BitmapDrawable) ((ImageView) bubble).getDrawable()).getBitmap().getWidth());
		assertEquals(Photos.FRIEND + "\n\r照片1", Photos.text((View) bubble.getParent(), R.id.txt_toast_photo_man));
		bubble.performClick();
		assertTrue(page(shadowOf(m_main).getNextStartedActivity()).matches("(?s)分享照片 .*<p>照片1</p>.*"));
	}

	@Test
	public void theMenuListsThemAPullLoadsMoreAndAPictureOpensItsPage() throws Exception {
		friendShared(11);
		Photos.menu(m_main, R.id.menu_main_sharepic, false);
		ListView list = gallery();
		assertEquals(10 + 2, list.getCount());
		View row = list.getChildAt(1);
		assertTrue(Photos.text(row, R.id.txt_sharegally_title, R.id.txt_sharegally_note).matches(Photos.FRIEND + " 20.*-照片1"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		Photos.pull(list);
		assertEquals(11 + 2, list.getCount());
		assertEquals("-*---", marks(list).substring(0, 5));
		row.findViewById(R.id.img_sharegally).performClick();
		assertTrue(page(shadowOf(m_gallery.get()).getNextStartedActivity()).contains("<p>照片1</p>"));
		m_gallery.get().findViewById(R.id.btn_share_webmanage).performClick();
		assertTrue(page(shadowOf(m_gallery.get()).getNextStartedActivity()).contains("网上管理 <html>"));
	}

	@Test
	public void aBubblesLongPressMarksItsPhotoAndDeletingTheSelectionLeavesTheRestAndAnErrorPage() throws Exception {
		friendShared(3);
		m_main.findViewById(R.id.btn_photo).performClick();
		View bubble = Photos.bubble(m_main);
		assertTrue(bubble.performLongClick());
		ListView list = gallery();
		assertEquals("vv*v", marks(list));
		Photos.menu(m_gallery.get(), R.id.sharemenu_convertgally, false);
		list.getChildAt(2).findViewById(R.id.chk_sharegally).performClick();
		list.getChildAt(3).findViewById(R.id.chk_sharegally).performClick();
		Photos.menu(m_gallery.get(), R.id.sharemenu_deletegally, true);
		assertEquals(1 + 2, list.getCount());
		assertTrue(Photos.text(list.getChildAt(1), R.id.txt_sharegally_note).endsWith("-照片1"));
		m_gallery.get().onBackPressed();
		Photos.result(m_main, m_gallery);
		assertEquals(1, Photos.layer(m_main));
		bubble.performClick();
		assertTrue(page(shadowOf(m_main).getNextStartedActivity()).contains("This photo is no longer shared."));
	}

	@Test
	public void mainsMenuOpensMyManagePageAndTheAppsPageWhereBackGoesBackThenClosesAndOtherHostsGoToTheBrowser() throws Exception {
		Photos.login(m_server);
		m_main = Photos.main(null);
		Photos.menu(m_main, R.id.menu_main_web, false);
		assertTrue(page(shadowOf(m_main).getNextStartedActivity()).contains("<h3>My shares " + Photos.ME));
		Photos.menu(m_main, R.id.menu_main_sharesoft, false);
		assertTrue(page(shadowOf(m_main).getNextStartedActivity()).contains("Tell your friends!"));
		WebView web = m_wap.findViewById(R.id.web_sharephoto);
		ShadowWebView engine = shadowOf(web);
		String sLink = "http://www.sharephoto.example/friendmap/wap/showsharephoto.asp";
		assertEquals(false, engine.getWebViewClient().shouldOverrideUrlLoading(web, sLink));
		engine.pushEntryToHistory(engine.getLastLoadedUrl());
		engine.pushEntryToHistory(sLink);
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
		Intent browser = shadowOf(m_wap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.example.org/", browser.getAction() + " " + browser.getDataString());
		m_wap.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, engine.getGoBackInvocations());
		assertEquals(false, m_wap.isFinishing());
		m_wap.findViewById(R.id.btn_web_left).performClick();
		assertTrue(m_wap.isFinishing());
	}
}
