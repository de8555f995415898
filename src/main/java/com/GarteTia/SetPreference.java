/*
 * Shows the settings screen from the setpreference XML and gives the rest of the app static access
 * to the same values in the default SharedPreferences. Each key constant below is read by
 * getSettingData and written by saveDefaultData, and the menu entry menu_defaultsetting triggers
 * that reset. The defaults appear three times, as FMSetData field initialisers, as fallbacks in
 * getSettingData and as the values saveDefaultData writes, and at present all three agree, so a
 * changed default must be edited in all three places. The two request settings are stored as
 * strings and parsed to int on read.
 */
package com.GarteTia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class SetPreference extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setpreference);
	}
	
	public final static String SETKEY_AUTOSTARTGPS = "setkey_autostartgps";
	public final static String SETKEY_POSITION_WEBREQ = "setkey_position_webreq";
	public final static String SETKEY_EVENT_WEBREQ = "setkey_event_webreq";
	public final static String SETKEY_LAYER_AUTOPOINT = "setkey_layer_autopoint";
	public final static String SETKEY_LAYER_FAVORITYPOINT = "setkey_layer_favoritypoint";
	public final static String SETKEY_LAYER_PEOPLEPOINT = "setkey_layer_peoplepoint";
	public final static String SETKEY_LAYER_RECOMMANDSYS = "setkey_layer_recommandsys";
	public final static String SETKEY_LAYER_RECOMMANDFRIEND = "setkey_layer_recommandfriend";
	public final static String SETKEY_LAYER_MYPHOTOPOINT = "setkey_layer_myphotopoint";
	public final static String SETKEY_LAYER_FRIENDPHOTOPOINT = "setkey_layer_friendphotopoint";
	public final static String SETKEY_LAYER_ROUTE = "setkey_layer_route";
	public final static String SETKEY_COMPASS_LEVEL = "setkey_compass_level";
	
	/**
	 * A snapshot of every setting in one object; its field initialisers hold the same defaults
	 * used elsewhere in this class.
	 */
	public static class FMSetData
	{
		boolean _bAutoStartGps = false;
		int _iPositionReq = 20;
		int _iEventReq = 5;
		boolean _bShowAutoPoint = false;
		boolean _bShowFavorityPoint = false;
		boolean _bShowPeoplePoint = true;
		boolean _bShowRecommandSys = false;
		boolean _bShowRecommandFriend = false;
		boolean _bShowMyPhotoPoint = false;
		boolean _bShowFriendPhotoPoint = false;
		boolean _bShowRoute = false;
		boolean _bCompassLevel = false;

		/**
		 * Package-private, so instances come from getSettingData or from code in the same package.
		 */
		FMSetData()
		{
		}
	};
	
	/**
	 * Builds a fresh FMSetData on every call, so later preference changes never alter a snapshot
	 * already returned.
	 */
	public final static FMSetData getSettingData(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		FMSetData setData = new FMSetData();
		setData._bAutoStartGps = sharedPreferences.getBoolean(SETKEY_AUTOSTARTGPS, false);
		// Stored as a string and parsed here; a non-numeric stored value makes Integer.parseInt
		// throw NumberFormatException, while a missing key yields 20.
		setData._iPositionReq = Integer.parseInt(sharedPreferences.getString(SETKEY_POSITION_WEBREQ, "20"));
		setData._iEventReq = Integer.parseInt(sharedPreferences.getString(SETKEY_EVENT_WEBREQ, "5"));
		setData._bShowAutoPoint = sharedPreferences.getBoolean(SETKEY_LAYER_AUTOPOINT, false);
		setData._bShowFavorityPoint = sharedPreferences.getBoolean(SETKEY_LAYER_FAVORITYPOINT, false);
		setData._bShowPeoplePoint = sharedPreferences.getBoolean(SETKEY_LAYER_PEOPLEPOINT, true);
		setData._bShowRecommandSys = sharedPreferences.getBoolean(SETKEY_LAYER_RECOMMANDSYS, false);
		setData._bShowRecommandFriend = sharedPreferences.getBoolean(SETKEY_LAYER_RECOMMANDFRIEND, false);
		setData._bShowMyPhotoPoint = sharedPreferences.getBoolean(SETKEY_LAYER_MYPHOTOPOINT, false);
		setData._bShowFriendPhotoPoint = sharedPreferences.getBoolean(SETKEY_LAYER_FRIENDPHOTOPOINT, false);
		setData._bShowRoute = sharedPreferences.getBoolean(SETKEY_LAYER_ROUTE, false);
		setData._bCompassLevel = sharedPreferences.getBoolean(SETKEY_COMPASS_LEVEL, false);
		return setData;
	}
	
	public final static boolean getCompassLevelSetting(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads just the compass flag without building a whole FMSetData, defaulting to false.
		return sharedPreferences.getBoolean(SETKEY_COMPASS_LEVEL, false);
	}
	
	public void saveDefaultData(Context context)
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putBoolean(SETKEY_AUTOSTARTGPS, false);
		// Written as strings so getSettingData can parse them back with Integer.parseInt.
		sharedata.putString(SETKEY_POSITION_WEBREQ, "20");
		sharedata.putString(SETKEY_EVENT_WEBREQ, "5");
		sharedata.putBoolean(SETKEY_LAYER_AUTOPOINT, false);
		sharedata.putBoolean(SETKEY_LAYER_FAVORITYPOINT, false);
		// The people layer is the only layer that defaults to true.
		sharedata.putBoolean(SETKEY_LAYER_PEOPLEPOINT, true);
		sharedata.putBoolean(SETKEY_LAYER_RECOMMANDSYS, false);
		sharedata.putBoolean(SETKEY_LAYER_RECOMMANDFRIEND, false);
		sharedata.putBoolean(SETKEY_LAYER_MYPHOTOPOINT, false);
		sharedata.putBoolean(SETKEY_LAYER_FRIENDPHOTOPOINT, false);
		sharedata.putBoolean(SETKEY_LAYER_ROUTE, false);
		sharedata.putBoolean(SETKEY_COMPASS_LEVEL, false);
		// commit writes synchronously and returns only after the values are stored.
		sharedata.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		boolean bReturn = true;
		switch (item.getItemId())
		{
		case R.id.menu_defaultsetting:
			// Resets every key to its default; the item stays handled because bReturn stays true.
			saveDefaultData(this);
			break;

		default:
			// Any other menu item is left to PreferenceActivity's own handling.
			bReturn = super.onOptionsItemSelected(item);
			break;
		}
		return bReturn;
	}
}
