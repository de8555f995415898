package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import com.GarteTia.server.FMServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowTest {
	private final Context m_app = RuntimeEnvironment.getApplication();
	private FMServer m_server;
	private PhotoShow m_viewer;
	private Gallery m_strip;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		m_server.stop();
	}

	/** A tap on the bubble of my photos at Main's fix opens the viewer on the gallery's title photo. */
	private void viewer() {
		Main main = Photos.main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		Photos.bubble(main, Photos.LAT, Photos.LNG).performClick();
		m_viewer = Robolectric.buildActivity(PhotoShow.class, shadowOf(main).getNextStartedActivity()).setup().get();
		m_strip = m_viewer.findViewById(R.id.gallery_photo);
	}

	private void swipe(int iDx) {
		ImageSwitcher photo = m_viewer.findViewById(R.id.img_switchphoto);
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 240 + iDx, 300, 0));
	}

	/** Where the viewer is: photos in its strip, and the one shown. */
	private String at() {
		return m_strip.getCount() + ":" + m_strip.getSelectedItemPosition();
	}

	private void longPress(int iAction) {
		assertTrue(m_viewer.findViewById(R.id.img_switchphoto).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	/** A row of gallery iGally: PHOTOID and ITEMCOUNT, or null. */
	private String gally(int iGally) {
		try (Cursor c = m_app.getContentResolver().query(MapPointDBProvider.DB_GALLY_URI, null, "ID=" + iGally, null, null)) {
			return c.moveToFirst() ? c.getInt(2) + "/" + c.getInt(4) : null;
		}
	}

	@Test
	public void swipesGoThroughThePhotosAndOnIntoTheNeighbouringGallery() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 3, true);
		Photos.gallery(m_app, "2024_01_02", 2, false);
		viewer();
		assertEquals("3:0", at());
		swipe(-300);
		swipe(-300);
		assertEquals("3:2", at());
		swipe(-300);
		assertEquals("2:0", at());
		assertEquals(m_viewer.getString(R.string.load_next_gally), ShadowToast.getTextOfLatestToast());
		swipe(300);
		assertEquals("3:2", at());
		swipe(300);
		assertEquals("3:1", at());
	}

	@Test
	public void theStripSelectsAPhotoThatALongPressMakesTheGallerysTitle() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 3, true);
		viewer();
		m_strip.performItemClick(null, 2, 2);
		assertEquals("3:2", at());
		longPress(0);
		assertEquals("3/3", gally(1));
	}

	@Test
	public void aLongPressStartsANewGalleryFromThisPhotoOn() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 3, true);
		viewer();
		swipe(-300);
		longPress(1);
		assertEquals("1/1", gally(1));
		assertEquals("2/2", gally(2));
		assertEquals("2:0", at());
	}

	@Test
	public void aLongPressDeletesThePhotoWithItsFileAndAnEmptiedGallery() throws Exception {
		Photos.gallery(m_app, "2024_01_01", 1, false);
		Photos.gallery(m_app, "2024_01_02", 2, true);
		viewer();
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_02");
		longPress(3);
		assertEquals(1, dir.list().length);
		assertTrue(gally(2).endsWith("/1"));
		assertEquals("1:0", at());
		longPress(3);
		assertEquals(0, dir.list().length);
		assertEquals(null, gally(2));
		assertEquals("1:0", at());
	}

	@Test
	public void sharingUploadsThePhotoWithItsThumbnailPointAndNote() throws Exception {
		String[] cookies = Photos.login(m_server, SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		Photos.gallery(m_app, "2024_01_01", 1, true);
		viewer();
		longPress(2);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edt_dlgsharephoto)).setText("长城");
		dlg.findViewById(R.id.btn_dlgsharephoto_ok).performClick();
		View progress = m_viewer.findViewById(R.id.progress_photo);
		assertEquals(View.VISIBLE, progress.getVisibility());
		String sOk = m_viewer.getString(R.string.share_photo_ok);
		Photos.waitFor(() -> sOk.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sOk, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, progress.getVisibility());
		String sSync = TestServer.call(cookies[1], "fmsyncsharephoto.asp?phonenumber=" + Photos.FRIEND + "&syncdate=2014-5-1");
		assertTrue(sSync, sSync.matches("(?s)109-FILENAME=friendmap/photo/(\\d+)\\.jpg,LAT=39900000,LNG=116400000,RECOMMANDPHONE=" + Photos.ME + ",RECOMMANDNOTE=长城,.*"));
		String sFile = sSync.substring(13, sSync.indexOf(','));
		byte[] photo = fetch(sFile), thumb = fetch(sFile.replace("photo", "thumb"));
		assertEquals(64, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		try (Cursor c = m_app.getContentResolver().query(MapPointDBProvider.DB_PHOTO_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertTrue(Arrays.equals(c.getBlob(6), thumb));
		}
	}

	private static byte[] fetch(String sFile) throws Exception {
		try (InputStream in = new URL("http://www.fmserver.example/" + sFile).openStream()) {
			return in.readAllBytes();
		}
	}
}
