/*
 * Drives the place list screen MapPoint under Robolectric, reached from Main through helpers
 * imported from PlacesTest. Small helpers wrap each gesture: title() picks a list from the title
 * dialog, menu() fires an item of the more-popup, row() taps a place and returns its dialog, and
 * click() presses a view and runs what it queued. Each test seeds places, opens MapPoint and acts
 * on it. It then checks provider rows, the intents MapPoint starts, the test server's sync reply
 * or what Main shows once MapPoint returns. Only the second test starts a server, which down()
 * stops.
 */
package com.GarteTia;

import static com.GarteTia.PlacesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TransitOverlay;
import com.GarteTia.server.FMServer;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

// MapPoint, opened by Main's target button: its lists and a place's actions.
@RunWith(RobolectricTestRunner.class)
public class MapPointTest {
	FMServer server;

	@After
	public void down() {
		// Null when the test never started a server; in this class only the second test does.
		if (server != null)
			server.stop();
	}

	static void title(MapPoint mp, int iItem) {
		mp.findViewById(R.id.btn_pointtitle).performClick();
		// Chooses item iItem of the title dialog, then idles the main looper so work queued by the
		// choice has run before the caller reads the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iItem);
		ShadowLooper.idleMainLooper();
	}

	static void menu(MapPoint mp, int iId) {
		mp.findViewById(R.id.btn_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's listener directly with the item of that id, as a tap on the item
		// would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(iId));
	}

	/** Taps a row of the list and returns the place's dialog; a dialog button's work runs on the next idle. */
	static Dialog row(MapPoint mp, int iRow) {
		shadowOf((ListView) mp.findViewById(R.id.lst_MapPoint)).performItemClick(iRow);
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dlg, int iId) {
		dlg.findViewById(iId).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsSwitchSelectDeleteAndMainShowsTheChosenLayer() throws Exception {
		place(1, "甲", null, null, 0);
		place(1, "乙", null, null, 0);
		place(4, "丙", null, null, 0);
		Cursor c = new MapPointDBProvider().query(RuntimeEnvironment.getApplication(), "posrecommand", new String[] {"TITLE"},
				"TYPE=1", null, null, null, "ID", "1");
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("甲", c.getString(0));
		c.close();
		Main main = start().get();
		MapPoint mp = openMapPoint(main);
		// Title item 1 is the favourites list, here the two TYPE=1 places.
		title(mp, 1);
		assertEquals(mp.getString(R.string.map_title_favorite), ((TextView) mp.findViewById(R.id.btn_pointtitle)).getText());
		ListView lv = (ListView) mp.findViewById(R.id.lst_MapPoint);
		assertEquals(2, lv.getAdapter().getCount());
		// Worked through: select all, then invert, leaves nothing chosen; ticking row 0 and
		// inverting again leaves only row 1 (乙) chosen, so delete keeps 甲 alone.
		menu(mp, R.id.menu_mappoint_selall);
		menu(mp, R.id.menu_mappoint_convert);
		// Robolectric does not lay out list rows by itself; populateItems() builds them so that
		// getChildAt(0) has a checkbox to click.
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(R.id.chk_PointListRow3).performClick();
		menu(mp, R.id.menu_mappoint_convert);
		menu(mp, R.id.menu_mappoint_del);
		assertEquals(1, lv.getAdapter().getCount());
		menu(mp, R.id.menu_mappoint_selall);
		// With 甲 selected, the left button returns to Main, which switches to layer 1 and draws
		// only 甲.
		mp.findViewById(R.id.btn_pointleft).performClick();
		assertEquals(1, returnToMain(main, mp).getIntExtra("CurrentOvarlay", -1));
		assertEquals(Arrays.asList("FMPointOverlay:甲"), onMap(main));
	}

	@Test
	public void placeActionsOpenTheLinkDialSaveShareAndRouteInMain() throws Exception {
		server = TestServer.start();
		String sFriend = friends(server);
		// FLAGS is 4|1, that is 5, a value the favourite saved from this place must keep
		// unchanged.
		place(4, "湖边茶馆", "0571-1", "http://www.sharephoto.example/p1", 4 | 1);
		fix(39.9, 116.39);
		Main main = login();
		MapPoint mp = openMapPoint(main);
		// Title item 2 lists the TYPE=4 place seeded above, so row 0 is that place.
		title(mp, 2);
		click(row(mp, 0), R.id.txt_pointinfo);
		Intent web = shadowOf(mp).getNextStartedActivity();
		assertEquals(SharePhotoWap.class.getName(), web.getComponent().getClassName());
		assertEquals(2, web.getIntExtra("ShareWebMode", 0));
		assertEquals("http://www.sharephoto.example/p1", web.getStringExtra("ShareWebHyper"));
		click(row(mp, 0), R.id.img_toast_detail);
		assertEquals("tel:0571-1", shadowOf(mp).getNextStartedActivity().getDataString());
		click(row(mp, 0), R.id.img_toast_favorite);
		// The favourite button opens a second dialog, whose save button stores a TYPE=1 copy of
		// the place.
		click(ShadowDialog.getLatestDialog(), R.id.btn_sharepossave);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MapPointDBProvider.DB_POSRECOMMAND_URI,
				new String[] {"TITLE", "FLAGS"}, "TYPE=1", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("湖边茶馆", c.getString(0));
		assertEquals(5, c.getInt(1));
		c.close();
		// The favourite keeps the link: a tap opens it.
		title(mp, 1);
		click(row(mp, 0), R.id.txt_pointinfo);
		assertEquals("http://www.sharephoto.example/p1", shadowOf(mp).getNextStartedActivity().getStringExtra("ShareWebHyper"));
		title(mp, 2);
		click(row(mp, 0), R.id.img_toast_favorite);
		// The other button of that dialog shares the place with friends. The server receives it in
		// the background, so FRIEND's sync is polled until it names ME as sender; the link must
		// travel with it.
		click(ShadowDialog.getLatestDialog(), R.id.btn_shareposyes);
		waitFor(() -> sync(sFriend).contains("RECOMMANDPHONE=" + ME));
		assertTrue(sync(sFriend).contains("HYPER=http://www.sharephoto.example/p1"));
		click(row(mp, 0), R.id.img_toast_bus);
		// The bus button hands Main a route request with GoBy 0; the transit result comes later,
		// hence the wait for a TransitOverlay on the map.
		assertEquals(0, returnToMain(main, mp).getIntExtra("GoBy", -1));
		waitFor(() -> ((MapView) main.findViewById(R.id.bmapsView)).getOverlays().stream()
				.anyMatch(o -> o instanceof TransitOverlay));
	}

	@Test
	public void onlyAPlaceWithTheLinkBitOpensTheWebView() throws Exception {
		// Flags 1 with no link against 8|4 with a link: only the second opens the web screen, the
		// case the test name gives to the link bit.
		place(3, "无链接", "010-1", null, 1);
		place(3, "新链接", null, "http://www.sharephoto.example/p2", 8 | 4);
		Main main = start().get();
		MapPoint mp = openMapPoint(main);
		title(mp, 3);
		click(row(mp, 0), R.id.txt_pointinfo);
		// Null: a tap on the info of a place without that bit starts no activity.
		assertNull(shadowOf(mp).getNextStartedActivity());
		click(row(mp, 1), R.id.txt_pointinfo);
		assertEquals("http://www.sharephoto.example/p2", shadowOf(mp).getNextStartedActivity().getStringExtra("ShareWebHyper"));
	}

	static String sync(String sCookie) {
		// Checked exceptions are wrapped so that the call can sit inside waitFor's lambda.
		try {
			return TestServer.call(sCookie, "fmsyncsharepos.asp?phonenumber=" + FRIEND + "&syncdate=2014-5-1&issearch=0");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
