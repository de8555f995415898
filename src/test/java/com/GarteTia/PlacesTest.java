/*
 * Robolectric tests that drive Main and MapPoint against a local FMServer, started fresh for each
 * test. Static helpers set up the server and the phone: they register phones and make them
 * friends, share places, store login preferences, a last known location and rows of the places
 * table. They then hand MapPoint's result back to Main by hand and read what the map layers show.
 * Most tests store preferences and server state before login() builds Main, because Main reads
 * them as it starts. waitFor then polls for results that arrive later, idling the main looper as
 * it goes.
 */
package com.GarteTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.GarteTia.server.FMServer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Main's place jobs: searches from MapPoint, shared places arriving, the point toast and appointments.
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	static final String ME = "13800000001", FRIEND = "13800000002", OTHER = "13800000003";
	FMServer server;
	/**
	 * Set only by the service test; in every other test it stays null, which down() checks for.
	 */
	ServiceController<FMService> service;

	@Before
	public void up() throws Exception {
		// Each test gets a new server, so phones registered in one test are gone in the next.
		server = TestServer.start();
	}

	@After
	public void down() {
		// A service left running polls the next test's server as ME and shows its events there.
		if (service != null)
			service.destroy();
		server.stop();
	}

	/**
	 * Checks the condition up to 400 times, 25 ms apart, which is about 10 seconds of real time.
	 * Each round idles the main looper so that posted callbacks can run. The final assert checks
	 * the condition once more and fails the test if it never held.
	 */
	static void waitFor(BooleanSupplier b) throws Exception {
		for (int i = 0; i < 400 && !b.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(b.getAsBoolean());
	}

	/** Registers ME and FRIEND and makes them friends; returns FRIEND's cookie. */
	static String friends(FMServer server) throws Exception {
		// TestServer.phone returns the session cookie for the phone it registers. FRIEND sends the
		// request and ME accepts it with isaccept=1, which leaves the two phones as friends on the
		// server.
		String sMe = TestServer.phone(server, ME, "pw", "me"), sFriend = TestServer.phone(server, FRIEND, "pw", "friend");
		TestServer.call(sFriend, "fmaddnewfriend.asp?mynumber=" + FRIEND + "&number=" + ME);
		TestServer.call(sMe, "fmacceptfriend.asp?mynumber=" + ME + "&acceptnumber=" + FRIEND + "&isaccept=1");
		return sFriend;
	}

	/** Main from the launcher as a phone that has logged in before (number, password and map key stored). */
	static ActivityController<Main> start() {
		// The values are committed before the activity is built, so Main finds a stored number,
		// password and map key when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("FriendMap_Pre", 0).edit().putBoolean("Had_demo", true)
				.putString("My Number", ME).putString("My Password", "pw").putString("BaiduMap Author", "FMSERVER_MAP_KEY").commit();
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** Main as ME after its start: the second resume logs in with the stored number. */
	static Main login() throws Exception {
		// setup() gives the first resume; pausing and resuming again gives the second, and the
		// wait ends when the latest toast is the login success text.
		ActivityController<Main> ctl = start().pause().resume();
		waitFor(() -> "登录成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		return ctl.get();
	}

	static void fix(double dLat, double dLng) {
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(dLat);
		loc.setLongitude(dLng);
		// Sets the network provider's last known fix on the shadow LocationManager, which is where
		// the app's position lookups read it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
	}

	/** A row of the places table, as the app keeps favourites, recommendations and appointments. */
	static void place(int iType, String sTitle, String sPhone, String sHyper, int iFlags) {
		// MAPID is "id" plus the title, the same form that share() sends as mapID, so a seeded row
		// and a place shared on the server with the same title get the same MAPID. LAT and LNG are
		// in millionths of a degree: 39916000 is 39.916.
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
		// Without this clear, getNextStartedActivity could return an activity started before the
		// click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btn_target).performClick();
		Intent itt = shadowOf(main).getNextStartedActivity();
		assertEquals(MapPoint.class.getName(), itt.getComponent().getClassName());
		MapPoint mp = Robolectric.buildActivity(MapPoint.class, itt).setup().get();
		// The request intent is kept on MapPoint's own intent so that returnToMain can pass it to
		// receiveResult, which matches it to the startActivityForResult call to find the request
		// code.
		mp.getIntent().putExtra("test.request", itt);
		return mp;
	}

	/** MapPoint has finished: Main gets its result as from startActivityForResult. */
	static Intent returnToMain(Main main, MapPoint mp) {
		// Runs the pending work first, so the finish and the result set by MapPoint's click are in
		// place before they are checked.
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
		// Only itemized layers count, and each item gives an entry such as "FMPoiOverlay:老城饺子馆",
		// so a test can check both the place and the layer that shows it.
		for (Overlay o : ((MapView) main.findViewById(R.id.bmapsView)).getOverlays())
			if (o instanceof ItemizedOverlay)
				for (int i = 0; i < ((ItemizedOverlay<?>) o).size(); i++)
					titles.add(o.getClass().getSimpleName() + ":" + ((ItemizedOverlay<?>) o).getItem(i).getTitle());
		return titles;
	}

	/** Another phone shares a place (or, with friendscount, makes an appointment) at 31.231, 121.473. */
	static String share(String sCookie, String sPhone, String sTitle, String sCity, String sMore) throws Exception {
		// Title and city are URL-encoded as UTF-8 for the query string. LAT=31231000 and
		// LNG=121473000 are 31.231 and 121.473. Any extra text containing friendscount sends the
		// call to the appointment API instead of the share API.
		String sc = URLEncoder.encode(sCity, "UTF-8"), st = URLEncoder.encode(sTitle, "UTF-8");
		String sApi = sMore.contains("friendscount") ? "fmappointmentposition" : "fmshareposition";
		return TestServer.call(sCookie, sApi + ".asp?sourcephone=" + sPhone + "&mapID=id" + st + "&title=" + st
				+ "&province=" + sc + "&city=" + sc + "&LAT=31231000&LNG=121473000&star=4&note=nice" + sMore);
	}

	@Test
	public void keywordSearchShowsPlacesNearTheCentreAndSharedHits() throws Exception {
		// OTHER shares a place in Beijing before ME exists, so the search has to find a shared
		// place as well as a map search hit.
		share(TestServer.phone(server, OTHER, "pw", "other"), OTHER, "饺子王", "北京市", "");
		TestServer.phone(server, ME, "pw", "me");
		Main main = login();
		MapPoint mp = openMapPoint(main);
		mp.findViewById(R.id.btn_Search).performClick();
		// The first click, with the search field still empty, shows an alert dialog rather than
		// finishing MapPoint.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((TextView) mp.findViewById(R.id.edt_Search)).setText("饺子");
		mp.findViewById(R.id.btn_Search).performClick();
		assertEquals("饺子", returnToMain(main, mp).getStringExtra("SearchText"));
		waitFor(() -> onMap(main).contains("FMPoiOverlay:老城饺子馆") && onMap(main).contains("FMPointOverlay:饺子王"));
	}

	@Test
	public void advancedSearchByProvinceAndCity() throws Exception {
		TestServer.phone(server, ME, "pw", "me");
		fix(22.543, 114.058); // 深圳
		Main main = login();
		// Province index 5 with city index 0 returns no City extra, which is a search across the
		// whole province; the map centre then moves to latitude 23133000.
		Intent r = advancedSearch(main, 5, 0);
		assertNull(r.getStringExtra("City"));
		assertEquals("餐饮", r.getStringExtra("Class"));
		waitFor(() -> ((MapView) main.findViewById(R.id.bmapsView)).getMapCenter().getLatitudeE6() == 23133000);
		// My position, after that search in all cities of my province, sets the city again.
		LoginTest.menu(main, R.id.menu_main_myposition);
		waitFor(() -> "深圳市".equals(main.m_sCurrentCity));
		// With the current city set again, city index 2 comes back as the City extra.
		assertEquals("深圳市", advancedSearch(main, 5, 2).getStringExtra("City"));
		waitFor(() -> onMap(main).contains("FMPoiOverlay:海风茶餐厅"));
	}

	static Intent advancedSearch(Main main, int iProvince, int iCity) {
		MapPoint mp = openMapPoint(main);
		mp.findViewById(R.id.btn_AdvSearch).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((Spinner) dlg.findViewById(R.id.spnprivence)).setSelection(iProvince);
		// Lets the province selection take effect before the city spinner is set.
		ShadowLooper.idleMainLooper();
		((Spinner) dlg.findViewById(R.id.spncity)).setSelection(iCity);
		dlg.findViewById(R.id.btn_advsearchok).performClick();
		return returnToMain(main, mp);
	}

	@Test
	public void categoryWithNothingNearSearchesTheCity() throws Exception {
		// Main is used straight after its start, without a login, with the map centred at 40.0,
		// 116.4.
		Main main = start().get();
		((MapView) main.findViewById(R.id.bmapsView)).getController().setCenter(new GeoPoint(40000000, 116400000));
		MapPoint mp = openMapPoint(main);
		mp.findViewById(R.id.btn_bank).performClick();
		// Clicking the bank category finishes MapPoint with ReturnMode 4.
		assertEquals(4, returnToMain(main, mp).getIntExtra("ReturnMode", -1));
		waitFor(() -> onMap(main).contains("FMPoiOverlay:京华银行"));
		// A place found without a phone, after one with a phone, is kept without one.
		main.m_MKSearch.init(null, main.new FMSearchListener() {
			@Override
			public void onGetPoiResult(MKPoiResult res, int iType, int iError) {
				res.getAllPoi().get(1).phoneNum = null;
				super.onGetPoiResult(res, iType, iError);
			}
		});
		main.m_MKSearch.poiSearchInCity("北京市", "餐饮");
		ShadowLooper.idleMainLooper();
		Cursor c = main.getContentResolver().query(MapPointDBProvider.DB_TEMP_URI, new String[] {"PHONE"}, "TITLE='星月咖啡'", null, null);
		assertTrue(c.moveToFirst());
		assertNull(c.getString(0));
		c.close();
	}

	@Test
	public void sharedPlacesArriveWithTheBadgeAndATapShowsThem() throws Exception {
		share(friends(server), FRIEND, "江边咖啡", "上海市", "");
		share(TestServer.phone(server, OTHER, "pw", "other"), OTHER, "外滩书店", "上海市", "");
		place(3, "外滩书店", OTHER, "", 8); // stored by an earlier sync; the new place synced before it leaves it as it is
		Main main = login();
		fix(31.231, 121.473);
		// Advances the looper by five seconds of scheduled time, so that delayed work such as the
		// sync runs after the position fix.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		ImageButton btn = (ImageButton) main.findViewById(R.id.btn_target);
		// The target button switches to the note icon when new places have arrived. Tapping it
		// puts them on the map and sets the plain icon back.
		waitFor(() -> shadowOf(btn.getDrawable()).getCreatedFromResId() == R.drawable.target_note);
		btn.performClick();
		assertTrue(onMap(main).containsAll(Arrays.asList("FMPointOverlay:江边咖啡", "FMPointOverlay:外滩书店")));
		assertEquals(R.drawable.target, shadowOf(btn.getDrawable()).getCreatedFromResId());
	}

	/** A friend on my map (the people layer on) and a friend's recommended place, as the syncs leave them. */
	static void friendAndPlaceOnMap() {
		// Turns on the people layer and the friends' recommendations layer, so both the friend and
		// the place can show.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(SetPreference.SETKEY_LAYER_PEOPLEPOINT, true).putBoolean(SetPreference.SETKEY_LAYER_RECOMMANDFRIEND, true).commit();
		ContentValues cv = new ContentValues();
		cv.put("NAME", "小王");
		cv.put("MOBIL", FRIEND);
		cv.put("TYPE", 0);
		cv.put("SELECTED", 1);
		cv.put("LAT", 31231000);
		cv.put("LNG", 121473000);
		// The friend is stored at 31.231, 121.473, the point that share() uses.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MapPointDBProvider.DB_MAN_URI, cv);
		// Type 4, with a phone and a link, gives the point toast a place to call, open and share.
		place(4, "湖边茶馆", "0571-1", "http://www.sharephoto.example/p1", 4);
	}

	/** Taps the map where a place of the places table lies (39.916, 116.405). */
	static void tapPlace(Main main) {
		MapView mv = (MapView) main.findViewById(R.id.bmapsView);
		GeoPoint c = mv.getMapCenter();
		// Pixels per millionth of a degree at the current zoom, for a world that is 256 × 2^zoom
		// pixels across 360e6 units. At zoom 12 that is 256 × 4096 / 360e6, about 0.0029, so a
		// place 1000 units east of the centre is about 2.9 px right of the middle. Y is subtracted
		// because screen y grows downward.
		double s = 256 * Math.pow(2, mv.getZoomLevel()) / 360e6;
		float x = (float) (mv.getWidth() / 2 + (116405000 - c.getLongitudeE6()) * s);
		float y = (float) (mv.getHeight() / 2 - (39916000 - c.getLatitudeE6()) * s) - 3;
		// Only an ACTION_UP is sent; with that event the map picks the item under the point and
		// shows its toast.
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static Dialog toastButton(Main main, int iId) {
		main.findViewById(iId).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void appointmentFromThePointToastGoesToTheFriendsOnTheMap() throws Exception {
		String sFriend = friends(server);
		friendAndPlaceOnMap();
		Main main = login();
		tapPlace(main);
		Dialog dlg = toastButton(main, R.id.img_toast_appointment);
		// The dialog lists the friends on the map by name, so it names 小王 from
		// friendAndPlaceOnMap.
		assertEquals("约会好友：小王. ", ((TextView) dlg.findViewById(R.id.txt_appointment)).getText().toString());
		dlg.findViewById(R.id.btn_appointment_select).performClick();
		ShadowLooper.idleMainLooper();
		// The select button opens the ManPoint screen for choosing friends.
		assertEquals(ManPoint.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tapPlace(main);
		dlg = toastButton(main, R.id.img_toast_appointment);
		((TextView) dlg.findViewById(R.id.edt_appointment)).setText("三点见");
		dlg.findViewById(R.id.btn_appointment_send).performClick();
		waitFor(() -> "约会已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(onMap(main).contains("FMPointOverlay:湖边茶馆"));
		// Looks for FRIEND's queued event from ME. "POSRECOMMANDID=" is 15 characters, so the
		// substring starts just after the equals sign and takes the rest of the text as the id.
		String sEvent = server.queued(FRIEND).stream().filter(e -> e.startsWith("15-PHONENUMBER=" + ME)).findFirst().get();
		String sId = sEvent.substring(sEvent.indexOf("POSRECOMMANDID=") + 15);
		// FRIEND's sync of that appointment id has to return the note typed in the dialog.
		assertTrue(TestServer.call(sFriend, "fmsyncappointment.asp?recommandid=" + sId).contains("RECOMMANDNOTE=三点见"));
		// The sent appointment is also kept locally as type 10, with the place's phone and ME as
		// the phone that recommended it.
		Cursor c = main.getContentResolver().query(MapPointDBProvider.DB_POSRECOMMAND_URI, new String[] {"PHONE", "RECOMMANDPHONE"}, "TYPE=10", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("0571-1", c.getString(0));
		assertEquals(ME, c.getString(1));
		c.close();
	}

	@Test
	public void friendsAppointmentArrivesThroughTheServiceOnTheAppointmentLayer() throws Exception {
		String sFriend = friends(server);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SetPreference.SETKEY_EVENT_WEBREQ, "1").commit();
		Main main = login();
		service = Robolectric.buildService(FMService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create()
				.startCommand(0, 1);
		// Because of friendscount this goes out as an appointment to ME, and the running service
		// should pick it up.
		share(sFriend, FRIEND, "江边咖啡", "上海市", "&friendscount=1&1=" + ME);
		ImageButton btn = (ImageButton) main.findViewById(R.id.btn_target);
		waitFor(() -> shadowOf(btn.getDrawable()).getCreatedFromResId() == R.drawable.target_note);
		// Its notification, after the one for the friend request, opens Main for a position event.
		PendingIntent tap = PendingIntent.getActivity(main, 0, new Intent(main, Main.class), PendingIntent.FLAG_NO_CREATE);
		assertTrue(shadowOf(tap).getSavedIntent().getBooleanExtra("ServiceHadPosEvent", false));
		btn.performClick();
		// The list holds exactly one entry: the appointment, with nothing else on the map's item
		// layers.
		assertEquals(Arrays.asList("FMPointOverlay:江边咖啡"), onMap(main));
	}

	@Test
	public void pointToastOpensTheLinkAndSharesThePlace() throws Exception {
		String sFriend = friends(server);
		friendAndPlaceOnMap();
		Main main = login();
		tapPlace(main);
		// Tapping the toast's title opens the web screen in mode 2 with the place's link.
		toastButton(main, R.id.txt_toast_point);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(2, web.getIntExtra("ShareWebMode", 0));
		assertEquals("http://www.sharephoto.example/p1", web.getStringExtra("ShareWebHyper"));
		tapPlace(main);
		// After the second tap, the favourite dialog's yes button shares the place, and the wait
		// lasts until FRIEND's sync shows it with ME as the recommender.
		toastButton(main, R.id.img_toast_favorite).findViewById(R.id.btn_shareposyes).performClick();
		waitFor(() -> MapPointTest.sync(sFriend).contains("TITLE=湖边茶馆"));
		assertTrue(MapPointTest.sync(sFriend).contains("RECOMMANDPHONE=" + ME));
	}
}
