/*
 * Shows a list of map points for one overlay type at a time, loaded through the content resolver
 * from either the temp table or the recommend table of MapPointDBProvider. The user can tick rows,
 * run searches, share or save a point, dial its phone, open its link or ask for a route. Rows live
 * in m_List, which the adapter draws, and returnOK writes their checkbox state back to the table.
 * Dialog and popup taps mostly post Messages to m_handle, which handleMessage then carries out.
 * Most outcomes finish the activity with a result Intent whose EXTRA_RETURNMODE tells the caller
 * which extras to read, while m_iCurrentType and m_iCurrentItem pick the table, icon, title and
 * row acted on.
 */
package com.GarteTia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MapPoint extends Activity implements android.os.Handler.Callback {
	// 结果返回模式
	static public final String EXTRA_CURRENT_OVERLAY = "CurrentOvarlay";    	// 当前所选结果
	/**
	 * Every result Intent built here carries this key with one RETURNMODE_ value, and that value
	 * decides which of the EXTRA_ keys below are also present.
	 */
	static public final String EXTRA_RETURNMODE = "ReturnMode"; 				// 结果返回模式
	public static final int RETURNMODE_SEARCH = 0;			// 直接搜索
	public static final int RETURNMODE_ADVSEARCH = 1;		// 高级搜索
	public static final int RETURNMODE_GOTOSEARCH = 2;		// 跳转到查找点
	public static final int RETURNMODE_OK = 3;				// 确认返回
	public static final int RETURNMODE_KEYSEARCH = 4;		// 指定类型搜索
	// RETURNMODE_SEARCH扩展字段
	static public final String EXTRA_SEARCHTEXT = "SearchText"; // 搜索关键字
	// RETURNMODE_ADVSEARCH 扩展字段
	static public final String EXTRA_SEARCHPRIVENCE = "Province"; 	// 地区
	static public final String EXTRA_SEARCHCLASS = "Class"; 		// 类型
	static public final String EXTRA_SEARCHCITY = "City";			// 城市
	// RETURNMODE_GOTOSEARCH 扩展字段
	static public final String EXTRA_GOTOLAT = "LAT";
	/**
	 * The goto extras carry the integer _iLat and _iLng of the chosen row, exactly as read from
	 * the table, plus its title.
	 */
	static public final String EXTRA_GOTOLNG = "LNG";
	static public final String EXTRA_GOTONAME = "PointName"; 	// 点的名称
	static public final String EXTRA_GOTOBY = "GoBy";   		// 前往方式
	static public final String EXTRA_GOTOPOLICY = "GoPolicy"; 	// 前往策略

	// 点的种类
	int m_iCurrentType = Main.OVERLAYTYPE_POI_AUTO;

	// 前往模式
	public static final int POINT_GOTO_BYBUS = 0;
	/**
	 * These are sent as arg1 of MSG_GOTOPOINT and returned under EXTRA_GOTOBY; the point dialog
	 * sends BYBUS, BYCAR and SELF.
	 */
	public static final int POINT_GOTO_BYCAR = 1;
	public static final int POINT_GOTO_BYSTEP = 2;
	public static final int POINT_GOTO_SELF = 3;
	public static final int POINT_GOTO_APPOINTMENT = 4;

	// 数据传递
	private String m_sMyNumber;
	/**
	 * Filled from the launching Intent in onCreate and null when that extra is absent; they are
	 * copied into saved favorites and shared positions.
	 */
	private String m_sCurrentProvince;
	private String m_sCurrentCity;
	private String m_sSearchClass;

	/**
	 * The adapter wraps this very list, so the fill methods clear and refill it in place rather
	 * than replacing it, keeping the adapter in step.
	 */
	private ArrayList<FMListItem> m_List;
	private MapPointAdapter m_ListAdapter;
	private ListView m_lvPoints;
	/**
	 * Created with this activity as its Callback, so posted messages run later in handleMessage on
	 * the same looper, after the dialog click that sent them has returned.
	 */
	private Handler m_handle;
	/**
	 * Kept so handleMessage can read the province, city, class and keyword fields after the OK
	 * button posts MSG_ADVSEARCH.
	 */
	private Dialog m_AdvDialog;
	/**
	 * Routes popup menu clicks into onOptionsItemSelected, so the More popup and the options menu
	 * share one handler over the same mappoint_menu items.
	 */
	private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return onOptionsItemSelected(item);
		}

	};

	// 对话框ID
	private static final int DIALOG_NOSEARCHTEXT = 1;
	/**
	 * IDs for showDialog; onCreateDialog builds each dialog once and onPrepareDialog refreshes it
	 * before every later show.
	 */
	private static final int DIALOG_ADVSEARCH = 2;
	private static final int DIALOG_POINTACT = 3;
	private static final int DIALOG_SHAREPOS = 6;
	private static final int DIALOG_APPOINTMENT = 7;

	// 消息ID
	public static final int MSG_ADVSEARCH = 1212;
	/**
	 * Values of Message.what handled in handleMessage; any extra data travels in arg1, arg2 or a
	 * Bundle.
	 */
	public static final int MSG_GOTOPOINT = 1213;
	public static final int MSG_TITLESEL = 1214;
	public static final int MSG_PHONEPOINT = 1215;
	public static final int MSG_HYPERLINK = 1216;
	public static final int MSG_APPOINTMENT = 1217;
	public static final int MSG_SHAREPOSITION = 1218;
	/**
	 * Used as arg1 of MSG_ADVSEARCH; only OK is posted here, because the cancel button cancels the
	 * dialog directly.
	 */
	public static final int MSG_ADVSEARCH_CANCEL = 0;
	public static final int MSG_ADVSEARCH_OK = 1;
	// 当前选择的项
	private int m_iCurrentItem = 0;
	// bundle常量
	public final static String BUNDLE_POINTPHONENUM = "POINT_PHONENUM";

	/**
	 * Holds one list row as read from a table row. _bSelected is changed by the row checkbox and
	 * the menu actions and is written back by updateDBItem, while _sHyper and _iFlags are set
	 * after construction by the fill methods.
	 */
	class FMListItem {
		public String _sTitle;
		public int _iFlags;
		public String _sDescription;
		public int _iLat;
		public int _iLng;
		public boolean _bSelected;
		public String _uid;
		public String _sPhone;
		public int _iID;
		public String _sHyper;

		FMListItem(int iID, String sTitle, String sDescription, int iLat,
				int iLng, boolean bSelected, String uid, String sPhone) {
			_iID = iID;
			_sTitle = sTitle;
			_sDescription = sDescription;
			_iLat = iLat;
			_iLng = iLng;
			_bSelected = bSelected;
			_uid = uid;
			_sPhone = sPhone;
		}
	}

	/**
	 * Draws each FMListItem with an icon for the current overlay type, title, description and
	 * checkbox. m_iSelCount numbers the ticked rows as they are drawn.
	 */
	class MapPointAdapter extends ArrayAdapter<FMListItem> {
		int m_iResource;
		int m_iSelCount;

		MapPointAdapter(Context context, int res, List<FMListItem> objects) {
			super(context, res, objects);
			m_iResource = res;
			m_iSelCount = 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The letter counter restarts whenever the first row is drawn, so a pass from the top
			// numbers ticked rows from A or a again.
			if (position == 0) {
				m_iSelCount = 0;
			}

			LinearLayout layView;
			// A fresh row is a LinearLayout with the row layout inflated into it, so the cast of a
			// recycled convertView holds because every row comes from this branch.
			if (convertView == null) {
				layView = new LinearLayout(getContext());

				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(m_iResource, layView, true);
			} else {
				layView = (LinearLayout) convertView;
			}
			TextView txtNumber = (TextView) layView
					.findViewById(R.id.txt_PointListRow1);
			// The number label's background shows which overlay type is listed, and unknown types
			// fall back to the favorite icon.
			switch (m_iCurrentType) {
			// 自动搜索POI
			case Main.OVERLAYTYPE_POI_AUTO:
				txtNumber.setBackgroundResource(R.drawable.autopoi);
				break;
			case Main.OVERLAYTYPE_POI_FAVORITE:
				txtNumber.setBackgroundResource(R.drawable.mappoint);
				break;
			case Main.OVERLAYTYPE_RECOMMAND_SYS:
				txtNumber.setBackgroundResource(R.drawable.sysrecommand);
				break;
			case Main.OVERLAYTYPE_RECOMMAND_FRIEND:
				txtNumber.setBackgroundResource(R.drawable.friendrecommand);
				break;
			case Main.OVERLAYTYPE_FRIEND_APPOINTMENT:
				txtNumber.setBackgroundResource(R.drawable.appointment_point);
				break;
			default:
				txtNumber.setBackgroundResource(R.drawable.mappoint);
				break;
			}
			TextView txtTitle = (TextView) layView
					.findViewById(R.id.txt_PointName);
			TextView txtAddress = (TextView) layView
					.findViewById(R.id.txt_PointAddress);
			CheckBox chkSel = (CheckBox) layView
					.findViewById(R.id.chk_PointListRow3);
			final FMListItem item = getItem(position);
			// The listener is bound again on every call, so a recycled checkbox updates the item
			// now shown in it rather than the one it showed before.
			chkSel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						item._bSelected = true;
					} else {
						item._bSelected = false;
					}
				}

			});

			txtTitle.setText(getItem(position)._sTitle);
			txtAddress.setText(getItem(position)._sDescription);
			chkSel.setChecked(getItem(position)._bSelected);

			// Ticked rows get a letter from the counter: with three ticked rows drawn in order,
			// the third shows " C" for auto POIs and " c" for other types. Unticked rows show
			// nothing and do not advance the count.
			if (getItem(position)._bSelected) {
				char cNumber;
				if (m_iCurrentType == Main.OVERLAYTYPE_POI_AUTO) {
					cNumber = (char) ('A' + m_iSelCount);
				} else {
					cNumber = (char) ('a' + m_iSelCount);
				}
				String sNo = " " + cNumber;
				txtNumber.setText(sNo);
				m_iSelCount++;
			} else {
				txtNumber.setText("");
			}

			return layView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Clears the letter counter before the list redraws so labels restart after
			// select-all, invert or a reload.
			m_iSelCount = 0;
			super.notifyDataSetChanged();
		}

	}

	/**
	 * Toggles the search bar between shown and gone; it is bound to the search image button.
	 */
	private void switchSearchView() {
		LinearLayout layTitle = (LinearLayout) findViewById(R.id.layout_point_title);
		if (layTitle.getVisibility() == View.VISIBLE) {
			layTitle.setVisibility(View.GONE);
		} else{
			layTitle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sets the search bar's visibility directly instead of toggling it.
	 */
	public void showSearchView(boolean isShow) {
		LinearLayout layTitle = (LinearLayout) findViewById(R.id.layout_point_title);
		if(isShow) {
			layTitle.setVisibility(View.VISIBLE);
		} else {
			layTitle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the same mappoint_menu as onCreateOptionsMenu, and doPopupMenu forwards its clicks
	 * to the same handler.
	 */
	private void showPopupMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.setOnMenuItemClickListener(doPopupMenu);
		popup.inflate(R.menu.mappoint_menu);
		popup.show();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 初始化部分
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, as Android rejects window
		// features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mappoint);
		// 消息处理句柄
		m_handle = new Handler(this);
		// 获取详细部分表格
		m_lvPoints = (ListView) findViewById(R.id.lst_MapPoint);
		// 各个构件填充
		m_List = new ArrayList<FMListItem>();
		// The row layout id is kept by the adapter and inflated for each new row.
		m_ListAdapter = new MapPointAdapter(this, R.layout.mappointlist, m_List);
		m_lvPoints.setAdapter(m_ListAdapter);

		m_lvPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int iPosition, long lID) {
				// Remembers the tapped position, which the point dialog, sharing, saving and the
				// goto and link messages all use as the current row.
				m_iCurrentItem = iPosition;
				showDialog(DIALOG_POINTACT);
			}
		});
		m_lvPoints.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int iPosition, long lID) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// 返回按钮
		ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_pointleft);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id check keeps this listener tied to the return button, which ends the
				// activity through returnOK.
				if (v.getId() == R.id.btn_pointleft) {
					returnOK();
				}
			}
		});
		ImageButton btnSearchView = (ImageButton)findViewById(R.id.btn_pointsearch);
		btnSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchSearchView();
			}
		});
		// 更多按钮
		ImageButton btnMore = (ImageButton)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		// 标题按钮
		TextView tvTitle  = (TextView) findViewById(R.id.btn_pointtitle);
		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAndShowTitleDlg();

			}

		});
		// 搜索部分
		Button btnSearch = (Button) findViewById(R.id.btn_Search);
		// Search, advanced search and the five category buttons share one listener that branches
		// on the view id.
		btnSearch.setOnClickListener(onButtonClickListener);
		// 高级搜索部分
		Button btnAdvSearch = (Button) findViewById(R.id.btn_AdvSearch);
		btnAdvSearch.setOnClickListener(onButtonClickListener);
		// 搜索INFO
		ImageButton btnEat = (ImageButton) findViewById(R.id.btn_eat);
		btnEat.setOnClickListener(onButtonClickListener);
		ImageButton btnHotal = (ImageButton) findViewById(R.id.btn_hotal);
		btnHotal.setOnClickListener(onButtonClickListener);
		ImageButton btnShop = (ImageButton) findViewById(R.id.btn_shop);
		btnShop.setOnClickListener(onButtonClickListener);
		ImageButton btnTraval = (ImageButton) findViewById(R.id.btn_traval);
		btnTraval.setOnClickListener(onButtonClickListener);
		ImageButton btnBank = (ImageButton) findViewById(R.id.btn_bank);
		btnBank.setOnClickListener(onButtonClickListener);

		// 从intent中获取数据
		Intent ittParent = getIntent();
		// Loads the list early only when the caller says points exist; onResume reloads it anyway
		// before the screen is shown.
		if (ittParent.getBooleanExtra("hadPoints", false)) {
			refreshListAdapter();
		}
		// The province key is spelled "privence" as the caller sends it; these values stay null if
		// the caller leaves them out.
		m_sCurrentProvince = ittParent.getStringExtra("privence");
		m_sCurrentCity = ittParent.getStringExtra("city");
		m_sSearchClass = ittParent.getStringExtra("SearchClass");
		m_sMyNumber = ittParent.getStringExtra("MyNumber");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Writes checkbox state back and sets the OK result with the current overlay type before
		// finishing.
		returnOK();
	}

	/**
	 * Builds a single-choice list of overlay types with the current type preselected. A pick posts
	 * MSG_TITLESEL and closes the dialog, and handleMessage then switches the list.
	 */
	private Dialog createAndShowTitleDlg() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		String sTitle = getResources().getString(R.string.selectedpoint);
		builder.setTitle(sTitle);
		// For example, with favorites on show the index is 1, so the second entry of
		// mappoint_title_dlg starts checked.
		int iSel = overlayTypeToTitleIndex(m_iCurrentType);
		String[] sItems = getResources().getStringArray(R.array.mappoint_title_dlg);
		builder.setSingleChoiceItems(sItems, iSel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int item) {
				// The switch is posted rather than done here, so it runs after the click callback,
				// once the dialog has been dismissed.
				sendTitleSelMsg(item);
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
		return alert;
	}

	/**
	 * Maps an overlay type to its position in the title list: favorite 1, friend 2, system 3,
	 * appointment 4. Auto POI and any other value give 0, and titleIndexToOverlayType reverses
	 * this, so favorite goes to 1 and back to favorite.
	 */
	private int overlayTypeToTitleIndex(int iOverlayType) {
		int iResult = 0;
		switch (iOverlayType) {
		case Main.OVERLAYTYPE_POI_FAVORITE:
			iResult = 1;
			break;
		case Main.OVERLAYTYPE_RECOMMAND_FRIEND:
			iResult = 2;
			break;
		case Main.OVERLAYTYPE_RECOMMAND_SYS:
			iResult = 3;
			break;
		case Main.OVERLAYTYPE_FRIEND_APPOINTMENT:
			iResult = 4;
			break;
		default:
			break;

		}
		return iResult;
	}

	private int titleIndexToOverlayType(int iIndex) {
		// Index 0 and any index outside 1 to 4 map back to auto POI.
		int iResult = Main.OVERLAYTYPE_POI_AUTO;
		switch (iIndex) {
		case 1:
			iResult = Main.OVERLAYTYPE_POI_FAVORITE;
			break;
		case 2:
			iResult = Main.OVERLAYTYPE_RECOMMAND_FRIEND;
			break;
		case 3:
			iResult = Main.OVERLAYTYPE_RECOMMAND_SYS;
			break;
		case 4:
			iResult = Main.OVERLAYTYPE_FRIEND_APPOINTMENT;
			break;
		default:
			break;
		}
		return iResult;
	}

	private void sendTitleSelMsg(int iItem) {
		// arg1 carries the chosen list position for handleMessage to convert.
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iItem;
		msg.what = MSG_TITLESEL;
		msg.sendToTarget();
	}

	/**
	 * 返回处理
	 */
	private void returnOK() {
		// 刷新数据库部分
		updateDBItem(m_iCurrentType);

		// 返回结果
		Intent returnIntent = new Intent();
		// The ticked states are stored just before this, and the result then tells the caller
		// which overlay type was on show.
		returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_OK);
		returnIntent.putExtra(EXTRA_CURRENT_OVERLAY, m_iCurrentType);
		setResult(RESULT_OK, returnIntent);
		// Finishing here is what hands the result to the activity that started this one.
		finish();

	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the default handling; nothing here consumes them.
		return super.onTouchEvent(event);
	}

	/**
	 * 更新数据库部分（把CheckBox的选择结果刷新到对应数据库表中）
	 */
	private int updateDBItem(int iType) {
		
		// Writes each row's checkbox state to its table row by ID: to the temp table when iType is
		// auto POI, otherwise to the recommend table.
		ContentResolver crDB = getContentResolver();
		
		// 作成迭代器
		Iterator<FMListItem> it = m_List.iterator();
		// One ContentValues is reused; each pass overwrites the same single key, so every update
		// sets only that column for the row whose ID matches.
		ContentValues cvValues = new ContentValues();
		if (iType == Main.OVERLAYTYPE_POI_AUTO) {
			// 更新TEMP数据库表
			final String sWhere = "ID = ?";
			while (it.hasNext()) {
				FMListItem item = it.next();
				int iID = item._iID;
				cvValues.put("SELECTED", item._bSelected);
				final String[] sWhereArgs = { Integer.toString(iID)};
				crDB.update(MapPointDBProvider.DB_TEMP_URI, cvValues, sWhere, sWhereArgs);
			}
		} else {
			// 更新推荐点数据库
			final String sWhere = "ID = ?";
			while (it.hasNext()) {
				FMListItem item = it.next();
				int iID = item._iID;
				// The recommend table's selection column is written as SELETED, the same name
				// saveCurrentPointToFavority inserts.
				cvValues.put("SELETED", item._bSelected);
				final String[] sWhereArgs = { Integer.toString(iID)};
				crDB.update(MapPointDBProvider.DB_POSRECOMMAND_URI, cvValues, sWhere, sWhereArgs);
			}
		}
		// Returns the number of rows in the list, not the count the updates touched.
		return m_List.size();
	}
	/**
	 * 刷新列表
	 */
	private int refreshListAdapter() {
		
		// Reloads m_List from the table that matches m_iCurrentType and returns the row count the
		// cursor reported.
		ContentResolver crDB = getContentResolver();
		
		int iCount = 0;
		// 判断类型
		switch (m_iCurrentType) {
		// 自动搜索POI
		case Main.OVERLAYTYPE_POI_AUTO: {
			// Auto POI lists every row of the temp table.
			Cursor cursor = crDB.query(MapPointDBProvider.DB_TEMP_URI,
					null, null, null, null);
			iCount = fillPoiTempToList(cursor);
			cursor.close();
			break;
		}
		// 收藏点
		case Main.OVERLAYTYPE_POI_FAVORITE: {
			// Favorites are filtered by the favorite TYPE value passed as a bound argument.
			final String sWhere = "TYPE = ?";
			final String[] sArgs = { Integer.toString(MapPointDBProvider.SHARE_POS_TYPE_FAVORITY) };
			Cursor cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,
					null, sWhere, sArgs, null);
			iCount = fillRecommandPosToList(cursor);
			cursor.close();
			break;
		}
		// 推荐点
		case Main.OVERLAYTYPE_RECOMMAND_SYS:
		case Main.OVERLAYTYPE_RECOMMAND_FRIEND:
		case Main.OVERLAYTYPE_FRIEND_APPOINTMENT: {
			// For these three the overlay-type constant itself is used as the TYPE value, written
			// straight into the filter.
			final String sWhere = "TYPE=" + m_iCurrentType;
			Cursor cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,
					null, sWhere, null, null);
			iCount = fillRecommandPosToList(cursor);
			cursor.close();
			break;
		}
		}
		// An unknown type matches no case, leaves m_List as it was and returns 0.
		return iCount;
	}

	/**
	 * Rebuilds m_List from a recommend-table cursor by column position: 0 ID, 1 uid, 2 title, 3
	 * description, 4 phone, 5 lat, 6 lng, 7 hyper, 13 flags, 14 selected.
	 */
	private int fillRecommandPosToList(Cursor cursor) {
		int iCount = cursor.getCount();
		m_List.clear();
		// An empty cursor fails moveToFirst, so the list stays cleared and the adapter still
		// redraws it empty.
		if (cursor.moveToFirst()) {
			do {
				int iId = cursor.getInt(0);
				String sTitle = cursor.getString(2);
				String sDes = cursor.getString(3);
				int iLat = cursor.getInt(5);
				int iLng = cursor.getInt(6);
				String sPhone = cursor.getString(4);
				int iSel = cursor.getInt(14);
				// Only a stored 1 counts as ticked; 0 or any other value leaves the row unticked.
				boolean bSelected = (iSel == 1);
				String suid = cursor.getString(1);
				FMListItem item = new FMListItem(iId, sTitle, sDes, iLat, iLng,
						bSelected, suid, sPhone);
				item._sHyper = cursor.getString(7);
				item._iFlags = cursor.getInt(13);
				m_List.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		m_ListAdapter.notifyDataSetChanged();
		return iCount;
	}

	/**
	 * Rebuilds m_List from a temp-table cursor, whose positions differ: 0 ID, 1 title, 2 lat, 3
	 * lng, 4 description, 6 selected, 7 uid, 8 phone, 9 flags; no link is read.
	 */
	private int fillPoiTempToList(Cursor cursor) {
		int iCount = cursor.getCount();
		m_List.clear();
		if (cursor.moveToFirst()) {
			do {
				int iId = cursor.getInt(0);
				String sTitle = cursor.getString(1);
				String sDes = cursor.getString(4);
				int iLat = cursor.getInt(2);
				int iLng = cursor.getInt(3);
				String sPhone = cursor.getString(8);
				int iSel = cursor.getInt(6);
				boolean bSelected = (iSel == 1);
				String suid = cursor.getString(7);
				FMListItem item = new FMListItem(iId, sTitle, sDes, iLat, iLng,
						bSelected, suid, sPhone);
				item._iFlags = cursor.getInt(9);
				m_List.add(item);
			} while (cursor.moveToNext());
			m_ListAdapter.notifyDataSetChanged();
		}
		cursor.close();
		m_ListAdapter.notifyDataSetChanged();
		return iCount;
	}

	/**
	 * Returns the typed keyword for a plain search and ends the activity.
	 */
	private void returnSearchResult(String sSearch) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_SEARCH);
		returnIntent.putExtra(EXTRA_SEARCHTEXT, sSearch);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Returns a keyword plus the category name under EXTRA_SEARCHCLASS, and ends the activity.
	 */
	private void returnKeySearchResult(String sSearch, String sClass) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_KEYSEARCH);
		returnIntent.putExtra(EXTRA_SEARCHTEXT, sSearch);
		returnIntent.putExtra(EXTRA_SEARCHCLASS, sClass);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * sCity arrives as null when the all-city entry was picked, and sClass as empty for the
	 * catch-all class.
	 */
	private void returnAdvSearchResult(String sPrivence, String sCity,
			String sClass, String sSearch) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_ADVSEARCH);
		returnIntent.putExtra(EXTRA_SEARCHPRIVENCE, sPrivence);
		returnIntent.putExtra(EXTRA_SEARCHCITY, sCity);
		returnIntent.putExtra(EXTRA_SEARCHCLASS, sClass);
		returnIntent.putExtra(EXTRA_SEARCHTEXT, sSearch);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * iMathod is the position chosen in the route policy spinner, returned under EXTRA_GOTOPOLICY.
	 */
	private void returnGotoPointResult(int iLat, int iLng, int iGotoMode,
			int iMathod, String sName) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_GOTOSEARCH);
		returnIntent.putExtra(EXTRA_GOTOBY, iGotoMode);
		returnIntent.putExtra(EXTRA_GOTOPOLICY, iMathod);
		returnIntent.putExtra(EXTRA_GOTOLAT, iLat);
		returnIntent.putExtra(EXTRA_GOTOLNG, iLng);
		returnIntent.putExtra(EXTRA_GOTONAME, sName);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id with no case below.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NOSEARCHTEXT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Shown when search is pressed with an empty box; its OK button only dismisses it.
			builder.setMessage(R.string.nosearchtext_diamessage)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder.create();
			break;
		}
		case DIALOG_ADVSEARCH: {
			dialog = createDlgAdvSearch();
			break;
		}
		case DIALOG_POINTACT: {
			dialog = createDlgPointAct();
			break;
		}
		case DIALOG_SHAREPOS: {
			dialog = createDlgSharePos();
			break;
		}
		}
		return dialog;
	}

	/**
	 * The note and rating fields feed two actions: save keeps the current row as a local favorite,
	 * and share both saves it and sends it out through FMRefreshWeb.
	 */
	private Dialog createDlgSharePos() {
		final Dialog dlgInfo = new Dialog(this);
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dlgInfo.setTitle(R.string.share_position);
		dlgInfo.setContentView(R.layout.dlgsharepos);
		Button btnCancel = (Button) dlgInfo.findViewById(R.id.btn_shareposno);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlgInfo.dismiss();
			}
		});
		Button btnSave = (Button) dlgInfo.findViewById(R.id.btn_sharepossave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 首先获取评论的内容
				EditText edt = (EditText) dlgInfo
						.findViewById(R.id.edt_sharepos);
				String sNote = edt.getText().toString();
				RatingBar bar = (RatingBar) dlgInfo
						.findViewById(R.id.ratbar_sharepos);
				// The bar's progress value is what gets stored as STAR and sent as the share
				// rating.
				int iRat = bar.getProgress();
				saveCurrentPointToFavority(sNote, iRat);
				dlgInfo.dismiss();
			}
		});
		Button btnShare = (Button) dlgInfo.findViewById(R.id.btn_shareposyes);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 首先获取评论的内容
				EditText edt = (EditText) dlgInfo
						.findViewById(R.id.edt_sharepos);
				String sNote = edt.getText().toString();
				RatingBar bar = (RatingBar) dlgInfo
						.findViewById(R.id.ratbar_sharepos);
				int iRat = bar.getProgress();
				sharePointToWeb(sNote, iRat);
				dlgInfo.dismiss();
			}
		});
		return dlgInfo;
	}

	private void saveCurrentPointToFavority(String sNote, int iStar) {
		
		// Inserts a new favorite-type row built from the current list row; nothing checks for an
		// existing copy, so saving twice adds two rows.
		ContentResolver crDB = getContentResolver();
		
		ContentValues cvValues = new ContentValues();
		FMListItem lItem = (FMListItem) m_lvPoints.getAdapter().getItem(
				m_iCurrentItem);
		cvValues.put("TITLE", lItem._sTitle);
		cvValues.put("LAT", lItem._iLat);
		cvValues.put("LNG", lItem._iLng);
		cvValues.put("TYPE", MapPointDBProvider.SHARE_POS_TYPE_FAVORITY);
		cvValues.put("DESCRIPTION", lItem._sDescription);
		// DATE is stored as milliseconds since the epoch at the moment of saving.
		cvValues.put("DATE", (new Date()).getTime());
		// The new favorite is stored already ticked.
		cvValues.put("SELETED", 1);
		cvValues.put("MAPID", lItem._uid);
		cvValues.put("PHONE", lItem._sPhone);
		cvValues.put("RECOMMANDNOTE", sNote);
		cvValues.put("STAR", iStar);
		// Province and city come from the launching Intent, not from the list row.
		cvValues.put("PROVINCE", m_sCurrentProvince);
		cvValues.put("CITY", m_sCurrentCity);
		cvValues.put("FLAGS", lItem._iFlags);
		cvValues.put("HYPER", lItem._sHyper);
		crDB.insert(MapPointDBProvider.DB_POSRECOMMAND_URI, cvValues);
	}

	public void sharePointToWeb(String sNote, int iStar) {
		// Works on the row at m_iCurrentItem, the last one tapped.
		FMListItem item = (FMListItem) m_lvPoints.getAdapter().getItem(
				m_iCurrentItem);
		if (item != null) {
			// 首先保存到Favority中
			saveCurrentPointToFavority(sNote, iStar);
			// 之后开始提交到网络上
			FMRefreshWeb.FMSharePositionData posData = new FMRefreshWeb.FMSharePositionData();
			posData._sMapID = item._uid;
			posData._sTitle = item._sTitle;
			posData._sDescription = item._sDescription;
			posData._iLAT = item._iLat;
			posData._iLNG = item._iLng;
			posData._sProvince = m_sCurrentProvince;
			posData._sCity = m_sCurrentCity;
			posData._sClass = m_sSearchClass;
			posData._sShareNote = sNote;
			posData._iShareStar = iStar;
			posData._sPhone = item._sPhone;
			posData._sHyper = item._sHyper;
			posData._iFlags = item._iFlags;
			// The request gets this activity, its handler and the caller-supplied number.
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.sharePosition(posData);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Called before each show of a dialog, so the point dialog is refilled from the currently
		// tapped row even though onCreateDialog built it only once.
		switch (id) {
		case DIALOG_POINTACT: {
			TextView txtInfo = (TextView) dialog
					.findViewById(R.id.txt_pointinfo);
			FMListItem lItem = (FMListItem) m_lvPoints.getAdapter().getItem(
					m_iCurrentItem);
			txtInfo.setText(lItem._sTitle + "\n" + lItem._sDescription + "\n");
			if (lItem._sHyper != null) {
				// Info text turns blue serif only when the row has a link string and its flags
				// carry the has-link bit.
				if ((lItem._iFlags & MapPointDBProvider.SHARE_POS_FLAGS_HASHYPER) == MapPointDBProvider.SHARE_POS_FLAGS_HASHYPER) {
					txtInfo.setTextColor(Color.BLUE);
					txtInfo.setTypeface(Typeface.SERIF);
				}
			}
			// 设置电话号码
			TextView txtPhone = (TextView) dialog
					.findViewById(R.id.txt_pointphone);
			// The phone text set here is what the dial button reads back later.
			txtPhone.setText(lItem._sPhone);
			break;
		}
		}
	}

	private Dialog createDlgAdvSearch() {
		// The dialog is kept in m_AdvDialog so its fields can be read when the OK message is
		// handled.
		m_AdvDialog = new Dialog(this);
		Window win = m_AdvDialog.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		m_AdvDialog.setTitle(R.string.advsearch);
		m_AdvDialog.setContentView(R.layout.dlgpointsearch);
		Button btnOk = (Button) m_AdvDialog.findViewById(R.id.btn_advsearchok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendAdvSearchOkMsg();
			}
		});
		Button btnCancel = (Button) m_AdvDialog
				.findViewById(R.id.btn_advsearchcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_AdvDialog.cancel();
			}
		});
		// 设置省
		Spinner spnPrivence = (Spinner) m_AdvDialog
				.findViewById(R.id.spnprivence);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.province_array,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnPrivence.setAdapter(adapter);
		spnPrivence
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// Each province choice rebuilds the city spinner from that province's city array.
				fillCitySpinner(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			private void fillCitySpinner(int idx) {
				// 首先根据各自的地区与城市对应
				Spinner spnCity = (Spinner) m_AdvDialog
						.findViewById(R.id.spncity);
				// These arrays follow the order of province_array, and the chosen province
				// position indexes straight into them, so both lists must stay the same length and
				// order.
				int[] cityarry = { R.array.city_array_anhui,
						R.array.city_array_beijing,
						R.array.city_array_chongqing,
						R.array.city_array_fujian, R.array.city_array_gansu,
						R.array.city_array_guangdong,
						R.array.city_array_guangxi,
						R.array.city_array_guizhou, R.array.city_array_hainan,
						R.array.city_array_hebei, R.array.city_array_henan,
						R.array.city_array_heilongjiang,
						R.array.city_array_hubei,
						R.array.city_array_hunan, R.array.city_array_jilin,
						R.array.city_array_jiangsu,
						R.array.city_array_jiangxi,
						R.array.city_array_liaoning,
						R.array.city_array_neimenggu,
						R.array.city_array_ningxia, R.array.city_array_qinghai,
						R.array.city_array_shandong,
						R.array.city_array_shanxi,
						R.array.city_array_shanxi1,
						R.array.city_array_shanghai,
						R.array.city_array_sichuan, R.array.city_array_taiwan,
						R.array.city_array_tianjin,
						R.array.city_array_xizang,
						R.array.city_array_xianggang,
						R.array.city_array_xinjiang, R.array.city_array_yunnan,
						R.array.city_array_zhejiang };
				ArrayAdapter<?> adpCity = ArrayAdapter.createFromResource(
						MapPoint.this, cityarry[idx],
						android.R.layout.simple_spinner_item);
				adpCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnCity.setAdapter(adpCity);
			}
		});
		// Preselects the second province; the selection listener then fills the city spinner to
		// match before the user touches it.
		spnPrivence.setSelection(1);
		// 设置类型
		Spinner spnClass = (Spinner) m_AdvDialog.findViewById(R.id.spnclass);
		ArrayAdapter<CharSequence> adpClass = ArrayAdapter
				.createFromResource(this, R.array.class_array,
						android.R.layout.simple_spinner_item);
		adpClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnClass.setAdapter(adpClass);
		// The class spinner lists class_array; a chosen entry becomes EXTRA_SEARCHCLASS.
		return m_AdvDialog;
	}

	private Dialog createDlgPointAct() {
		// The info text opens the row's link, the phone icon dials, the star icon opens sharing,
		// and the bus, car and walk icons request a route with the chosen policy.
		final Dialog dlgPoint = new Dialog(this);
		Window winPoint = dlgPoint.getWindow();
		winPoint.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dlgPoint.setTitle(R.string.selectedpoint);
		dlgPoint.setContentView(R.layout.dlgmappointact);
		// 点的描述
		TextView txtInfo = (TextView) dlgPoint.findViewById(R.id.txt_pointinfo);
		txtInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link message carries the current row index; showPosWebHyper then decides
				// whether to open anything.
				sendHyperMessage(m_iCurrentItem);
				dlgPoint.dismiss();
			}

		});
		// 电话
		ImageView btnPointPhone = (ImageView) dlgPoint.findViewById(R.id.img_toast_detail);
		btnPointPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number comes from the text view onPrepareDialog filled, not from the list
				// row.
				TextView txtPhone = (TextView) dlgPoint.findViewById(R.id.txt_pointphone);
				String sPhone = txtPhone.getText().toString();
				sendPhoneMessage(sPhone);
				dlgPoint.dismiss();
			}

		});
		// 退出
		ImageView btnPointCancel = (ImageView) dlgPoint.findViewById(R.id.img_toast_exit);
		btnPointCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgPoint.dismiss();
			}

		});
		// 分享位置
		ImageView btnPointFavority = (ImageView) dlgPoint.findViewById(R.id.img_toast_favorite);
		btnPointFavority.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendSharePositionMessage();
				dlgPoint.dismiss();
			}

		});
		// 坐公交
		ImageView btnPointBus = (ImageView) dlgPoint.findViewById(R.id.img_toast_bus);
		btnPointBus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Spinner spnMathod = (Spinner) dlgPoint
						.findViewById(R.id.spn_routepolicy);
				// The policy is the spinner position in pointbus_array, passed on unchanged as
				// arg2.
				int iMathod = spnMathod.getSelectedItemPosition();
				sendGotoPointMessage(POINT_GOTO_BYBUS, iMathod);
				dlgPoint.dismiss();
			}

		});
		// 坐汽车
		ImageView btnPointCar = (ImageView) dlgPoint.findViewById(R.id.img_toast_car);
		btnPointCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Spinner spnMathod = (Spinner) dlgPoint
						.findViewById(R.id.spn_routepolicy);
				int iMathod = spnMathod.getSelectedItemPosition();
				sendGotoPointMessage(POINT_GOTO_BYCAR, iMathod);
				dlgPoint.dismiss();
			}

		});
		// 走路
		ImageView btnPointSelf = (ImageView) dlgPoint.findViewById(R.id.img_toast_self);
		btnPointSelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Spinner spnMathod = (Spinner) dlgPoint
						.findViewById(R.id.spn_routepolicy);
				int iMathod = spnMathod.getSelectedItemPosition();
				sendGotoPointMessage(POINT_GOTO_SELF, iMathod);
				dlgPoint.dismiss();
			}

		});
		Spinner spnRoute = (Spinner) dlgPoint
				.findViewById(R.id.spn_routepolicy);
		// The route policy spinner is filled once here; its choice persists across later shows of
		// the dialog.
		ArrayAdapter<?> adapterRoute = ArrayAdapter.createFromResource(
				this, R.array.pointbus_array,
				android.R.layout.simple_spinner_item);
		adapterRoute
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnRoute.setAdapter(adapterRoute);

		return dlgPoint;
	}

	private void sendAdvSearchOkMsg() {
		// Only the OK value is posted; handleMessage reads the dialog fields and returns the
		// advanced search.
		Message msg = m_handle.obtainMessage();
		msg.arg1 = MSG_ADVSEARCH_OK;
		msg.what = MSG_ADVSEARCH;
		msg.sendToTarget();
	}

	private void sendSharePositionMessage() {
		// Only what is set; the handler opens the share dialog.
		Message msg = m_handle.obtainMessage();
		msg.what = MSG_SHAREPOSITION;
		msg.sendToTarget();
	}

	private void sendGotoPointMessage(int iIndex, int iPolicy) {
		// arg1 is the POINT_GOTO_ mode and arg2 the route policy position.
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iIndex;
		msg.arg2 = iPolicy;
		msg.what = MSG_GOTOPOINT;
		msg.sendToTarget();
	}

	private void sendAppointmentMessage() {
		Message msg = m_handle.obtainMessage();
		msg.what = MSG_APPOINTMENT;
		msg.sendToTarget();
	}

	private void sendPhoneMessage(String sPhone) {
		Message msg = m_handle.obtainMessage();
		// The number goes in a Bundle because arg1 and arg2 hold only ints.
		Bundle bData = new Bundle();
		bData.putString(BUNDLE_POINTPHONENUM, sPhone);
		msg.setData(bData);
		msg.what = MSG_PHONEPOINT;
		msg.sendToTarget();
	}

	private void sendHyperMessage(int iIndex) {
		Message msg = m_handle.obtainMessage();
		// arg1 carries the row index to open.
		msg.arg1 = iIndex;
		msg.what = MSG_HYPERLINK;
		msg.sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean bHandled = false;
		// Branches on message id; any Message with an unknown id falls through every case and
		// returns false.
		switch (msg.what) {
		case MSG_ADVSEARCH: {
			// Only the OK value reads the form; any other arg1 runs on into the goto branch below.
			if (msg.arg1 == MSG_ADVSEARCH_OK) {
				// 获取结果
				String sPrivence = (String) ((Spinner) m_AdvDialog
						.findViewById(R.id.spnprivence)).getSelectedItem();
				// City and class default to empty when their spinner has no selection.
				String sCity = "";
				if (((Spinner) m_AdvDialog.findViewById(R.id.spncity))
						.getSelectedItem() != null) {
					sCity = (String) ((Spinner) m_AdvDialog
							.findViewById(R.id.spncity)).getSelectedItem();
				}
				String sClass = "";
				if (((Spinner) m_AdvDialog.findViewById(R.id.spnclass))
						.getSelectedItem() != null) {
					sClass = (String) ((Spinner) m_AdvDialog
							.findViewById(R.id.spnclass)).getSelectedItem();
					// The catch-all class entry is sent as an empty class.
					if (sClass.equals("其他")) {
						sClass = "";
					}
				}
				String sSearch = ((EditText) m_AdvDialog
						.findViewById(R.id.edtkeyword)).getText().toString();
				// The dialog is closed before the result is set and the activity finishes.
				m_AdvDialog.dismiss();
				// The all-city entry is sent as a null city.
				if (sCity.equals(getString(R.string.all_city))) {
					sCity = null;
				}
				returnAdvSearchResult(sPrivence, sCity, sClass, sSearch);
				bHandled = true;
				break;
			}
			// 其他参数时继续执行下一个分支
		}
		case MSG_GOTOPOINT: {
			if (m_iCurrentItem >= 0) {
				// The row at m_iCurrentItem supplies coordinates and title for the route result.
				int iLat = ((FMListItem) m_lvPoints.getAdapter().getItem(
						m_iCurrentItem))._iLat;
				int iLng = ((FMListItem) m_lvPoints.getAdapter().getItem(
						m_iCurrentItem))._iLng;
				String sTitle = ((FMListItem) m_lvPoints.getAdapter().getItem(
						m_iCurrentItem))._sTitle;
				int iGotoMode = msg.arg1;
				int iMathod = msg.arg2;
				returnGotoPointResult(iLat, iLng, iGotoMode, iMathod, sTitle);
				bHandled = true;
				break;
			}
			// 没有选中项时继续执行下一个分支
		}
		case MSG_APPOINTMENT: {
			// Only marks the message handled; it also ends the run from the two branches above
			// when their conditions fail.
			bHandled = true;
			break;
		}
		case MSG_TITLESEL: {
			// Switching type retitles the screen and reloads the list from the matching table.
			m_iCurrentType = titleIndexToOverlayType(msg.arg1);
			changeTitle();
			refreshListAdapter();
			bHandled = true;
			break;
		}
		case MSG_PHONEPOINT: {
			String sPhone = msg.getData().getString(BUNDLE_POINTPHONENUM);
			// A missing number is ignored instead of opening the dialer.
			if (sPhone != null) {
				callPointPhone(sPhone);
			}
			bHandled = true;
			break;
		}
		case MSG_HYPERLINK: {
			int iIndex = msg.arg1;
			// Negative indexes are skipped; others go on to the type and flag checks.
			if (iIndex >= 0) {
				showPosWebHyper(iIndex);
			}
			bHandled = true;
			break;
		}
		case MSG_SHAREPOSITION: {
			// Opens the share dialog with the note and rating fields.
			showDialog(DIALOG_SHAREPOS);
			bHandled = true;
			break;
		}
		}
		return bHandled;
	}

	/**
	 * Sets the title text for m_iCurrentType, with a general title for unknown types.
	 */
	private void changeTitle() {
		String sTitle;
		switch (m_iCurrentType) {
		case Main.OVERLAYTYPE_POI_AUTO: {
			sTitle = getString(R.string.map_title_search);
			break;
		}
		case Main.OVERLAYTYPE_POI_FAVORITE: {
			sTitle = getString(R.string.map_title_favorite);
			break;
		}
		case Main.OVERLAYTYPE_RECOMMAND_FRIEND: {
			sTitle = getString(R.string.map_title_friend);
			break;
		}
		case Main.OVERLAYTYPE_RECOMMAND_SYS: {
			sTitle = getString(R.string.map_title_sys);
			break;
		}
		case Main.OVERLAYTYPE_FRIEND_APPOINTMENT: {
			sTitle = getString(R.string.map_title_appointment);
			break;
		}
		default: {
			sTitle = getString(R.string.title_mappoint);
			break;
		}
		}
		TextView tvTitle = (TextView) findViewById(R.id.btn_pointtitle);
		tvTitle.setText(sTitle);
	}

	private void showPosWebHyper(int iIndex) {
		// Links open only for favorite, friend and system rows; auto POI and appointment rows
		// never open one.
		if ((m_iCurrentType == Main.OVERLAYTYPE_POI_FAVORITE)
				|| (m_iCurrentType == Main.OVERLAYTYPE_RECOMMAND_FRIEND)
				|| (m_iCurrentType == Main.OVERLAYTYPE_RECOMMAND_SYS)) {
			FMListItem item = (FMListItem) m_lvPoints.getAdapter().getItem(
					iIndex);
			// This uses the same flag test as onPrepareDialog, so the link opens only for items
			// with SHARE_POS_FLAGS_HASHYPER.
			if ((item._iFlags & MapPointDBProvider.SHARE_POS_FLAGS_HASHYPER) == MapPointDBProvider.SHARE_POS_FLAGS_HASHYPER) {
				// Opens SharePhotoWap in link mode with the row's link string.
				Intent intentWeb = new Intent(this, SharePhotoWap.class);
				intentWeb.putExtra("ShareWebMode", SharePhotoWap.WAP_SHAREMODE_HYPER);
				intentWeb.putExtra("ShareWebHyper",
						item._sHyper);
				startActivity(intentWeb);
			}
		}
	}

	private void callPointPhone(String sPhone) {
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in and leaves
		// placing the call to the user.
		String sUri = "tel:" + sPhone;
		Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse(sUri));
		startActivity(intentCall);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen refreshes the title and reloads the rows, so table changes
		// made elsewhere show up.
		changeTitle();
		refreshListAdapter();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Field initializers run when the activity object is created, so this listener exists before
	 * onCreate attaches it to the buttons.
	 */
	private android.view.View.OnClickListener onButtonClickListener = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			// 检查是否存在搜索指示
			final int iID = v.getId();
			// The search box is read on every click, so each button uses its current text.
			final TextView edtSearch = (TextView) findViewById(R.id.edt_Search);
			final CharSequence sSearch = edtSearch.getText();
			String sSpecSearch;
			Resources res = getResources();
			switch (iID) {
			case R.id.btn_Search: {
				// 直接发出一个搜索消息
				if (sSearch.toString().length() == 0) {
					showDialog(DIALOG_NOSEARCHTEXT);
				} else {
					returnSearchResult(sSearch.toString());
				}
				break;
			}
			case R.id.btn_AdvSearch: {
				showDialog(DIALOG_ADVSEARCH);
				break;
			}
			case R.id.btn_eat: {
				// With an empty box the keyword is the category word alone; with text "X" it
				// becomes "X" followed by the category word. The class is always the category
				// word.
				if (sSearch.toString().length() == 0) {
					sSpecSearch = res.getString(R.string.search_eat);
				} else {
					sSpecSearch = sSearch.toString()
							+ res.getString(R.string.search_eat);
				}
				returnKeySearchResult(sSpecSearch,
						res.getString(R.string.search_eat));
				break;
			}
			case R.id.btn_shop: {
				if (sSearch.toString().length() == 0) {
					sSpecSearch = res.getString(R.string.search_shop);
				} else {
					sSpecSearch = sSearch.toString()
							+ res.getString(R.string.search_shop);
				}
				returnKeySearchResult(sSpecSearch,
						res.getString(R.string.search_shop));
				break;
			}
			case R.id.btn_hotal: {
				if (sSearch.toString().length() == 0) {
					sSpecSearch = res.getString(R.string.search_hotal);
				} else {
					sSpecSearch = sSearch.toString()
							+ res.getString(R.string.search_hotal);
				}
				returnKeySearchResult(sSpecSearch,
						res.getString(R.string.search_hotal));
				break;
			}
			case R.id.btn_traval: {
				if (sSearch.toString().length() == 0) {
					sSpecSearch = res.getString(R.string.search_traval);
				} else {
					sSpecSearch = sSearch.toString()
							+ res.getString(R.string.search_traval);
				}
				returnKeySearchResult(sSpecSearch,
						res.getString(R.string.search_traval));
				break;
			}
			case R.id.btn_bank: {
				if (sSearch.toString().length() == 0) {
					sSpecSearch = res.getString(R.string.search_bank);
				} else {
					sSpecSearch = sSearch.toString()
							+ res.getString(R.string.search_bank);
				}
				returnKeySearchResult(sSpecSearch,
						res.getString(R.string.search_bank));
				break;
			}
			}
		}
	};

	// 消息
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHanded = false;
		switch (keyCode) {
		// 返回
		case KeyEvent.KEYCODE_BACK: {
			// Back writes the checkbox state and returns RETURNMODE_OK, consuming the key so the
			// default back handling does not run.
			returnOK();
			bHanded = true;
			break;
		}
		default: {
			bHanded = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return bHanded;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The same menu resource the More popup uses.
		inflater.inflate(R.menu.mappoint_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bHandled = false;
		// Select all, invert and delete are handled here; other items go to the default handling.
		switch (item.getItemId()) {
		case R.id.menu_mappoint_selall:
			selectAllItem();
			bHandled = true;
			break;
		case R.id.menu_mappoint_convert:
			convertSelItem();
			bHandled = true;
			break;
		case R.id.menu_mappoint_del:
			deleteSelItem();
			bHandled = true;
			break;
		default:
			bHandled = super.onOptionsItemSelected(item);
			break;
		}
		return bHandled;
	}

	private void selectAllItem() {
		// Ticks every row in memory only; the table is written later by returnOK.
		Iterator<FMListItem> it = m_List.iterator();
		while (it.hasNext()) {
			FMListItem item = it.next();
			item._bSelected = true;
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	private void cancelAllItem() {
		Iterator<FMListItem> it = m_List.iterator();
		while (it.hasNext()) {
			FMListItem item = it.next();
			item._bSelected = false;
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	private void convertSelItem() {
		// Inverts each row's tick, for example two ticked of five becomes three ticked.
		Iterator<FMListItem> it = m_List.iterator();
		while (it.hasNext()) {
			FMListItem item = it.next();
			item._bSelected = !item._bSelected;
		}
		m_ListAdapter.notifyDataSetChanged();
	}

	private void deleteSelItem() {
		// Auto POI lists are never deleted from; only recommend-table types are.
		if (m_iCurrentType != Main.OVERLAYTYPE_POI_AUTO) {
			
			ContentResolver crDB = getContentResolver();
			
			// 仅仅针对推荐点进行操作
			final String sWhere = "ID = ?";
			Iterator<FMListItem> it = m_List.iterator();
			while (it.hasNext()) {
				FMListItem item = it.next();
				if (item._bSelected) {
					int iID = item._iID;
					final String[] sWhereArgs = { Integer.toString(iID)};
					// One delete per ticked row, matched by its ID in the recommend table.
					crDB.delete(MapPointDBProvider.DB_POSRECOMMAND_URI, sWhere, sWhereArgs);
				}
			}
			// Reloading rebuilds the list from the table, so the deleted rows disappear and the
			// others take their stored tick state.
			refreshListAdapter();
		}
	}
}
