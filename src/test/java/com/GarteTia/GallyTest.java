package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.GarteTia.server.FMServer;
import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GallyTest {
	private final Context m_app = RuntimeEnvironment.getApplication();
	private FMServer m_server;
	private Main m_main;
	private ActivityController<gally> m_screen;
	private ListView m_list;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** A long press on the bubble of my photos at Main's fix opens my galleries for request 7. */
	private gally galleries() {
		m_main = Photos.main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		assertTrue(Photos.bubble(m_main, Photos.LAT, Photos.LNG).performLongClick());
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(7, start.requestCode);
		m_screen = Robolectric.buildActivity(gally.class, start.intent).setup();
		m_list = m_screen.get().findViewById(R.id.list_gally);
		return m_screen.get();
	}

	private String description(int iGally) {
		try (Cursor c = m_app.getContentResolver().query(MapPointDBProvider.DB_GALLY_URI, null, "ID=" + iGally, null, null)) {
			return c.moveToFirst() ? c.getString(3) + "/" + c.getInt(7) : null;
		}
	}

	private void rename(String sTitle, String sName) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(sTitle, shadowOf(dlg).getTitle());
		((EditText) dlg.findViewById(R.id.edt_renamegally)).setText(sName);
		dlg.findViewById(R.id.btn_okrename).performClick();
		m_list.requestLayout();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newestFirstWithThumbnailDateNoteAndCountAndAPullLoadsTheNextPage() throws Exception {
		for (int d = 1; d <= 11; d++)
			Photos.gallery(m_app, String.format("2024_01_%02d", d), d == 11 ? 2 : 1, d == 11);
		galleries();
		assertEquals(10, m_list.getAdapter().getCount() - 2);
		assertEquals("2024_01_11", Photos.text(m_list.getChildAt(1), R.id.txt_gallyitem_date));
		assertEquals("相册2024_01_11", Photos.text(m_list.getChildAt(1), R.id.txt_gallyitem_desc));
		assertEquals("2", Photos.text(m_list.getChildAt(1), R.id.txt_gallyitem_count));
		assertNotNull(((ImageView) m_list.getChildAt(1).findViewById(R.id.img_gallery)).getDrawable());
		assertEquals("2024_01_10", Photos.text(m_list.getChildAt(2), R.id.txt_gallyitem_date));
		Photos.pull(m_list);
		assertEquals(11, m_list.getAdapter().getCount() - 2);
		assertEquals("2024_01_01", Photos.text(m_list.getAdapter().getView(11, null, m_list), R.id.txt_gallyitem_date));
		m_list.performItemClick(m_list.getChildAt(2), 2, 0);
		Intent viewer = shadowOf(m_screen.get()).getNextStartedActivity();
		assertEquals(PhotoShow.class.getName(), viewer.getComponent().getClassName());
		assertEquals(10, viewer.getIntExtra("Current Gallery", 0));
		assertEquals(10, viewer.getIntExtra("Current Photo", 0));
	}

	@Test
	public void aLongPressRenamesThatGallery() throws Exception {
		for (int d = 1; d <= 3; d++)
			Photos.gallery(m_app, "2024_01_0" + d, 1, d == 3);
		galleries();
		m_list.getOnItemLongClickListener().onItemLongClick(m_list, m_list.getChildAt(2), 2, 0);
		rename("2024_01_02", "春游");
		assertEquals("春游/0", description(2));
		assertEquals("春游", Photos.text(m_list.getChildAt(2), R.id.txt_gallyitem_desc));
		assertEquals("相册2024_01_01", Photos.text(m_list.getChildAt(3), R.id.txt_gallyitem_desc));
	}

	@Test
	public void renameFromTheMenuNamesTheGalleryItWasOpenedFor() throws Exception {
		for (int d = 1; d <= 3; d++)
			Photos.gallery(m_app, "2024_01_0" + d, 1, d == 2);
		galleries();
		Photos.menu(m_screen.get(), R.id.menu_renamegally);
		rename("2024_01_02", "春游");
		assertEquals("春游/1", description(2));
		assertEquals("春游", Photos.text(m_list.getChildAt(2), R.id.txt_gallyitem_desc));
	}

	@Test
	public void deleteFromTheMenuRemovesTheGalleryWithItsFilesAndFromMainsMap() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 1, true);
		Photos.gallery(m_app, "2024_01_02", 2, true);
		galleries();
		assertEquals(2, Photos.layer(m_main));
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_02");
		assertEquals(2, dir.list().length);
		Photos.menu(m_screen.get(), R.id.menu_deletegally);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, dir.list().length);
		assertEquals(null, description(2));
		assertEquals(1, m_list.getAdapter().getCount() - 2);
		m_screen.get().findViewById(R.id.img_gally_left).performClick();
		Photos.result(m_main, 7, m_screen);
		assertEquals(1, Photos.layer(m_main));
	}

	@Test
	public void selectAllCancelAndInvertAreKeptOnLeavingAndShownOnMain() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 1, true);
		Photos.gallery(m_app, "2024_01_02", 1, false);
		galleries();
		Photos.menu(m_screen.get(), R.id.menu_convertgally);
		assertTrue(((CheckBox) m_list.getChildAt(1).findViewById(R.id.chk_gallyselected)).isChecked());
		assertFalse(((CheckBox) m_list.getChildAt(2).findViewById(R.id.chk_gallyselected)).isChecked());
		Photos.menu(m_screen.get(), R.id.menu_selectallgally);
		assertTrue(((CheckBox) m_list.getChildAt(2).findViewById(R.id.chk_gallyselected)).isChecked());
		Photos.menu(m_screen.get(), R.id.menu_cancelallgally);
		assertFalse(((CheckBox) m_list.getChildAt(1).findViewById(R.id.chk_gallyselected)).isChecked());
		Photos.menu(m_screen.get(), R.id.menu_convertgally);
		m_screen.get().onBackPressed();
		Photos.result(m_main, 7, m_screen);
		assertEquals("相册2024_01_01/1", description(1));
		assertEquals("相册2024_01_02/1", description(2));
		assertEquals(2, Photos.layer(m_main));
	}
}
