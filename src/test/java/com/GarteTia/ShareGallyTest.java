package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import com.GarteTia.server.FMServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareGallyTest {
	private final Context m_app = RuntimeEnvironment.getApplication();
	private FMServer m_server;
	private Main m_main;
	private ActivityController<ShareGally> m_screen;
	private ListView m_list;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** Logged in after the friend shared iCount photos: Main's sync has brought them. */
	private void friendShared(int iCount) throws Exception {
		Photos.login(m_server, SetPreference.SETKEY_LAYER_FRIENDPHOTOPOINT);
		for (int i = 1; i <= iCount; i++)
			Photos.friendShares(m_app, "照片" + i, 0xFF203040 + i);
		m_main = Photos.main();
	}

	/** ShareGally as Main opened it, for request 6. */
	private void shareGally() {
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(6, start.requestCode);
		m_screen = Robolectric.buildActivity(ShareGally.class, start.intent).setup();
		m_list = m_screen.get().findViewById(R.id.lst_sharephotogally);
	}

	private CheckBox check(int iPosition) {
		return m_list.getChildAt(iPosition).findViewById(R.id.chk_sharegally);
	}

	private boolean marked(int iPosition) {
		return ((ColorDrawable) m_list.getChildAt(iPosition).getBackground()).getColor() == Color.YELLOW;
	}

	private int stored() {
		try (Cursor c = m_app.getContentResolver().query(MapPointDBProvider.DB_PHOTORECOMMAND_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void theSyncShowsTheBadgeAndATapShowsThePhotosWithThumbnailsFromTheServer() throws Exception {
		friendShared(1);
		ImageButton btn = m_main.findViewById(R.id.btn_photo);
		assertEquals(R.drawable.camera_note, shadowOf(btn.getDrawable()).getCreatedFromResId());
		btn.performClick();
		assertEquals(R.drawable.camera, shadowOf(btn.getDrawable()).getCreatedFromResId());
		assertEquals(1, Photos.layer(m_main));
		ImageView img = (ImageView) Photos.bubble(m_main, Photos.LAT, Photos.LNG);
		assertEquals(96, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		assertEquals(Photos.FRIEND + "\n\r照片1", Photos.text((View) img.getParent(), R.id.txt_toast_photo_man));
	}

	@Test
	public void theMenuListsThemAndAPullLoadsMore() throws Exception {
		friendShared(11);
		Photos.menu(m_main, R.id.menu_main_sharepic);
		shareGally();
		assertEquals(10, m_list.getAdapter().getCount() - 2);
		assertEquals(Photos.FRIEND, Photos.text(m_list.getChildAt(1), R.id.txt_sharegally_title));
		assertTrue(Photos.text(m_list.getChildAt(1), R.id.txt_sharegally_note).endsWith("-照片1"));
		assertNotNull(((ImageView) m_list.getChildAt(1).findViewById(R.id.img_sharegally)).getDrawable());
		m_list.performItemClick(m_list.getChildAt(2), 2, 0);
		Photos.pull(m_list);
		assertEquals(11, m_list.getAdapter().getCount() - 2);
		assertTrue(marked(2));
		assertFalse(marked(1));
	}

	@Test
	public void aBubbleLongPressMarksThatPhotoWithTheSelectionShownOnTheMap() throws Exception {
		friendShared(2);
		m_main.findViewById(R.id.btn_photo).performClick();
		assertTrue(Photos.bubble(m_main, Photos.LAT, Photos.LNG).performLongClick());
		shareGally();
		assertTrue(marked(2));
		assertTrue(check(1).isChecked());
		assertTrue(check(2).isChecked());
		check(1).performClick();
		m_screen.get().findViewById(R.id.btn_sharephotogally_left).performClick();
		Photos.result(m_main, 6, m_screen);
		assertEquals(1, Photos.layer(m_main));
	}

	@Test
	public void deleteRemovesOnlyTheSelection() throws Exception {
		friendShared(3);
		Photos.menu(m_main, R.id.menu_main_sharepic);
		shareGally();
		Photos.menu(m_screen.get(), R.id.sharemenu_selectallgally);
		Photos.menu(m_screen.get(), R.id.sharemenu_convertgally);
		assertFalse(check(2).isChecked());
		check(2).performClick();
		Photos.menu(m_screen.get(), R.id.sharemenu_deletegally);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, stored());
		assertEquals(2, m_list.getAdapter().getCount() - 2);
		assertTrue(Photos.text(m_list.getChildAt(2), R.id.txt_sharegally_note).endsWith("-照片3"));
	}
}
