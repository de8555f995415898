package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.GarteTia.server.FMServer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Main's place jobs: searches from MapPoint, shared places arriving, the point toast and appointments.
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	static final String ME = "13800000001", FRIEND = "13800000002", OTHER = "13800000003";
	FMServer server;

	@Before
	public void up() throws Exception {
		server = TestServer.start();
	}

	@After
	public void down() {
		server.stop();
	}

	static void waitFor(BooleanSupplier b) throws Exception {
		for (int i = 0; i < 200 && !b.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(b.getAsBoolean());
	}

	/** Registers ME and FRIEND and makes them friends; returns FRIEND's cookie. */
	static String friends(FMServer server) throws Exception {
		String sMe = TestServer.phone(server, ME, "pw", "me"), sFriend = TestServer.phone(server, FRIEND, "pw", "friend");
		TestServer.call(sFriend, "fmaddnewfriend.asp?mynumber=" + FRIEND + "&number=" + ME);
		TestServer.call(sMe, "fmacceptfriend.asp?mynumber=" + ME + "&acceptnumber=" + FRIEND + "&isaccept=1");
		return sFriend;
	}

	static ActivityController<Main> start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("FriendMap_Pre", 0).edit().putBoolean("Had_demo", true)
				.putString("My Number", ME).putString("My Password", "pw").commit();
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** Main as ME after its start: the second resume logs in with the stored number. */
	static Main login() throws Exception {
		ActivityController<Main> ctl = start().pause().resume();
		waitFor(() -> "登录成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		return ctl.get();
	}

	static void fix(double dLat, double dLng) {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(dLat);
		loc.setLongitude(dLng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
	}

	/** A row of the places table, as the app keeps favourites, recommendations and appointments. */
	static void place(int iType, String sTitle, String sPhone, String sHyper, int iFlags) {
		ContentValues cv = new ContentValues();
		cv.put("TYPE", iType);
		cv.put("TITLE", sTitle);
		cv.put("MAPID", "id" + sTitle);
		cv.put("PHONE", sPhone);
		cv.put("HYPER", sHyper);
		cv.put("FLAGS", iFlags);
		cv.put("LAT", 39916000);
		cv.put("LNG", 116405000);
		cv.put("SELETED", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MapPointDBProvider.DB_POSRECOMMAND_URI, cv);
	}

	/** btn_target opens MapPoint; runs it from Main's intent. */
	static MapPoint openMapPoint(Main main) {
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_target).performClick();
		Intent itt = shadowOf(main).getNextStartedActivity();
		assertEquals(MapPoint.class.getName(), itt.getComponent().getClassName());
		MapPoint mp = Robolectric.buildActivity(MapPoint.class, itt).setup().get();
		mp.getIntent().putExtra("test.request", itt);
		return mp;
	}

	/** MapPoint has finished: Main gets its result as from startActivityForResult. */
	static Intent returnToMain(Main main, MapPoint mp) {
		ShadowLooper.idleMainLooper();
		assertTrue(mp.isFinishing());
		Intent result = shadowOf(mp).getResultIntent();
		shadowOf(main).receiveResult((Intent) mp.getIntent().getParcelableExtra("test.request"), shadowOf(mp).getResultCode(), result);
		ShadowLooper.idleMainLooper();
		return result;
	}

	/** Titles of the places each map layer shows, as "layer class:title". */
	static List<String> onMap(Main main) {
		List<String> titles = new ArrayList<String>();
		for (Overlay o : ((MapView) main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof ItemizedOverlay)
				for (int i = 0; i < ((ItemizedOverlay<?>) o).size(); i++)
					titles.add(o.getClass().getSimpleName() + ":" + ((ItemizedOverlay<?>) o).getItem(i).getTitle());
		return titles;
	}

	static String share(String sCookie, String sPhone, String sTitle, String sCity, String sMore) throws Exception {
		String sc = URLEncoder.encode(sCity, "UTF-8");
		return TestServer.call(sCookie, "fmshareposition.asp?sourcephone=" + sPhone + "&mapID=id" + URLEncoder.encode(sTitle, "UTF-8")
				+ "&title=" + URLEncoder.encode(sTitle, "UTF-8") + "&province=" + sc + "&city=" + sc
				+ "&LAT=31231000&LNG=121473000&star=4&note=nice" + sMore);
	}

	@Test
	public void keywordSearchShowsPlacesNearTheCentreAndSharedHits() throws Exception {
		share(TestServer.phone(server, OTHER, "pw", "other"), OTHER, "饺子王", "北京市", "");
		TestServer.phone(server, ME, "pw", "me");
		Main main = login();
		MapPoint mp = openMapPoint(main);
		mp.findViewById(R.id.btn_Search).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((TextView) mp.findViewById(R.id.edt_Search)).setText("饺子");
		mp.findViewById(R.id.btn_Search).performClick();
		assertEquals("饺子", returnToMain(main, mp).getStringExtra("SearchText"));
		waitFor(() -> onMap(main).contains("FMPoiOverlay:老城饺子馆") && onMap(main).contains("FMPointOverlay:饺子王"));
	}
}
