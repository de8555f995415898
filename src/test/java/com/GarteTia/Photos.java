package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

// For the photo tests: photos stored as the camera stores them, Main as the user finds it, gestures.
final class Photos {
	static final int LAT = 39900000, LNG = 116400000;
	static final String ME = "13800000001", FRIEND = "13900000002";

	static byte[] jpeg(int iW, int iH) {
		Bitmap bmp = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3060A0 + iW);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** A gallery of day sDay with iCount photos taken at Main's fix, on the map if bOnMap. */
	static void gallery(String sDay, int iCount, boolean bOnMap) throws IOException {
		ContentValues g = new ContentValues(), p = new ContentValues();
		g.put("DATENAME", sDay);
		g.put("DESCRIPTION", "相册" + sDay);
		g.put("ITEMCOUNT", iCount);
		g.put("SELECTED", bOnMap ? 1 : 0);
		for (ContentValues v : new ContentValues[] {g, p}) {
			v.put("LAT", LAT);
			v.put("LNG", LNG);
		}
		Uri gally = RuntimeEnvironment.getApplication().getContentResolver().insert(MapPointDBProvider.DB_GALLY_URI, g);
		p.put("GALLYID", gally.getLastPathSegment());
		for (int i = 0; i < iCount; i++) {
			p.put("FILENAME", write(new File(Environment.getExternalStorageDirectory(), "FriendMap/DCIM/" + sDay + "/" + i + ".jpg"), jpeg(64, 48)).getPath());
			p.put("DATETIME", 1000 * i);
			p.put("THUMB", jpeg(16, 12));
			g.put("PHOTOID", RuntimeEnvironment.getApplication().getContentResolver().insert(MapPointDBProvider.DB_PHOTO_URI, p).getLastPathSegment());
			if (i == 0)
				RuntimeEnvironment.getApplication().getContentResolver().update(gally, g, "ID=" + gally.getLastPathSegment(), null);
		}
	}

	/** Columns of the first row of a table that match sWhere, joined by "/", or null. */
	static String row(Uri table, String sWhere, int... iCols) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, sWhere, null, null)) {
			String s = null;
			for (int i = 0; c.moveToFirst() && i < iCols.length; i++)
				s = (i == 0 ? "" : s + "/") + c.getString(iCols[i]);
			return s;
		}
	}

	/** ME and FRIEND, friends on the server; ME's login stored for Main. Returns FRIEND's cookie. */
	static String login(FMServer server) throws IOException {
		String sMe = TestServer.phone(server, ME, "123456", "me"), sFriend = TestServer.phone(server, FRIEND, "654321", "wang");
		TestServer.call(sMe, "fmaddnewfriend.asp?mynumber=" + ME + "&number=" + FRIEND);
		TestServer.call(sFriend, "fmacceptfriend.asp?mynumber=" + FRIEND + "&acceptnumber=" + ME + "&isaccept=1");
		RuntimeEnvironment.getApplication().getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).edit()
				.putString("My Number", ME).putString("My Password", "123456").commit();
		return sFriend;
	}

	/** Main after its first screens, with a fix at LAT/LNG, logged in if a login is stored, sLayer (if any) on. */
	static Main main(String sLayer) {
		Context app = RuntimeEnvironment.getApplication();
		if (sLayer != null)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(sLayer, true).commit();
		Location fix = new Location("network");
		fix.setLatitude(LAT / 1e6);
		fix.setLongitude(LNG / 1e6);
		Shadows.shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Main main = Robolectric.buildActivity(Main.class).setup().pause().resume().get();
		ShadowLooper.idleMainLooper();
		String sLogin = main.getString(R.string.loginokpassword);
		if (main.getSharedPreferences(Main.PREFERENCE_DEFAULT, 0).contains("My Number"))
			waitFor(() -> sLogin.equals(ShadowToast.getTextOfLatestToast()));
		// What Main opened on its way (demo, registration) is done with.
		while (Shadows.shadowOf(main).getNextStartedActivity() != null)
			Shadows.shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	/** Taps the photo marker at Main's fix, the map moved there: the picture of the bubble it opens. */
	static View bubble(Main main) {
		MapView map = main.findViewById(R.id.bmapsView);
		map.getController().setCenter(new GeoPoint(LAT, LNG));
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 + 3);
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 + 3);
		return main.findViewById(R.id.img_toast_photo);
	}

	/** How many photos the photo layer on Main's map shows, or -1 without one. */
	static int layer(Main main) {
		for (Overlay o : ((MapView) main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof FMPhotoOverlay)
				return ((FMPhotoOverlay) o).size();
		return -1;
	}

	/** A screen Main opened for a result has finished: the system pauses it and hands Main its result. */
	static void result(Main main, ActivityController<? extends Activity> screen) {
		Activity a = screen.pause().get();
		Shadows.shadowOf(main).receiveResult(a.getIntent(), Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
	}

	static void touch(View v, int iAction, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, iAction, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A pull down the list from its top. */
	static void pull(View list) {
		touch(list, MotionEvent.ACTION_DOWN, 10, 5);
		touch(list, MotionEvent.ACTION_MOVE, 10, 405);
		touch(list, MotionEvent.ACTION_UP, 10, 405);
	}

	/** An item of the screen's btn_more popup; bYes answers its question. */
	static void menu(Activity a, int iItem, boolean bYes) {
		a.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(iItem));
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

	/** Runs the main looper until the app's other threads have made bDone true. */
	static void waitFor(BooleanSupplier bDone) {
		for (int i = 0; i < 200 && !bDone.getAsBoolean(); i++) {
			LockSupport.parkNanos(50000000);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}
