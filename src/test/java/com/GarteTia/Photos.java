package com.GarteTia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.app.Activity;
import android.content.Intent;
import com.baidu.mapapi.map.Overlay;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import com.GarteTia.server.FMServer;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

// Photos for the photo tests, stored as CameraMain stores them, and a wait for the app's threads.
final class Photos {
	static final int LAT = 39900000, LNG = 116400000;
	static final String ME = "13800000001", FRIEND = "13900000002";

	static byte[] jpeg(int iW, int iH, int iColor) {
		Bitmap bmp = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(iColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A gallery of the day sDay (yyyy_MM_dd) with iCount photos under DCIM, taken where Main's fix is; returns its id. */
	static int gallery(Context c, String sDay, int iCount, boolean bOnMap) throws Exception {
		ContentResolver cr = c.getContentResolver();
		ContentValues g = new ContentValues();
		g.put("DATENAME", sDay);
		g.put("DESCRIPTION", "相册" + sDay);
		g.put("ITEMCOUNT", iCount);
		g.put("LAT", LAT);
		g.put("LNG", LNG);
		g.put("SELECTED", bOnMap ? 1 : 0);
		int iGally = (int) ContentUris.parseId(cr.insert(MapPointDBProvider.DB_GALLY_URI, g));
		File dir = new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/" + sDay);
		dir.mkdirs();
		for (int i = 0; i < iCount; i++) {
			File f = new File(dir, sDay.replace("_", "") + "_10000" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(jpeg(64, 48, 0xFF102030 + i));
			}
			ContentValues p = new ContentValues();
			p.put("GALLYID", iGally);
			p.put("FILENAME", f.getPath());
			p.put("DATETIME", 1000L * i);
			p.put("LAT", LAT);
			p.put("LNG", LNG);
			p.put("THUMB", jpeg(16, 12, 0xFF102030 + i));
			long lPhoto = ContentUris.parseId(cr.insert(MapPointDBProvider.DB_PHOTO_URI, p));
			if (i == 0) {
				g.clear();
				g.put("PHOTOID", lPhoto);
				cr.update(MapPointDBProvider.DB_GALLY_URI, g, "ID=" + iGally, null);
			}
		}
		return iGally;
	}

	/** Main as it stands after its first screen, with a network fix in Beijing. */
	static Main main() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(LAT / 1e6);
		fix.setLongitude(LNG / 1e6);
		fix.setTime(System.currentTimeMillis());
		Context c = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Main main = Robolectric.buildActivity(Main.class).setup().pause().resume().get();
		String sLogin = main.getString(R.string.loginokpassword);
		if (main.getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).contains("My Number"))
			waitFor(() -> sLogin.equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		// What Main opened on its way (demo, registration) is done with.
		while (Shadows.shadowOf(main).getNextStartedActivity() != null)
			Shadows.shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	/** Main with the layer of my photos (or of friends' photos) switched on in the settings. */
	static Main main(String sLayerKey) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(sLayerKey, true).commit();
		return main();
	}

	/** Main logged in as ME (registered on the server with a friend FRIEND), with a layer switched on; returns the friend's cookie. */
	static String[] login(FMServer server, String sLayerKey) throws Exception {
		String sMine = TestServer.phone(server, ME, "123456", "me");
		String sFriend = TestServer.phone(server, FRIEND, "654321", "wang");
		TestServer.call(sMine, "fmaddnewfriend.asp?mynumber=" + ME + "&number=" + FRIEND);
		TestServer.call(sFriend, "fmacceptfriend.asp?mynumber=" + FRIEND + "&acceptnumber=" + ME + "&isaccept=1");
		RuntimeEnvironment.getApplication().getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).edit()
				.putString("My Number", ME).putString("My Password", "123456").putBoolean("Had_demo", true).commit();
		return new String[] {sMine, sFriend};
	}

	/** The friend's phone shares a photo of iColor at Main's fix with the app's own uploader. */
	static void friendShares(Context c, String sNote, int iColor) throws Exception {
		File f = new File(c.getCacheDir(), "friend.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(96, 72, iColor));
		}
		String sParam = "lat=" + LAT + "&lng=" + LNG + "&star=5&sourcephone=" + FRIEND + "&note=" + URLEncoder.encode(sNote, "UTF-8");
		new FMUploadWebFile(c, "http://www.fmserver.example/friendmap/fmsharephoto.asp", sParam, f.getPath(), 1, 0).postUploadFile();
	}

	/** Moves the map to the point, taps the photo marker there and returns the picture of the bubble it opens. */
	static View bubble(Main main, int iLat, int iLng) {
		MapView map = main.findViewById(R.id.bmapsView);
		map.getController().setCenter(new GeoPoint(iLat, iLng));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 + 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 + 3, 0));
		ShadowLooper.idleMainLooper();
		return main.findViewById(R.id.img_toast_photo);
	}

	/** How many photos the first photo layer on Main's map shows, or -1 without one. */
	static int layer(Main main) {
		for (Overlay o : ((MapView) main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof FMPhotoOverlay)
				return ((FMPhotoOverlay) o).size();
		return -1;
	}

	/** Main's result for request iRequest, from a screen it opened that has just finished. */
	static void result(Main main, int iRequest, ActivityController<? extends Activity> screen) {
		Activity a = screen.get();
		screen.pause();
		Shadows.shadowOf(main).receiveResult(new Intent(a.getIntent()), Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
	}

	/** A pull on a PullToRefreshListView, from its top down by 400 pixels. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 405, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 405, 0));
		ShadowLooper.idleMainLooper();
	}

	/** An item of the screen's btn_more popup. */
	static void menu(Activity a, int iItem) {
		a.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(iItem));
		ShadowLooper.idleMainLooper();
	}

	static String text(View row, int iId) {
		return ((TextView) row.findViewById(iId)).getText().toString();
	}

	/** Runs the main looper until the app's other threads have made bDone true. */
	static void waitFor(BooleanSupplier bDone) {
		for (int i = 0; i < 200 && !bDone.getAsBoolean(); i++) {
			LockSupport.parkNanos(50000000);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}
