package com.GarteTia;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

// Photos for the photo tests, stored as CameraMain stores them, and a wait for the app's threads.
final class Photos {
	static byte[] jpeg(int iW, int iH, int iColor) {
		Bitmap bmp = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(iColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A gallery of the day sDay (yyyy_MM_dd) with iCount photos under DCIM; returns its id. */
	static int gallery(Context c, String sDay, int iCount) throws Exception {
		ContentResolver cr = c.getContentResolver();
		ContentValues g = new ContentValues();
		g.put("DATENAME", sDay);
		g.put("DESCRIPTION", "相册" + sDay);
		g.put("ITEMCOUNT", iCount);
		g.put("LAT", 39915000);
		g.put("LNG", 116404000);
		g.put("SELECTED", 1);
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
			p.put("LAT", 39915000);
			p.put("LNG", 116404000);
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
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		Context c = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Main main = Robolectric.buildActivity(Main.class).setup().pause().resume().get();
		ShadowLooper.idleMainLooper();
		// What Main opened on its way (demo, registration) is done with.
		while (Shadows.shadowOf(main).getNextStartedActivity() != null)
			Shadows.shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	/** Runs the main looper until the app's other threads have made bDone true. */
	static void waitFor(BooleanSupplier bDone) throws InterruptedException {
		for (int i = 0; i < 200 && !bDone.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}
