/*
 * Starts Main afresh for each test under Robolectric and checks its map features against a GPS fix
 * fed by the test. The features are my marker and the map centre, the layer dialog, the place and
 * route toasts, tracking, the compass layer, the map key fetch and friends' markers. Each start
 * passes through start() and backFromDemo(), which answer the demo screen Main opens first and
 * drain the started-activity queue. Fixes go in through the shadow LocationManager by fix();
 * idle() runs queued main-looper work and later() moves that looper's clock on.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.GarteTia.server.FMServer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

// Main's map jobs, each from its start: my position, layers, place and route toasts, tracking,
// compass and the map key.
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * The ten checkboxes of the layer dialog, which setLayers() ticks or clears together.
	 */
	private static final int[] BOXES = {R.id.checkBox1, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
			R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11};
	private final Context m_ctx = RuntimeEnvironment.getApplication();
	private ActivityController<Main> m_ctl;
	private Main m_main;

	@Test
	public void fixMovesMyMarkerCentresTheMapAndSetsTheCity() {
		fix(31.2300, 121.4720); // 上海
		start();
		assertNear(31.2300, m_main.m_cMyOverlay._gpMyPoint);
		assertNear(31.2300, m_main.m_cMapView.getMapCenter());
		assertEquals("上海市", m_main.m_sCurrentCity);
		// The second fix is checked after later(5), which runs main-looper work falling due within
		// the next five seconds.
		fix(31.2400, 121.4800);
		later(5);
		assertNear(31.2400, m_main.m_cMyOverlay._gpMyPoint);
	}

	@Test
	public void titleDialogShowsAndHidesEachLayer() {
		start();
		List<Overlay> shown = m_main.m_cMapView.getOverlays();
		setLayers(true);
		// With every box ticked, overlays 0 to 6 and 10 are on the map; slots 7 and 8 hold the bus
		// and driving routes, which the route tests check instead.
		for (int i : new int[] {0, 1, 2, 3, 4, 5, 6, 10})
			assertTrue(shown.contains(m_main.m_cOverlays[i]));
		setLayers(false);
		// Clearing every box leaves my own marker as the map's only overlay.
		assertEquals(Arrays.asList(m_main.m_cMyOverlay), shown);
	}

	@Test
	public void placeMarkerOpensThePointToast() throws Exception {
		fix(39.9200, 116.4090); // 北京, beside 老城饺子馆
		start();
		searchAndTap("饺子");
		View toast = m_main.m_vToast;
		assertTrue(toast.isShown());
		assertEquals("老城饺子馆", ((TextView) toast.findViewById(R.id.txt_toast_point)).getText().toString());
		// The detail button dials the place's number and also hides the toast.
		toast.findViewById(R.id.img_toast_detail).performClick();
		idle();
		assertEquals("tel:010-55500102", shadowOf(m_main).getNextStartedActivity().getDataString());
		assertFalse(toast.isShown());
		tapPlace();
		// The self button moves my marker onto the place, which sits at latitude 39.921.
		toast.findViewById(R.id.img_toast_self).performClick();
		idle();
		assertNear(39.9210, m_main.m_cMyOverlay._gpMyPoint);
		tapPlace();
		assertTrue(toast.isShown());
		tap(m_main.getWindow().getDecorView(), 1, 1); // the title bar's bare edge above 返回
		assertFalse(toast.isShown());
		tapPlace();
		// The toast also hides by itself. Real time must pass here, not looper time, so the test
		// sleeps 4.2 seconds and then runs what has been posted.
		Thread.sleep(4200);
		idle();
		assertFalse(toast.isShown());
		// A new result replaces the old one, so a tap index finds the new place.
		MKPoiInfo poi = new MKPoiInfo();
		// GeoPoint takes microdegrees: 39921000 is 39.921°, the same scale assertNear undoes by
		// dividing by 1e6.
		poi.pt = new GeoPoint(39921000, 116409000);
		poi.name = "新饺子馆";
		((FMPoiOverlay) m_main.m_cOverlays[0]).setData(new ArrayList<MKPoiInfo>(Arrays.asList(poi)));
		// getPoi(0) now reads from the newly set list, not from the search result found earlier.
		assertEquals("新饺子馆", ((FMPoiOverlay) m_main.m_cOverlays[0]).getPoi(0)._sName);
	}

	@Test
	public void busRouteToastStepsPlansAndInfo() {
		fix(39.9050, 116.4070); // 北京市政府
		start();
		searchAndTap("饺子");
		// The bus button plans a transit route from my fix to the place; once idle, its overlay,
		// slot 7, is on the map.
		m_main.m_vToast.findViewById(R.id.img_toast_bus).performClick();
		idle();
		assertTrue(m_main.m_cMapView.getOverlays().contains(m_main.m_cOverlays[7]));
		TextView step = (TextView) m_main.m_vRouteToast.findViewById(R.id.txt_toast_route);
		assertTrue(step.getText().toString().startsWith("起点站"));
		// Tapping the step text moves to the next step and centres the map on its stop, here the
		// get-on stop of plan 0's second line.
		step.performClick();
		GeoPoint second = m_main.m_TransitResult.getPlan(0).getLine(1).getGetOnStop().pt;
		assertTrue(step.getText().toString().startsWith("中转站"));
		assertNear(second.getLatitudeE6() / 1e6, m_main.m_cMapView.getMapCenter());
		// The plan dialog lists one plan for this trip; choosing it restarts the steps at the
		// first one.
		m_main.m_vRouteToast.findViewById(R.id.img_toast_routeselect).performClick();
		AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, plans.getListView().getCount());
		shadowOf(plans).clickOnItem(0);
		idle();
		assertTrue(step.getText().toString().startsWith("起点站"));
		m_main.m_vRouteToast.findViewById(R.id.img_toast_routeinfo).performClick();
		String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dlgrouteinfo)).getText().toString();
		assertTrue(info, info.contains("1路") && info.contains("2路") && info.endsWith(m_main.getString(R.string.arrive)));
	}

	@Test
	public void trackingAfterADrivingRouteFollowsMeAndSetsTheCity() {
		fix(39.9050, 116.4070);
		start();
		searchAndTap("饺子");
		m_main.m_vToast.findViewById(R.id.img_toast_car).performClick();
		idle();
		assertTrue(m_main.m_cMapView.getOverlays().contains(m_main.m_cOverlays[8]));
		// With a driving route shown, this popup item turns tracking on, and the item's title then
		// reads cancel_track.
		Menu menu = popupMyPosition();
		assertEquals(m_main.getString(R.string.cancel_track), menu.findItem(R.id.menu_main_myposition).getTitle());
		Overlay drive = m_main.m_cOverlays[8];
		// While tracking, a new fix recentres the map and resets the city, and the driving overlay
		// stays the same object instead of being rebuilt.
		fix(31.2300, 121.4720);
		later(5);
		assertNear(31.2300, m_main.m_cMapView.getMapCenter());
		assertEquals("上海市", m_main.m_sCurrentCity);
		assertSame(drive, m_main.m_cOverlays[8]);
		// A second press turns tracking off, so the next fix leaves the centre at 31.23.
		popupMyPosition();
		assertEquals(m_main.getString(R.string.start_track), menu.findItem(R.id.menu_main_myposition).getTitle());
		fix(31.2500, 121.4800);
		later(5);
		assertNear(31.2300, m_main.m_cMapView.getMapCenter());
	}

	@Test
	public void locManagerLetsGoOfItsListenerBeforeAnyFix() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLocationManager lm = shadowOf((LocationManager) m_ctx.getSystemService(Context.LOCATION_SERVICE));
		// No fix is simulated in this test: setMyPoint() must register the GPS listener and
		// freeMyPoint() must remove it without any location arriving first.
		FMLocManager loc = new FMLocManager(act, new MapView(act), null);
		loc.saveMyPoint();
		loc.setMyPoint(FMLocManager.LOCATION_SUPPORT_TYPE_SAVE);
		loc.setMyPoint();
		assertTrue(lm.getLocationUpdateListeners().contains(loc.locGpsListener));
		loc.freeMyPoint();
		assertFalse(lm.getLocationUpdateListeners().contains(loc.locGpsListener));
	}

	@Test
	public void directLayerShowsACompassThatFollowsTheSensor() {
		SensorManager sm = (SensorManager) m_ctx.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added to the shadow SensorManager before start(), so it
		// already exists when Main starts.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		start();
		m_main.findViewById(R.id.btn_title).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((CheckBox) dlg.findViewById(R.id.checkBox1)).setChecked(true);
		dlg.findViewById(R.id.btn_dlgoverlayok).performClick();
		idle();
		assertTrue(m_main.m_cDirectGauge.isShown());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] {120, 5, 10}).setTimestamp(1).build(), orientation);
		assertEquals(120, m_main.m_cDirectGauge._fHeadZ, 0);
	}

	@Test
	public void refusedMapKeyIsFetchedFromTheServerAndMyPositionStillShows() throws Exception {
		FMServer server = TestServer.start();
		try {
			fix(31.2300, 121.4720);
			m_ctl = Robolectric.buildActivity(Main.class).setup();
			m_main = m_ctl.get();
			// Polls up to 100 times, 50 ms apart (about five seconds of real time), for the key
			// the server returns to be stored. The fetch needs real time to pass, so each sleep is
			// followed by idle().
			for (int i = 0; i < 100 && !m_main.getSharedPreferences("FriendMap_Pre", 0).contains("BaiduMap Author"); i++) {
				Thread.sleep(50);
				idle();
			}
			assertEquals("FMSERVER_MAP_KEY", m_main.getSharedPreferences("FriendMap_Pre", 0).getString("BaiduMap Author", null));
			// The demo is answered only after the key has arrived, and my marker must still show
			// the fix.
			backFromDemo();
			assertNear(31.2300, m_main.m_cMyOverlay._gpMyPoint);
		} finally {
			server.stop();
		}
	}

	@Test
	public void firstStartShowsFriendsBeforeAnyFix() {
		ContentValues man = new ContentValues();
		man.put("NAME", "老王");
		man.put("MOBIL", "13800000001");
		man.put("TYPE", 0);
		man.put("SELECTED", 1);
		// A selected friend stored at position 0,0.
		man.put("LAT", 0);
		man.put("LNG", 0);
		m_ctx.getContentResolver().insert(MapPointDBProvider.DB_MAN_URI, man);
		start();
		assertTrue(m_main.m_cMapView.getOverlays().contains(m_main.m_cOverlays[2]));
		// The friend is drawn near latitude 39.915, within 0.02°, not at the stored 0.
		assertNear(39.915, ((FMManOverlay) m_main.m_cOverlays[2]).getItem(0).getPoint(), 0.02);
	}

	private void fix(double dLat, double dLng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(dLat);
		loc.setLongitude(dLng);
		loc.setTime(System.currentTimeMillis());
		// simulateLocation makes the fix the last known location and hands it to the registered
		// listeners, so a fix given before start() is already there when Main starts.
		shadowOf((LocationManager) m_ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** A first start: Main opens the demo over the map, which takes over when the demo is done. */
	private void start() {
		m_ctl = Robolectric.buildActivity(Main.class).setup();
		m_main = m_ctl.get();
		backFromDemo();
	}

	private void backFromDemo() {
		// Pause, deliver the demo's RESULT_OK, then resume: the order a real return from the demo
		// screen takes.
		m_ctl.pause();
		shadowOf(m_main).receiveResult(new Intent(m_main, DemoShow.class), Activity.RESULT_OK, null);
		m_ctl.resume();
		idle();
		// Each call pops one started intent, so the loop empties the queue; a later
		// getNextStartedActivity then sees only what the test itself causes.
		while (shadowOf(m_main).getNextStartedActivity() != null)
			;
	}

	/** 地点 (MapPoint) searches a keyword near the map centre; the one place found is tapped. */
	private void searchAndTap(String sKey) {
		m_main.findViewById(R.id.btn_target).performClick();
		// MapPoint itself is not run: its reply, ReturnMode 0 with the keyword, goes straight to
		// Main as if the search screen had finished.
		shadowOf(m_main).receiveResult(new Intent(m_main, MapPoint.class), Activity.RESULT_OK,
				new Intent().putExtra("ReturnMode", 0).putExtra("SearchText", sKey));
		idle();
		while (shadowOf(m_main).getNextStartedActivity() != null)
			;
		tapPlace();
	}

	/** The map is centred on the place: its marker stands just above the centre. */
	private void tapPlace() {
		MapView map = m_main.m_cMapView;
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time and one point, a tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private Menu popupMyPosition() {
		m_main.findViewById(R.id.btn_more).performClick();
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		// Runs the item through the menu, as a tap on it would.
		menu.performIdentifierAction(R.id.menu_main_myposition, 0);
		idle();
		return menu;
	}

	private void setLayers(boolean bOn) {
		m_main.findViewById(R.id.btn_title).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		for (int id : BOXES)
			((CheckBox) dlg.findViewById(id)).setChecked(bOn);
		dlg.findViewById(R.id.btn_dlgoverlayok).performClick();
		idle();
	}

	private static void assertNear(double dLat, GeoPoint pt) {
		// The default tolerance is 1e-5 degrees of latitude, about a metre.
		assertNear(dLat, pt, 1e-5);
	}

	private static void assertNear(double dLat, GeoPoint pt, double dDelta) {
		assertEquals(dLat, pt.getLatitudeE6() / 1e6, dDelta);
	}

	private static void idle() {
		// Runs every task due now on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void later(int iSeconds) {
		// Moves the main looper's clock ahead by iSeconds and runs each task falling due up to
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(iSeconds));
	}
}
