package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.ListView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.GarteTia.server.FMServer;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.ShotCamera.class, CameraTest.MediaScanner.class})
public class CameraTest {
	/** The phone's camera: Robolectric's shadow, whose shot gives a real 640x480 JPEG. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		static ShotCamera s_focusing;
		@RealObject Camera m_camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			s_focusing = this;
			super.autoFocus(cb);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(Photos.jpeg(640, 480, Color.BLUE), m_camera);
		}
	}

	/** The phone's media scanner, which Android asks about the file handed to the system camera: it names the file by its own Uri. */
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
	private CameraMain camera() {
		m_main = Photos.main();
		m_main.findViewById(R.id.btn_photo).performClick();
		IntentForResult start = shadowOf(m_main).getNextStartedActivityForResult();
		assertEquals(4, start.requestCode);
		return Robolectric.buildActivity(CameraMain.class, start.intent).setup().get();
	}

	private static void tap(SurfaceView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
	}

	private static String today() {
		return DateFormat.format("yyyy_MM_dd", new Date()).toString();
	}

	/** Today's gallery row: ID, PHOTOID, ITEMCOUNT (zeros when there is none). */
	private int[] todaysGally() {
		try (Cursor c = m_main.getContentResolver().query(MapPointDBProvider.DB_GALLY_URI, null, "DATENAME=?", new String[] {today()}, null)) {
			return c.moveToFirst() ? new int[] {c.getInt(0), c.getInt(2), c.getInt(4)} : new int[3];
		}
	}

	/** The file and thumbnail width of photo iPhoto, checked to be in gallery iGally. */
	private String[] photo(int iPhoto, int iGally) {
		try (Cursor c = m_main.getContentResolver().query(MapPointDBProvider.DB_PHOTO_URI, null, "ID=" + iPhoto, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(iGally, c.getInt(1));
			byte[] thumb = c.getBlob(6);
			return new String[] {c.getString(2), "" + BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth()};
		}
	}

	/** Leaves the camera and hands its result to Main: returns how many of my galleries its photo layer shows. */
	private int returnToMain(CameraMain camera) {
		camera.findViewById(R.id.btn_camera_return).performClick();
		assertTrue(camera.isFinishing());
		shadowOf(m_main).receiveResult(new Intent(m_main, CameraMain.class), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		for (Overlay o : ((MapView) m_main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof FMPhotoOverlay)
				return ((FMPhotoOverlay) o).size();
		return 0;
	}

	@Test
	public void tapFocusesThenShootsIntoTodaysGalleryAndMainShowsIt() throws Exception {
		// Three in the afternoon, where a 12-hour clock in the file name would say 03.
		int iUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((15 - iUtc) * 3600000, "PM"));
		CameraMain camera = camera();
		SurfaceView preview = camera.findViewById(R.id.mSurfaceView1);
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 800);
		tap(preview);
		assertTrue(ShotCamera.s_focusing.hasRequestedAutoFocus());
		ShotCamera.s_focusing.invokeAutoFocusCallback(true, ShotCamera.s_focusing.m_camera);
		tap(preview);
		Photos.waitFor(() -> todaysGally()[2] == 1);
		int[] gally = todaysGally();
		assertEquals(1, gally[2]);
		String[] photo = photo(gally[1], gally[0]);
		String sDay = today();
		assertTrue(photo[0], photo[0].matches(".*/FriendMap/DCIM/" + sDay + "/" + sDay.replace("_", "") + "_15\\d{4}\\.jpg"));
		assertTrue(new File(photo[0]).length() > 0);
		assertEquals("106", photo[1]);
		assertNotNull(((ImageView) camera.findViewById(R.id.img_camera)).getDrawable());
		camera.findViewById(R.id.img_camera).performClick();
		assertEquals(gally[0], shadowOf(camera).getNextStartedActivity().getIntExtra("Current Gallery", 0));
		assertEquals(1, returnToMain(camera));
	}

	@Test
	public void systemCameraShotIsStoredTheSameWay() throws Exception {
		CameraMain camera = camera();
		camera.findViewById(R.id.btn_camera_sys).performClick();
		Intent sys = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sys.getAction());
		// The system camera writes its picture where it was asked to.
		try (FileOutputStream out = new FileOutputStream(((Uri) sys.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(Photos.jpeg(480, 640, Color.RED));
		}
		shadowOf(camera).receiveResult(sys, Activity.RESULT_OK, null);
		int[] gally = todaysGally();
		assertEquals(1, gally[2]);
		assertEquals("68", photo(gally[1], gally[0])[1]);
		assertEquals(1, returnToMain(camera));
	}

	@Test
	public void withoutSdCardItSaysSo() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CameraMain camera = camera();
		assertEquals(camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
		int iToasts = ShadowToast.shownToastCount();
		camera.findViewById(R.id.btn_camera_take).performClick();
		assertEquals(iToasts + 1, ShadowToast.shownToastCount());
		assertEquals(camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangeInMyGalleriesFromTheCameraReachesMain() throws Exception {
		CameraMain camera = camera();
		Photos.gallery(camera, "2024_05_01", 1, true);
		camera.findViewById(R.id.img_camera).performClick();
		IntentForResult start = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(gally.class.getName(), start.intent.getComponent().getClassName());
		gally galleries = Robolectric.buildActivity(gally.class, start.intent).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = galleries.findViewById(R.id.list_gally);
		list.getChildAt(1).findViewById(R.id.chk_gallyselected).performClick();
		galleries.onBackPressed();
		shadowOf(camera).receiveResult(start.intent, shadowOf(galleries).getResultCode(), shadowOf(galleries).getResultIntent());
		assertEquals(1, returnToMain(camera));
	}
}
