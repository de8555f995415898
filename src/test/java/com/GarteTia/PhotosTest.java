/*
 * Checks Main's photo features under Robolectric against a local test server: the in-app and
 * system cameras, my galleries, the photo viewer, photo sharing, friends' shared photos and the
 * web screens. Two shadows stand in for the device's camera and media scanner. Fixtures write
 * galleries straight into the provider and external storage, log ME in on the server, and start
 * Main with a fix at LAT/LNG. open() builds whichever screen an activity started, and result()
 * hands that screen's result back. Each test gets a fresh server from start(); stop() shuts it
 * down and restores the default time zone.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// Photos: the camera, my galleries, the viewer, sharing, friends' photos and the web pages, from Main.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotosTest.PhoneCamera.class, PhotosTest.MediaScanner.class})
public class PhotosTest {
	// Microdegrees, as GeoPoint and the provider store them: 39900000 is 39.9°.
	static final int LAT = 39900000, LNG = 116400000;
	static final String ME = "13800000001", FRIEND = "13900000002", SITE = "http://www.sharephoto.example/friendmap/";

	/**
	 * The phone's camera: Robolectric's, focusing at once and shooting a real 640x480 JPEG. As a device's, it
	 * focuses only while previewing, hands out copies of its parameters and refuses a whole set with a preview
	 * size it lacks.
	 */
	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera {
		/**
		 * The Camera this shadow stands behind, passed to callbacks and to the copied parameters.
		 */
		@RealObject Camera m_camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback cb) {
			// Asking for focus while the preview is stopped throws, so a test fails if the screen
			// focuses at the wrong moment; otherwise success is reported at once, on the caller's
			// thread.
			if (!isPreviewing())
				throw new RuntimeException("autoFocus failed");
			cb.onAutoFocus(true, m_camera);
		}

		@Implementation
		protected Camera.Parameters getParameters() {
			// Builds a detached Parameters through its private constructor and fills it from the
			// flattened string, so a caller's edits reach the camera only through setParameters().
			Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, m_camera));
			p.unflatten(super.getParameters().flatten());
			return p;
		}

		@Implementation
		protected void setParameters(Camera.Parameters p) {
			// A set whose preview size is not among the supported ones is refused whole, with none
			// of it applied.
			if (!p.getSupportedPreviewSizes().contains(p.getPreviewSize()))
				throw new RuntimeException("setParameters failed");
			// An accepted set is unflattened into the shadow's own parameters, which later
			// getParameters() calls copy from.
			super.getParameters().unflatten(p.flatten());
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback is called, and at once; shutter and raw are ignored.
			jpeg.onPictureTaken(jpeg(640, 480), m_camera);
		}
	}

	/** The phone's media scanner, which Android asks about the file for the system camera. */
	@Implements(MediaStore.class)
	public static class MediaScanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns a file Uri for the file without scanning anything.
			return Uri.fromFile(file);
		}
	}

	// Read when JUnit builds the test object, before any test changes the zone, and restored in
	// stop().
	private final TimeZone m_zone = TimeZone.getDefault();
	private FMServer m_server;
	private Main m_main;
	private ActivityController<? extends Activity> m_screen;

	@Before
	public void start() throws Exception {
		m_server = TestServer.start();
	}

	@After
	public void stop() {
		TimeZone.setDefault(m_zone);
		m_server.stop();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static byte[] jpeg(int iW, int iH) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap compressed at quality 90: a real JPEG that BitmapFactory decodes with the
		// given size.
		Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static String write(File f, byte[] data) throws Exception {
		// Missing folders are created first; the path is returned for use as a FILENAME value.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f.getPath();
	}

	/** A gallery of day sDay with iCount photos, as the camera stores them; on the map if bOnMap. */
	static void gallery(String sDay, int iCount, boolean bOnMap) throws Exception {
		ContentResolver cr = app().getContentResolver();
		ContentValues g = new ContentValues(), p = new ContentValues();
		g.put("DATENAME", sDay);
		g.put("DESCRIPTION", "相册" + sDay);
		g.put("ITEMCOUNT", iCount);
		g.put("SELECTED", bOnMap ? 1 : 0);
		// Gallery and photo rows share the one position at LAT/LNG.
		for (ContentValues v : new ContentValues[] {g, p}) {
			v.put("LAT", LAT);
			v.put("LNG", LNG);
		}
		Uri gally = cr.insert(MapPointDBProvider.DB_GALLY_URI, g);
		// Each photo points at the new gallery through the id at the end of its insert Uri.
		p.put("GALLYID", gally.getLastPathSegment());
		for (int i = 0; i < iCount; i++) {
			p.put("FILENAME", write(new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/" + sDay + "/" + i + ".jpg"), jpeg(64, 48)));
			p.put("DATETIME", 1000 * i);
			p.put("THUMB", jpeg(16, 12));
			// PHOTOID is collected for every photo but written to the gallery only after the
			// first, so the gallery's PHOTOID names its first photo.
			g.put("PHOTOID", cr.insert(MapPointDBProvider.DB_PHOTO_URI, p).getLastPathSegment());
			if (i == 0)
				cr.update(gally, g, "ID=" + gally.getLastPathSegment(), null);
		}
	}

	static String row(Uri table, String sWhere, int... iCols) {
		// With no projection the cursor has every column, so iCols are positions in the table's
		// own column order.
		try (Cursor c = app().getContentResolver().query(table, null, sWhere, null, null)) {
			String s = null;
			// Only the first row is read. With no match, moveToFirst() is false at once, the loop
			// never runs and null comes back. For example, gally(10) joins columns 2, 3, 4 and 7
			// into "10/春游/1/1".
			for (int i = 0; c.moveToFirst() && i < iCols.length; i++)
				s = (i == 0 ? "" : s + "/") + c.getString(iCols[i]);
			return s;
		}
	}

	/** Gallery iId: PHOTOID/DESCRIPTION/ITEMCOUNT/SELECTED. */
	static String gally(int iId) {
		return row(MapPointDBProvider.DB_GALLY_URI, "ID=" + iId, 2, 3, 4, 7);
	}

	/** ME and FRIEND, friends on the server; ME's login stored for Main. Returns FRIEND's cookie. */
	String login() throws Exception {
		// The strings these calls return serve as the cookies of later server calls.
		String sMe = TestServer.phone(m_server, ME, "123456", "me"), sFriend = TestServer.phone(m_server, FRIEND, "654321", "wang");
		TestServer.call(sMe, "fmaddnewfriend.asp?mynumber=" + ME + "&number=" + FRIEND);
		TestServer.call(sFriend, "fmacceptfriend.asp?mynumber=" + FRIEND + "&acceptnumber=" + ME + "&isaccept=1");
		// main() waits for the login-ok toast only when these details are stored.
		app().getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).edit()
				.putString("My Number", ME).putString("My Password", "123456").commit();
		return sFriend;
	}

	/** Main logged in after FRIEND's phone shared photos 1..iCount with the app's uploader. */
	void friendShared(int iCount) throws Exception {
		login();
		String sFile = write(new File(app().getCacheDir(), "a.jpg"), jpeg(96, 72));
		// Each upload is a share by FRIEND through the app's own uploader, all from the one cached
		// file, with notes p1, p2 and so on up to iCount.
		for (int i = 1; i <= iCount; i++)
			new FMUploadWebFile(app(), "http://www.fmserver.example/friendmap/fmsharephoto.asp", "lat=" + LAT
					+ "&lng=" + LNG + "&star=5&sourcephone=" + FRIEND + "&note=p" + i, sFile, 1, 0).postUploadFile();
		// All the shares are on the server before Main starts.
		main(null);
		// The sync, and the thumbnails it fetches, come in the background.
		waitFor(() -> row(MapPointDBProvider.DB_PHOTORECOMMAND_URI, "1=1", 0) != null
				&& row(MapPointDBProvider.DB_PHOTORECOMMAND_URI, "THUMB is null", 0) == null);
	}

	/** Main after its first screens, with a fix at LAT/LNG, logged in if it can, sLayer (if any) on. */
	Main main(String sLayer) {
		if (sLayer != null)
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(sLayer, true).commit();
		Location fix = new Location("network");
		fix.setLatitude(LAT / 1e6);
		fix.setLongitude(LNG / 1e6);
		// A network-provider fix at LAT/LNG in degrees: 39900000 / 1e6 is 39.9.
		shadowOf((LocationManager) app().getSystemService("location")).simulateLocation(fix);
		m_main = Robolectric.buildActivity(Main.class).setup().pause().resume().get();
		ShadowLooper.idleMainLooper();
		String sLogin = m_main.getString(R.string.loginokpassword);
		// The toast is awaited only when login() stored a number; without one, waitFor would spend
		// its full ten seconds for nothing.
		if (m_main.getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).contains("My Number"))
			waitFor(() -> sLogin.equals(ShadowToast.getTextOfLatestToast()));
		// Drains the started-screen queue together with its for-result records, so open() then
		// sees the next screen the test causes and its request code.
		while (shadowOf(m_main).getNextStartedActivity() != null)
			shadowOf(m_main).getNextStartedActivityForResult();
		return m_main;
	}

	/** The screen an activity started, for request iRequest if not 0. */
	<T extends Activity> T open(Activity from, Class<T> c, int iRequest) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// A non-zero code is compared with the for-result record popped after the intent: 4 for
		// the camera, 7 for the galleries, 6 for the shared gallery.
		if (iRequest != 0)
			assertEquals(iRequest, shadowOf(from).getNextStartedActivityForResult().requestCode);
		// The new screen is built from that very intent, extras included, and its controller is
		// kept in m_screen for result() and later pause and resume.
		m_screen = Robolectric.buildActivity(c, i).setup();
		return c.cast(m_screen.get());
	}

	void result(Activity to) {
		// The screen is paused first, as on leaving; its result code and intent then reach the
		// caller's onActivityResult with the intent that started it.
		Activity a = m_screen.pause().get();
		shadowOf(to).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Taps the photo marker at Main's fix: the picture of the bubble it opens. */
	View bubble() {
		MapView map = m_main.findViewById(R.id.bmapsView);
		// Centring on LAT/LNG puts the photo marker at the view's middle; the tap lands 3 pixels
		// below that.
		map.getController().setCenter(new GeoPoint(LAT, LNG));
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 + 3);
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 + 3);
		return m_main.findViewById(R.id.img_toast_photo);
	}

	int layer() {
		// The size of the first photo overlay on the map, or -1 when none is shown.
		for (Overlay o : ((MapView) m_main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof FMPhotoOverlay)
				return ((FMPhotoOverlay) o).size();
		return -1;
	}

	static void touch(View v, int iAction, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, iAction, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static void pull(View list) {
		touch(list, MotionEvent.ACTION_DOWN, 10, 5);
		// A 400-pixel drag down from the top of the list; in these tests it loads the next page,
		// giving for example 11 + 2 rows.
		touch(list, MotionEvent.ACTION_MOVE, 10, 405);
		touch(list, MotionEvent.ACTION_UP, 10, 405);
	}

	/** An item of the btn_more popup; bYes answers its question. */
	static void menu(Activity a, int iItem, boolean bYes) {
		a.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(iItem));
		if (bYes)
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(View row, int... iIds) {
		String s = "";
		for (int id : iIds)
			s += (s.isEmpty() ? "" : " ") + ((TextView) row.findViewById(id)).getText();
		return s;
	}

	static void waitFor(BooleanSupplier bDone) {
		// Polls up to 200 times, 50 ms apart, about ten seconds, idling the main looper each time
		// so results of background work land. It never fails by itself: the caller's next
		// assertion is what catches a timeout.
		for (int i = 0; i < 200 && !bDone.getAsBoolean(); i++) {
			LockSupport.parkNanos(50000000);
			ShadowLooper.idleMainLooper();
		}
		// One more idle in any case, for work posted by the last change.
		ShadowLooper.idleMainLooper();
	}

	CameraMain camera() {
		main(null).findViewById(R.id.btn_photo).performClick();
		return open(m_main, CameraMain.class, 4);
	}

	/** Today's gallery: ID/PHOTOID/ITEMCOUNT. */
	static String today() {
		return row(MapPointDBProvider.DB_GALLY_URI, "DATENAME='" + DateFormat.format("yyyy_MM_dd", new Date()) + "'", 0, 2, 4);
	}

	int back(CameraMain camera) {
		// The camera's return button sets its result, which is handed to Main here; the size of
		// the photo layer afterwards shows what Main redrew.
		camera.findViewById(R.id.btn_camera_return).performClick();
		shadowOf(m_main).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		return layer();
	}

	@Test
	public void shotsGoToTodaysGalleryAndMainShowsIt() throws Exception {
		// Three in the afternoon, which a 12-hour clock names 03.
		TimeZone.setDefault(new SimpleTimeZone((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "PM"));
		CameraMain camera = camera();
		View preview = camera.findViewById(R.id.mSurfaceView1);
		// A 480x800 surface; the camera is then set to 800x600 pictures turned 90 degrees.
		shadowOf((SurfaceView) preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
		Camera.Parameters p = ((Camera) ReflectionHelpers.getField(camera, "mCamera01")).getParameters();
		assertEquals("800x600 90", p.get("picture-size") + " " + p.get("rotation"));
		touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
		// The first touch on the preview stores nothing yet.
		assertEquals(null, today());
		touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
		// The second touch takes the shot; saving finishes off the main looper, so the test polls
		// until today's gallery holds one photo.
		waitFor(() -> today() != null && today().endsWith("/1"));
		String[] gally = today().split("/");
		String sDay = DateFormat.format("yyyy_MM_dd", new Date()).toString();
		// The photo row must be the gallery's PHOTOID, belong to that gallery and have a
		// thumbnail; column 2 is its file name.
		String sPhoto = row(MapPointDBProvider.DB_PHOTO_URI, "ID=" + gally[1] + " and GALLYID=" + gally[0] + " and THUMB not null", 2);
		// The name is the day's folder, then the date without underscores, "_15" and four more
		// digits: the 24-hour hour given by the zone set above.
		assertTrue(sPhoto, sPhoto.matches(".*/FriendMap/DCIM/" + sDay + "/" + sDay.replace("_", "") + "_15\\d{4}\\.jpg"));
		assertTrue(new File(sPhoto).length() > 0);
		camera.findViewById(R.id.btn_camera_sys).performClick();
		Intent sys = shadowOf(camera).getNextStartedActivity();
		// The test plays the system camera: it writes a 480x640 JPEG at the EXTRA_OUTPUT path,
		// then returns RESULT_OK.
		write(new File(((Uri) sys.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(480, 640));
		shadowOf(camera).receiveResult(sys, Activity.RESULT_OK, null);
		// The same gallery and the same PHOTOID, now with two photos.
		assertEquals(gally[0] + "/" + gally[1] + "/2", today());
		assertEquals(1, back(camera));
	}

	@Test
	public void chatShotsFocusWhilePreviewingFreeTheCameraShootAgainAndStayOffTheMap() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_screen = Robolectric.buildActivity(CameraMain.class, new Intent(app(), CameraMain.class).putExtra("PhotoMode", CameraMain.PHOTO_MODE_CHAT)).setup();
		CameraMain chat = (CameraMain) m_screen.get();
		// Reads CameraMain's private bCanTakePhoto by reflection, for waitFor to poll.
		BooleanSupplier saved = () -> ReflectionHelpers.getField(chat, "bCanTakePhoto");
		View preview = chat.findViewById(R.id.mSurfaceView1);
		shadowOf((SurfaceView) preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 800);
		chat.findViewById(R.id.btn_camera_take).performClick();
		// Any focus asked for here must come while the preview runs, as PhoneCamera throws
		// otherwise.
		touch(preview, MotionEvent.ACTION_DOWN, 200, 300);
		Camera shot = ReflectionHelpers.getField(chat, "mCamera01");
		// A pause and resume must release the camera used for the shot.
		m_screen.pause().resume();
		assertTrue(shadowOf(shot).isReleased());
		chat.findViewById(R.id.btn_camera_return).performClick();
		waitFor(saved);
		chat.findViewById(R.id.btn_camera_take).performClick();
		assertEquals(chat.getString(R.string.savephoto), ShadowToast.getTextOfLatestToast());
		waitFor(saved);
		chat.findViewById(R.id.btn_camera_sys).performClick();
		Intent sys = shadowOf(chat).getNextStartedActivity();
		write(new File(((Uri) sys.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(480, 640));
		shadowOf(chat).receiveResult(sys, Activity.RESULT_OK, null);
		// After a chat shot and a system-camera photo the photo table is still empty: chat
		// pictures stay out of the galleries.
		assertEquals(null, row(MapPointDBProvider.DB_PHOTO_URI, null, 0));
	}

	@Test
	public void noSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CameraMain camera = camera();
		assertEquals(camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
		// Cleared so that the next assertion proves a new toast, not the one shown on opening.
		ShadowToast.reset();
		camera.findViewById(R.id.btn_camera_take).performClick();
		assertEquals(camera.getString(R.string.err_nosd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleriesFromTheCameraTellMainOfChanges() throws Exception {
		gallery("2024_05_01", 1, false);
		CameraMain camera = camera();
		camera.findViewById(R.id.img_camera).performClick();
		gally galleries = open(camera, gally.class, 7);
		((ListView) galleries.findViewById(R.id.list_gally)).getChildAt(1).findViewById(R.id.chk_gallyselected).performClick();
		galleries.onBackPressed();
		// The galleries screen's result goes to the camera, then back(camera) carries the camera's
		// result on to Main, whose photo layer then has size 1.
		result(camera);
		assertEquals(1, back(camera));
	}

	@Test
	public void noGalleriesToRename() {
		CameraMain camera = camera();
		camera.findViewById(R.id.img_camera).performClick();
		menu(open(camera, gally.class, 7), R.id.menu_renamegally, false);
		// Null: with no galleries the rename item opens no dialog at all.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** My galleries from a long press on the bubble of my photos. */
	ListView galleries() {
		main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		// A long press on my photo bubble opens the galleries screen for request 7.
		assertTrue(bubble().performLongClick());
		return open(m_main, gally.class, 7).findViewById(R.id.list_gally);
	}

	/** Robolectric prepares a managed dialog only when it first creates it: a later rename gives no title. */
	static void rename(String sTitle, String sName) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (sTitle != null)
			assertEquals(sTitle, shadowOf(dlg).getTitle());
		((EditText) dlg.findViewById(R.id.edt_renamegally)).setText(sName);
		dlg.findViewById(R.id.btn_okrename).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void myGalleriesListRenameMorePagesOpenAndSelect() throws Exception {
		for (int d = 11; d <= 21; d++)
			gallery("2024_01_" + d, d == 21 ? 2 : 1, d == 20);
		ListView list = galleries();
		// Newest first: child 1 is day 21, with its two photos and a thumbnail.
		assertEquals("2024_01_21 相册2024_01_21 2", text(list.getChildAt(1), R.id.txt_gallyitem_date, R.id.txt_gallyitem_desc, R.id.txt_gallyitem_count));
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.img_gallery)).getDrawable() != null);
		pull(list);
		// Thirteen rows after the pull: the eleven galleries plus the two extra rows.
		assertEquals(11 + 2, list.getCount());
		menu(m_screen.get(), R.id.menu_renamegally, false);
		// With no row chosen, rename goes to the gallery on the map, day 20, which is id 10 and
		// whose PHOTOID is 10.
		rename("2024_01_20", "春游");
		assertEquals("10/春游/1/1", gally(10));
		// Position 11 is the oldest row, day 11, so gallery 1 and its photo 1 go to the viewer.
		list.performItemClick(null, 11, 0);
		Intent viewer = shadowOf(m_screen.get()).getNextStartedActivity();
		assertEquals("1 1", viewer.getIntExtra("Current Gallery", 0) + " " + viewer.getIntExtra("Current Photo", 0));
		menu(m_screen.get(), R.id.menu_selectallgally, false);
		menu(m_screen.get(), R.id.menu_cancelallgally, false);
		// Select all, clear all, then invert: every gallery ends up selected.
		menu(m_screen.get(), R.id.menu_convertgally, false);
		m_screen.pause().resume();
		// With all of them selected, rename now takes gallery 1, the oldest; rename() checks no
		// title here, as its note explains.
		menu(m_screen.get(), R.id.menu_renamegally, false);
		rename(null, "踏青");
		m_screen.get().onBackPressed();
		result(m_main);
		assertEquals("1/踏青/1/1", gally(1));
		// Eleven, the number of galleries, although they hold twelve photos.
		assertEquals(11, layer());
	}

	@Test
	public void anOlderGalleryFromTheMapIsSelectedForRenameAndTheNewestOnceItIsGone() throws Exception {
		for (int d = 10; d <= 21; d++)
			gallery("2024_01_" + d, 1, d == 10);
		ListView list = galleries();
		// All twelve galleries are listed without a pull, where the previous test needed one.
		assertEquals(12 + 2, list.getCount());
		menu(m_screen.get(), R.id.menu_renamegally, false);
		// The gallery on the map, day 10, is the oldest, id 1, and rename still takes it.
		rename("2024_01_10", "冬游");
		assertEquals("1/冬游/1/1", gally(1));
		// The viewer deletes the gallery that it empties.
		app().getContentResolver().delete(MapPointDBProvider.DB_GALLY_URI, "ID=1", null);
		m_screen.pause().resume();
		// With no gallery on the map any more, rename takes the newest, id 12, which is not
		// selected.
		menu(m_screen.get(), R.id.menu_renamegally, false);
		rename(null, "新年");
		assertEquals("12/新年/1/0", gally(12));
	}

	@Test
	public void longPressRenamesThatGalleryAndTheMenuDeletesIt() throws Exception {
		for (int d = 1; d <= 3; d++)
			gallery("2024_01_0" + d, 1, d == 3);
		ListView list = galleries();
		// Row 3 is the oldest, day 01, which is gallery 1; a long press opens rename for it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 0);
		rename("2024_01_01", "秋游");
		assertEquals("1/秋游/1/0", gally(1));
		assertEquals("秋游", text(list.getChildAt(3), R.id.txt_gallyitem_desc));
		// The delete item acts on that same gallery: its row, its photo file and its list row are
		// gone, leaving 2 + 2 rows.
		menu(m_screen.get(), R.id.menu_deletegally, true);
		assertEquals(null, gally(1));
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_01").list().length);
		assertEquals(2 + 2, list.getCount());
	}

	/** The viewer from a tap on the bubble of my photos. */
	PhotoShow viewer() {
		main(SetPreference.SETKEY_LAYER_MYPHOTOPOINT);
		bubble().performClick();
		return open(m_main, PhotoShow.class, 0);
	}

	static String at(PhotoShow viewer) {
		Gallery strip = viewer.findViewById(R.id.gallery_photo);
		// The strip's count and selected position, as "count:position"; "3:2" is the last of three
		// photos.
		return strip.getCount() + ":" + strip.getSelectedItemPosition();
	}

	static void swipe(PhotoShow viewer, int iDx) {
		touch(viewer.findViewById(R.id.img_switchphoto), MotionEvent.ACTION_DOWN, 240, 300);
		// A drag with negative iDx, to the left, moves forward; a positive one moves back.
		touch(viewer.findViewById(R.id.img_switchphoto), MotionEvent.ACTION_UP, 240 + iDx, 300);
	}

	static void longPress(PhotoShow viewer, int iAction) {
		assertTrue(viewer.findViewById(R.id.img_switchphoto).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iAction);
	}

	@Test
	public void theViewerSwipesIntoTheNextGalleriesTheStripSelectsALongPressActs() throws Exception {
		// Gallery 1 (photos 1 to 3) is on the map; gallery 2 (photos 4 and 5) is not, yet the
		// viewer swipes into it.
		gallery("2024_01_01", 3, true);
		gallery("2024_01_02", 2, false);
		PhotoShow viewer = viewer();
		swipe(viewer, -300);
		swipe(viewer, -300);
		assertEquals("3:2", at(viewer));
		swipe(viewer, -300);
		// A third left swipe passes the end of gallery 1 into gallery 2, at its first photo.
		assertEquals("2:0", at(viewer));
		swipe(viewer, 300);
		assertEquals("3:2", at(viewer));
		((Gallery) viewer.findViewById(R.id.gallery_photo)).performItemClick(null, 1, 1);
		assertEquals("3:1", at(viewer));
		longPress(viewer, 0);
		// Action 0 makes the shown photo, id 2, gallery 1's PHOTOID.
		assertEquals("2/相册2024_01_01/3/1", gally(1));
		longPress(viewer, 1);
		assertEquals("2:0", at(viewer));
		// Action 1 leaves the viewer in a two-photo gallery; gallery 3 appears, selected, with
		// PHOTOID 2 and two photos.
		assertEquals("2/自动相册/2/1", gally(3));
		longPress(viewer, 3);
		assertEquals("1:0", at(viewer));
		// Action 3 removes the shown photo, file 1.jpg (photo id 2), from disk, and the viewer
		// drops to one photo.
		assertEquals(false, new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_01/1.jpg").exists());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theViewerFitsAPhotoToTheScreenAndClosesWithTheLastGallery() throws Exception {
		gallery("2024_01_01", 1, true);
		write(new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/2024_01_01/0.jpg"), jpeg(1280, 960));
		PhotoShow viewer = viewer();
		ImageView photo = (ImageView) ((ImageSwitcher) viewer.findViewById(R.id.img_switchphoto)).getCurrentView();
		// The 1280-pixel-wide photo is shown 640 pixels wide on this xhdpi screen.
		assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		longPress(viewer, 3);
		// Removing the only photo of the last gallery finishes the viewer.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void shareUploadsPhotoThumbnailPointNote() throws Exception {
		String sFriend = login();
		gallery("2024_01_01", 1, true);
		PhotoShow viewer = viewer();
		// Action 2 opens the share dialog, where the note is typed.
		longPress(viewer, 2);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edt_dlgsharephoto)).setText("长城");
		dlg.findViewById(R.id.btn_dlgsharephoto_ok).performClick();
		String sOk = viewer.getString(R.string.share_photo_ok);
		waitFor(() -> sOk.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sOk, ShadowToast.getTextOfLatestToast());
		String sSync = TestServer.call(sFriend, "fmsyncsharephoto.asp?phonenumber=" + FRIEND + "&syncdate=2014-5-1");
		// FRIEND's sync lists the upload, sent by ME, with the gallery's position and the note.
		assertTrue(sSync, sSync.startsWith("109-FILENAME=friendmap/photo/1.jpg,LAT=39900000,LNG=116400000,RECOMMANDPHONE=" + ME + ",RECOMMANDNOTE=长城,"));
		// The server's thumbnail is 16 pixels wide, the THUMB stored by gallery(), not one cut
		// from the 64-pixel photo.
		assertEquals(16, BitmapFactory.decodeStream(new URL("http://www.fmserver.example/friendmap/thumb/1.jpg").openStream()).getWidth());
		// The uploader sends its parameters as UTF-8.
		new FMUploadWebFile(app(), "http://www.fmserver.example/friendmap/fmsharephoto.asp", "lat=1&lng=2&star=5&sourcephone=" + ME
				+ "&note=长城", write(new File(app().getCacheDir(), "a.jpg"), jpeg(96, 72)), 1, 0).postUploadFile();
		sSync = TestServer.call(sFriend, "fmsyncsharephoto.asp?phonenumber=" + FRIEND + "&syncdate=2014-5-1");
		// The second upload's non-ASCII note comes back unchanged.
		assertTrue(sSync, sSync.contains("109-FILENAME=friendmap/photo/2.jpg,LAT=1,LNG=2,RECOMMANDPHONE=" + ME + ",RECOMMANDNOTE=长城,"));
	}

	/** ShareGally's rows: * highlighted, v checked. */
	static String marks(ListView list) {
		String s = "";
		for (int i = 1; i < list.getChildCount() - 1; i++)
			s += (((ColorDrawable) list.getChildAt(i).getBackground()).getColor() == 0xFFFFFF00 ? "*" : "")
					+ (((CheckBox) list.getChildAt(i).findViewById(R.id.chk_sharegally)).isChecked() ? "v" : "-");
		return s;
	}

	/** The web screen an activity opened: its title and the server's page. */
	String page(Activity from) throws Exception {
		SharePhotoWap wap = open(from, SharePhotoWap.class, 0);
		String sUrl = shadowOf((WebView) wap.findViewById(R.id.web_sharephoto)).getLastLoadedUrl();
		// The loaded URL, stripped of SITE, is fetched again from the test server without a
		// cookie, so the page text can be checked.
		return ((TextView) wap.findViewById(R.id.btn_web_title)).getText() + " " + TestServer.call(null, sUrl.replace(SITE, ""));
	}

	@Test
	public void friendsPhotosSyncBadgeLayerBubblePageAndShareGally() throws Exception {
		friendShared(11);
		ImageView btn = m_main.findViewById(R.id.btn_photo);
		// With friends' photos synced, the photo button shows the camera_note image.
		assertEquals(R.drawable.camera_note, shadowOf(btn.getDrawable()).getCreatedFromResId());
		btn.performClick();
		assertEquals(11, layer());
		View bubble = bubble();
		assertTrue(((ImageView) bubble).getDrawable() != null);
		// The bubble shows the newest share, p11, under FRIEND's number.
		assertEquals(FRIEND + "\n\rp11", text((View) bubble.getParent(), R.id.txt_toast_photo_man));
		bubble.performClick();
		assertTrue(page(m_main).matches("(?s)分享照片 .*<p>p11</p>.*"));
		menu(m_main, R.id.menu_main_sharepic, false);
		ShareGally gallery = open(m_main, ShareGally.class, 6);
		ListView list = gallery.findViewById(R.id.lst_sharephotogally);
		// Ten of the eleven shares plus the two extra rows make up the first page.
		assertEquals(10 + 2, list.getCount());
		View row = list.getChildAt(1);
		assertTrue(text(row, R.id.txt_sharegally_title, R.id.txt_sharegally_note).matches(FRIEND + " 20.*-p1"));
		// A tap highlights row 2 and leaves every box ticked.
		list.performItemClick(list.getChildAt(2), 2, 0);
		pull(list);
		assertEquals(11 + 2, list.getCount());
		assertEquals("v*vvv", marks(list).substring(0, 5));
		row.findViewById(R.id.img_sharegally).performClick();
		assertTrue(page(gallery).contains("<p>p1</p>"));
		gallery.findViewById(R.id.btn_share_webmanage).performClick();
		assertTrue(page(gallery).matches("(?s)网上管理 .*My shares " + ME + ".*"));
		// Row 1 is unticked, then the list is scrolled to the end and back, and highlight and
		// ticks must still hold once row views are reused.
		list.getChildAt(1).findViewById(R.id.chk_sharegally).performClick();
		list.scrollListBy(2000);
		list.scrollListBy(-2000);
		list.scrollListBy(-2000);
		assertEquals("-*vvv", marks(list).substring(0, 5));
	}

	@Test
	public void shareGallySelectionDeleteErrorPage() throws Exception {
		friendShared(3);
		m_main.findViewById(R.id.btn_photo).performClick();
		View bubble = bubble();
		assertTrue(bubble.performLongClick());
		ShareGally gallery = open(m_main, ShareGally.class, 6);
		ListView list = gallery.findViewById(R.id.lst_sharephotogally);
		// All three are ticked, and the third row, p3, is highlighted after the long press.
		assertEquals("vv*v", marks(list));
		menu(gallery, R.id.sharemenu_convertgally, false);
		list.getChildAt(2).findViewById(R.id.chk_sharegally).performClick();
		list.getChildAt(3).findViewById(R.id.chk_sharegally).performClick();
		// Invert clears every tick; rows 2 and 3 are then ticked and deleted, leaving p1.
		menu(gallery, R.id.sharemenu_deletegally, true);
		assertEquals(1 + 2, list.getCount());
		assertTrue(text(list.getChildAt(1), R.id.txt_sharegally_note).endsWith("-p1"));
		m_screen.pause().resume();
		gallery.onBackPressed();
		result(m_main);
		assertEquals(1, layer());
		bubble.performClick();
		// The bubble kept from before now opens a page reporting that its photo is no longer
		// shared.
		assertTrue(page(m_main).contains("This photo is no longer shared."));
	}

	@Test
	public void webPagesBackAndOtherHosts() throws Exception {
		menu(main(null), R.id.menu_main_sharesoft, false);
		assertTrue(page(m_main).matches("(?s)推荐软件 .*Tell your friends!.*"));
		Activity wap = m_screen.get();
		WebView web = wap.findViewById(R.id.web_sharephoto);
		ShadowWebView engine = shadowOf(web);
		// A link on the site is the WebView's to load, into its history.
		assertEquals(false, engine.getWebViewClient().shouldOverrideUrlLoading(web, SITE + "wap/manage.asp"));
		engine.pushEntryToHistory(engine.getLastLoadedUrl());
		// Two history entries give the back key somewhere to go, so it calls goBack() once.
		engine.pushEntryToHistory(SITE + "wap/manage.asp");
		// A link to another host goes to the system as an ACTION_VIEW intent.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/"));
		Intent browser = shadowOf(wap).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.example.org/", browser.getAction() + " " + browser.getDataString());
		wap.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, engine.getGoBackInvocations());
		wap.findViewById(R.id.btn_web_left).performClick();
		assertTrue(wap.isFinishing());
	}
}
