package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import com.GarteTia.server.FMServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

// My photos: the camera (CameraMain), my galleries (gally), the viewer (PhotoShow) and sharing.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyPhotosTest.PhoneCamera.class, MyPhotosTest.MediaScanner.class})
public class MyPhotosTest {
	/** The phone's camera: Robolectric's, with a real 640x480 JPEG for a shot. */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		static PhoneCamera s_focusing;
		@RealObject Camera m_camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			s_focusing = this;
			super.autoFocus(cb);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(Photos.jpeg(640, 480), m_camera);
		}
	}

	/** The phone's media scanner, asked by Android about the file handed to the system camera. */
	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	private final TimeZone m_zone = TimeZone.getDefault();
	private FMServer m_server;
	private Main m_main;
	private CameraMain m_camera;
	private ActivityController<gally> m_galleries;
	private PhotoShow m_viewer;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		TimeZone.setDefault(m_zone);
		m_server.stop();
	}

	/** btn_photo on Main opens the camera for request 4. */
	private void camera() {
		(m_main = Photos.main(null)).findViewById(R.id.btn_photo).performClick();
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(4, start.requestCode);
		m_camera = Robolectric.buildActivity(CameraMain.class, start.intent).setup().get();
	}

	/** Today's gallery: ID/PHOTOID/ITEMCOUNT. */
	private String today() {
		return Photos.row(MapPointDBProvider.DB_GALLY_URI, "DATENAME='" + DateFormat.format("yyyy_MM_dd", new Date()) + "'", 0, 2, 4);
	}

	/** Back to Main: how many of my galleries its map then shows. */
	private int returnToMain(Intent result) {
		if (result != null)
			shadowOf(m_camera).receiveResult(result, shadowOf(m_galleries.pause().get()).getResultCode(), shadowOf(m_galleries.get()).getResultIntent());
		m_camera.findViewById(R.id.btn_camera_return).performClick();
		shadowOf(m_main).receiveResult(m_camera.getIntent(), shadowOf(m_camera).getResultCode(), shadowOf(m_camera).getResultIntent());
		return Photos.layer(m_main);
	}

	/** A long press on the bubble of my photos opens my galleries for request 7. */
	private ListView galleries() {
		assertTrue(Photos.bubble(m_main = Photos.main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT)).performLongClick());
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(7, start.requestCode);
		return (m_galleries = Robolectric.buildActivity(gally.class, start.intent).setup()).get().findViewById(R.id.list_gally);
	}

	/** Gallery iId: PHOTOID/DESCRIPTION/ITEMCOUNT/SELECTED. */
	private static String gally(int iId) {
		return Photos.row(MapPointDBProvider.DB_GALLY_URI, "ID=" + iId, 2, 3, 4, 7);
	}

	private static void rename(String sTitle, String sName) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(sTitle, shadowOf(dlg).getTitle());
		((EditText) dlg.findViewById(R.id.edt_renamegally)).setText(sName);
		dlg.findViewById(R.id.btn_okrename).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A tap on the bubble opens the viewer on the gallery's title photo. */
	private void viewer() {
		Photos.bubble(m_main = Photos.main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT)).performClick();
		m_viewer = Robolectric.buildActivity(PhotoShow.class, shadowOf(m_main).getNextStartedActivity()).setup().get();
	}

	/** The viewer's strip: its photos, and the one shown. */
	private String at() {
		Gallery strip = m_viewer.findViewById(R.id.gallery_photo);
		return strip.getCount() + ":" + strip.getSelectedItemPosition();
	}

	private void swipe(int iDx) {
		View photo = m_viewer.findViewById(R.id.img_switchphoto);
		Photos.touch(photo, MotionEvent.ACTION_DOWN, 240, 300);
		Photos.touch(photo, MotionEvent.ACTION_UP, 240 + iDx, 300);
	}

	private void longPress(int iAction) {
		assertTrue(m_viewer.findViewById(R.id.img_switchphoto).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	@Test
	public void aTapFocusesTheNextShootsTheSystemCameraTooAllInTodaysGalleryShownOnMain() throws Exception {
		// Three in the afternoon, which a 12-hour clock would name 03.
		int iUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((15 - iUtc) * 3600000, "PM"));
		camera();
		View preview = m_camera.findViewById(R.id.mSurfaceView1);
		shadowOf((SurfaceView) preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
		Photos.touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
		PhoneCamera.s_focusing.invokeAutoFocusCallback(true, PhoneCamera.s_focusing.m_camera);
		Photos.touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
		Photos.waitFor(() -> today() != null && today().endsWith("/1"));
		String[] gally = today().split("/");
		String sDay = DateFormat.format("yyyy_MM_dd", new Date()).toString();
		String sPhoto = Photos.row(MapPointDBProvider.DB_PHOTO_URI, "ID=" + gally[1] + " and GALLYID=" + gally[0] + " and THUMB not null", 2);
		assertTrue(sPhoto, sPhoto.matches(".*/FriendMap/DCIM/" + sDay + "/" + sDay.replace("_", "") + "_15\\d{4}\\.jpg"));
		assertTrue(new File(sPhoto).length() > 0);
		m_camera.findViewById(R.id.btn_camera_sys).performClick();
		Intent sys = shadowOf(m_camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sys.getAction());
		Photos.write(new File(((Uri) sys.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Photos.jpeg(480, 640));
		shadowOf(m_camera).receiveResult(sys, Activity.RESULT_OK, null);
		assertEquals(gally[0] + "/" + gally[1] + "/2", today());
		assertEquals(gally[0], Photos.row(MapPointDBProvider.DB_PHOTO_URI, "FILENAME like '%_15____.jpg' and ID>" + gally[1], 1));
		assertEquals(1, returnToMain(null));
	}

	@Test
	public void withoutAnSdCardTheCameraSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		camera();
		assertEquals(m_camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		m_camera.findViewById(R.id.btn_camera_take).performClick();
		assertEquals(m_camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangeInMyGalleriesOpenedFromTheCameraReachesMain() throws Exception {
		Photos.gallery("2024_05_01", 1, false);
		camera();
		m_camera.findViewById(R.id.img_camera).performClick();
		IntentForResult start = shadowOf(m_camera).getNextStartedActivityForResult();
		m_galleries = Robolectric.buildActivity(gally.class, start.intent).setup();
		((ListView) m_galleries.get().findViewById(R.id.list_gally)).getChildAt(1).findViewById(R.id.chk_gallyselected).performClick();
		m_galleries.get().onBackPressed();
		assertEquals(1, returnToMain(start.intent));
	}

	@Test
	public void myGalleriesNewestFirstAPullForMoreAndARowOpensTheViewer() throws Exception {
		for (int d = 11; d <= 21; d++)
			Photos.gallery("2024_01_" + d, d == 21 ? 2 : 1, d == 21);
		ListView list = galleries();
		assertEquals("2024_01_21 相册2024_01_21 2", Photos.text(list.getChildAt(1), R.id.txt_gallyitem_date, R.id.txt_gallyitem_desc, R.id.txt_gallyitem_count));
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.img_gallery)).getDrawable() != null);
		assertEquals("2024_01_20", Photos.text(list.getChildAt(2), R.id.txt_gallyitem_date));
		Photos.pull(list);
		assertEquals(11 + 2, list.getCount());
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent viewer = shadowOf(m_galleries.get()).getNextStartedActivity();
		assertEquals("10 10", viewer.getIntExtra("Current Gallery", 0) + " " + viewer.getIntExtra("Current Photo", 0));
	}

	@Test
	public void theMenuRenamesTheGalleryTheyWereOpenedFor() throws Exception {
		for (int d = 1; d <= 3; d++)
			Photos.gallery("2024_01_0" + d, 1, d == 2);
		galleries();
		Photos.menu(m_galleries.get(), R.id.menu_renamegally, false);
		rename("2024_01_02", "春游");
		assertEquals("2/春游/1/1", gally(2));
	}

	@Test
	public void aLongPressRenamesTheGalleryHeld() throws Exception {
		for (int d = 1; d <= 3; d++)
			Photos.gallery("2024_01_0" + d, 1, d == 3);
		ListView list = galleries();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
		rename("2024_01_01", "秋游");
		assertEquals("1/秋游/1/0", gally(1));
		assertEquals("秋游", Photos.text(list.getChildAt(3), R.id.txt_gallyitem_desc));
	}

	@Test
	public void deleteTakesTheGalleryWithItsFilesAndTheMenusSelectionReachesMain() throws Exception {
		Photos.gallery("2024_01_01", 1, false);
		Photos.gallery("2024_01_02", 1, false);
		Photos.gallery("2024_01_03", 2, true);
		ListView list = galleries();
		Photos.menu(m_galleries.get(), R.id.menu_deletegally, true);
		assertEquals(null, gally(3));
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_03").list().length);
		Photos.menu(m_galleries.get(), R.id.menu_selectallgally, false);
		Photos.menu(m_galleries.get(), R.id.menu_cancelallgally, false);
		Photos.menu(m_galleries.get(), R.id.menu_convertgally, false);
		list.getChildAt(1).findViewById(R.id.chk_gallyselected).performClick();
		m_galleries.get().onBackPressed();
		Photos.result(m_main, m_galleries);
		assertEquals("1/相册2024_01_01/1/1 2/相册2024_01_02/1/0", gally(1) + " " + gally(2));
		assertEquals(1, Photos.layer(m_main));
	}

	@Test
	public void swipesGoThroughThePhotosIntoTheNextGalleriesAndTheStripSelectsOne() throws Exception {
		Photos.gallery("2024_01_01", 3, true);
		Photos.gallery("2024_01_02", 2, false);
		viewer();
		swipe(-300);
		swipe(-300);
		assertEquals("3:2", at());
		swipe(-300);
		assertEquals("2:0", at());
		assertEquals(m_viewer.getString(R.string.load_next_gally), ShadowToast.getTextOfLatestToast());
		swipe(300);
		assertEquals("3:2", at());
		((Gallery) m_viewer.findViewById(R.id.gallery_photo)).performItemClick(null, 1, 1);
		assertEquals("3:1", at());
	}

	@Test
	public void aLongPressMakesThePhotoTheTitleStartsANewGalleryWithItOrDeletesIt() throws Exception {
		Photos.gallery("2024_01_01", 3, true);
		viewer();
		swipe(-300);
		longPress(0);
		assertEquals("2/相册2024_01_01/3/1", gally(1));
		longPress(1);
		assertEquals("2:0", at());
		assertEquals("2/自动相册/2/1", gally(2));
		longPress(3);
		assertEquals("1:0", at());
		assertEquals(null, Photos.row(MapPointDBProvider.DB_PHOTO_URI, "ID=2", 0));
		assertEquals(false, new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_01/1.jpg").exists());
	}

	@Test
	public void sharingUploadsThePhotoWithItsThumbnailPointAndNote() throws Exception {
		String sFriend = Photos.login(m_server);
		Photos.gallery("2024_01_01", 1, true);
		viewer();
		longPress(2);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edt_dlgsharephoto)).setText("长城");
		dlg.findViewById(R.id.btn_dlgsharephoto_ok).performClick();
		View progress = m_viewer.findViewById(R.id.progress_photo);
		assertEquals(View.VISIBLE, progress.getVisibility());
		String sOk = m_viewer.getString(R.string.share_photo_ok);
		Photos.waitFor(() -> sOk.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sOk + View.GONE, ShadowToast.getTextOfLatestToast() + progress.getVisibility());
		String sSync = TestServer.call(sFriend, "fmsyncsharephoto.asp?phonenumber=" + Photos.FRIEND + "&syncdate=2014-5-1");
		assertTrue(sSync, sSync.startsWith("109-FILENAME=friendmap/photo/1.jpg,LAT=39900000,LNG=116400000,RECOMMANDPHONE=" + Photos.ME + ",RECOMMANDNOTE=长城,"));
		try (InputStream in = new URL("http://www.fmserver.example/friendmap/thumb/1.jpg").openStream()) {
			assertEquals(16, BitmapFactory.decodeStream(in).getWidth());
		}
	}
}
