/*
 * Shows recommended-photo rows from the photorecommand table as a checkable, pull-to-refresh list
 * and writes the check state back to the table. onResume clears the list and loads page 0 through
 * readGallyitemFromDB, and each pull appends the next ten rows. onPause stores the SELECTED flag
 * of every listed row, so checks made on screen survive only because onPause runs before the next
 * reload. Menu and popup actions change check state in memory or delete checked rows, and any such
 * change sets m_bGallychange, which returnOK reports to the caller. Tapping a thumbnail looks up
 * the row's web file name and opens SharePhotoWap on it.
 */
package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ShareGally extends Activity {
	/**
	 * Values for the EXTRA_RETURNMODE result extra: GALLYCHANGE when anything was checked,
	 * unchecked or deleted while the screen was open, NONE otherwise.
	 */
	public static final int RETURNMODE_NONE = 0;	
	public static final int RETURNMODE_GALLYCHANGE = 1;
	public static final String EXTRA_RETURNMODE = "ReturnMode";
	private static final int DIALOG_DELETE_SHAREGALLY = 1;
	private PullToRefreshListView m_lvGally;
	private String m_sMyNumber;
	/**
	 * Photo ID to highlight; it starts as the SharePhotoID intent extra (0 if absent) and is
	 * replaced by the ID of the last tapped row.
	 */
	private int m_iCurrentPhotoID;
	private ArrayList<FMShareGallyItem> m_ShareGallyList;
	private FMShareGallyAdapter m_ShareGallyAdapter;
	
	/**
	 * Lets the popup menu share the options-menu handler; both inflate sharegally_menu, so they
	 * carry the same item IDs.
	 */
	private PopupMenu.OnMenuItemClickListener doPopupMenu=new PopupMenu.OnMenuItemClickListener(){
		public boolean onMenuItemClick(MenuItem item) {
			return onOptionsItemSelected(item);
		}
	};
	private void showPopupMenu(View anchorView){
		//new一个popupMenu对象
		PopupMenu popup=new PopupMenu(this,anchorView);
		//设置菜单的点击事件
		popup.setOnMenuItemClickListener(doPopupMenu);
		//加载一个Menu的布局
		popup.inflate(R.menu.sharegally_menu);
		//显示菜单
		popup.show();
	}
	/**
	 * One list row, filled from a photorecommand cursor; _bSelected mirrors the row's SELECTED
	 * column (1 means checked) until onPause writes it back.
	 */
	private class FMShareGallyItem{
		int _iID;
		String _sPhone;
		String _sName;
		String _sNote;
		String _sDate;
		byte[] _aThumb;
		boolean _bSelected; 
		FMShareGallyItem(){
		}
		FMShareGallyItem(int iID,String sPhone,String sNote,String sDate,boolean bSel){
			_iID = iID;
			_sPhone = sPhone;
			_sNote = sNote;
			_sDate = sDate;
			_bSelected = bSel;
			_sName = ContactSearchActivity.getDisplayNameByPhone(ShareGally.this, _sPhone,true);
		}
	}
	/**
	 * Builds row views and tracks one highlighted row by adapter index; m_iSelectItem stays -1
	 * until a row is tapped or the start photo is found, and getSelectItem needs it to be a valid
	 * index.
	 */
	private class FMShareGallyAdapter extends ArrayAdapter<FMShareGallyItem> {
		int m_iRes;
		int m_iSelectItem = -1;
		public FMShareGallyAdapter(Context context, int textViewResourceId,
			List<FMShareGallyItem> objects) {
			super(context, textViewResourceId, objects);
			m_iRes = textViewResourceId;
		}
		public void setSelectItem(int iSelect){
			m_iSelectItem = iSelect;
		}
		public FMShareGallyItem getSelectItem(){
			return getItem(m_iSelectItem);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layView;
			// A fresh view inflates the row layout into a new LinearLayout; a recycled one is
			// reused, and its fields are rewritten below.
			if (convertView == null) {
				layView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(inflater);
				vi.inflate(m_iRes, layView, true);
			} else {
				layView = (LinearLayout) convertView;
			}
			final FMShareGallyItem item = getItem(position);
			TextView txtTitle = (TextView)layView.findViewById(R.id.txt_sharegally_title);
			txtTitle.setText(item._sName);
			TextView txtNote = (TextView)layView.findViewById(R.id.txt_sharegally_note);
			txtNote.setText(item._sDate + "-" + item._sNote);
			CheckBox chkSel = (CheckBox)layView.findViewById(R.id.chk_sharegally);
			// The old listener is detached before setChecked, so restoring this item's state on a
			// recycled view does not fire a listener bound to another item and falsely mark the
			// gallery as changed.
			chkSel.setOnCheckedChangeListener(null);
			chkSel.setChecked(item._bSelected);
			chkSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item._bSelected = isChecked;
					ShareGally.this.m_bGallychange = true;
				}
			});
			ImageView img = (ImageView)layView.findViewById(R.id.img_sharegally);
			// The thumbnail is decoded from the stored blob on every bind; with no blob the image
			// view is left as it is.
			if(item._aThumb != null){
				Bitmap bmp = BitmapFactory.decodeByteArray(item._aThumb, 0, item._aThumb.length);
				img.setImageBitmap(bmp);
			}
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSharePhotoWap(item._iID);
				}
			});
			// Yellow marks the row whose index matches m_iSelectItem; every other row is set
			// transparent, which also clears the colour on recycled views.
			if(position == m_iSelectItem){
				layView.setBackgroundColor(Color.YELLOW);
			}else{
				layView.setBackgroundColor(Color.TRANSPARENT);
			}
			return layView;
		}
	}
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharephotogally);
        ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_sharephotogally_left);
        btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnOK();
			}
		});
        ImageButton btnWeb = (ImageButton)findViewById(R.id.btn_share_webmanage);
        btnWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startShareManageWeb();
			}
		});
        ImageButton btnMore = (ImageButton)findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
        m_ShareGallyList = new ArrayList<FMShareGallyItem>();
        // Single choice mode lets the list track one chosen row; the yellow highlight itself comes
        // from the adapter.
        m_lvGally = (PullToRefreshListView)findViewById(R.id.lst_sharephotogally);
        m_lvGally.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        m_ShareGallyAdapter = new FMShareGallyAdapter(this, R.layout.sharephotogallyitems, m_ShareGallyList);
        m_lvGally.setAdapter(m_ShareGallyAdapter);
        m_lvGally.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int iPosition, long ID) {
				// The adapter index is taken as one less than the list position, while the photo
				// ID is read with the unadjusted position from the parent.
				ShareGally.this.m_ShareGallyAdapter.setSelectItem(iPosition - 1);
				ShareGally.this.m_iCurrentPhotoID = ((FMShareGallyItem) parent.getItemAtPosition(iPosition))._iID;
			}
		});
        m_lvGally.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull loads the page after the last one read, appending up to ten more rows,
				// then stamps the refresh header with the current time.
				readGallyitemFromDB(m_iCurrentPage + 1);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				String str = sdf.format(new Date());
				m_lvGally.refreshComplete(str);
			}
			@Override
			public void onLoadMore() {
			}
		});
        Intent intentParent = getIntent();
        // Only the intent extras are read here; the list itself is loaded in onResume.
        m_iCurrentPhotoID = intentParent.getIntExtra("SharePhotoID", 0);
        m_sMyNumber = intentParent.getStringExtra("CurrentPhone");
    }
	private void setNeedRefresh(boolean bIsNeed)
	{
		if(bIsNeed){
			// Refresh and load-more styles stay on only while the last page came back full.
			m_lvGally.setViewStyleFlags(PullToRefreshListView.STYLE_REFRESH | PullToRefreshListView.STYLE_LOADMORE);
		}else{
			m_lvGally.setViewStyleFlags(0);
		}
	}
	@Override    
	public void onBackPressed() {    
		returnOK();
	}	
	/**
	 * Always finishes with RESULT_OK; the caller learns whether the gallery changed from the
	 * EXTRA_RETURNMODE extra.
	 */
	private void returnOK()
	{
		Intent returnIntent = new Intent();
		if(m_bGallychange){
			returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_GALLYCHANGE);
		}else{
			returnIntent.putExtra(EXTRA_RETURNMODE, RETURNMODE_NONE);
		}
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	private void startShareManageWeb(){
		Intent intent = new Intent(this, SharePhotoWap.class);
		intent.putExtra("CurrentPhone", m_sMyNumber);
		intent.putExtra("ShareWebMode", SharePhotoWap.WAP_SHAREMODE_MANAGE);
		startActivity(intent);
	}
	/**
	 * Reads the web file name (column 1) and the recommending phone (column 6) for the photo; with
	 * no matching row it passes ERROR_PHOTO_ID, which SharePhotoWap turns into its no-photo page.
	 */
	private void startSharePhotoWap(int iSharePhotoID){
		ContentResolver crDB = getContentResolver();
		String sWhere = "PICID=";
		sWhere += iSharePhotoID;
		Cursor cursor = crDB.query(MapPointDBProvider.DB_PHOTORECOMMAND_URI,null,sWhere,null,null);
		String sWebFileName;
		String sRecommandPhone;
		if(cursor.moveToFirst()){
			sWebFileName = cursor.getString(1);
			sRecommandPhone = cursor.getString(6);
		}else{
			sWebFileName = SharePhotoWap.ERROR_PHOTO_ID;
			sRecommandPhone = "";
		}
		cursor.close();
		Intent intent = new Intent(this, SharePhotoWap.class);
		intent.putExtra("ShareWebMode", SharePhotoWap.WAP_SHAREMODE_PHOTO);
		intent.putExtra("RecommandPhone", sRecommandPhone);
		intent.putExtra("SharePhotoName", sWebFileName);
		startActivity(intent);
	}
	/**
	 * Index of the last page that returned rows; it stays unchanged when a pull finds nothing
	 * more.
	 */
	private int m_iCurrentPage = 0;
	/**
	 * Appends one page of up to ten photorecommand rows to the list. For example, page 2 binds
	 * offset 20 and count 10 and returns rows 21 to 30.
	 */
	private void readGallyitemFromDB(int iPage){
		MapPointDBProvider crDB = new MapPointDBProvider();
		// LIMIT takes an offset and a row count; each page holds 10 rows
		String sSQL = "select * from photorecommand limit ?,?";
		Integer iStart = new Integer(iPage*10);
		Integer iCount = new Integer(10);
		String[] sArgs = new String[]{iStart.toString(),iCount.toString()};
		Cursor cr = crDB.rawQuery(this, sSQL, sArgs);
		// A full page of 10 means more rows may follow, so pulling stays enabled; fewer than 10
		// marks the last page and turns both styles off.
		if(cr.getCount() >= 10){
			setNeedRefresh(true);
		}else{
			setNeedRefresh(false);
		}
		if(cr.moveToFirst()){
			int iPosition = 0;
			do{
				FMShareGallyItem item = new FMShareGallyItem();
				// Columns read: 0 is the ID, 5 the selected flag, 6 the phone, 7 the note, 8 the
				// date and 9 the thumbnail blob.
				item._iID = cr.getInt(0);
				item._sPhone = cr.getString(6);
				item._sDate = cr.getString(8);
				item._sNote = cr.getString(7);
				item._sName = ContactSearchActivity.getDisplayNameByPhone(ShareGally.this, item._sPhone,true);
				item._aThumb = cr.getBlob(9);
				if(cr.getInt(5) == 1){
					item._bSelected = true;
				}else{
					item._bSelected = false;
				}
				m_ShareGallyList.add(item);
				// iPosition counts from zero within this page, and a match highlights that index
				// in the adapter.
				if(item._iID == m_iCurrentPhotoID){
					m_ShareGallyAdapter.setSelectItem(iPosition);
				}
				iPosition++;
			}while(cr.moveToNext());
			// The page counter advances only when rows were found, so an empty pull retries the
			// same next page.
			m_iCurrentPage = iPage;
			m_ShareGallyAdapter.notifyDataSetChanged();
		}else{
			// An empty page only shows the end-of-list toast; the list and the page counter are
			// left unchanged.
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(R.string.pull_to_refresh_endpage);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();
		}
		cr.close();
		crDB.closeRawQuery();
	}
	/**
	 * Restarts from an empty list at page 0; notifying before the read clears the visible rows
	 * even if the query then returns nothing.
	 */
	private void iniGallyItemFromDB(){
		m_ShareGallyList.clear();
		m_ShareGallyAdapter.notifyDataSetChanged();
		m_iCurrentPage = 0;
		readGallyitemFromDB(m_iCurrentPage);
	}
	/**
	 * One ContentValues is reused, and each put replaces SELECTED, so every update carries only
	 * the current item's flag, matched by PICID.
	 */
	private void updateShareGallyDB(){
		ContentResolver crDB = getContentResolver();
		String sWhere = "PICID = ?";
		Iterator<FMShareGallyItem> it = m_ShareGallyList.iterator();
		ContentValues cv = new ContentValues();
		while(it.hasNext()){
			FMShareGallyItem item = it.next();
	        int iID = item._iID;
	        String [] sWhereArgs = {Integer.toString(iID)};
	        if(item._bSelected){
	        	cv.put("SELECTED", 1);
	        }else{
	        	cv.put("SELECTED", 0);
	        }
	        crDB.update(MapPointDBProvider.DB_PHOTORECOMMAND_URI, cv, sWhere, sWhereArgs);
		}
	}
	/**
	 * Removes every checked row from the table, then reloads from page 0, so only the first page
	 * is shown afterwards.
	 */
	private void deleteSelFromDB(){
		ContentResolver crDB = getContentResolver();
		String sWhere = "PICID = ?";
		Iterator<FMShareGallyItem> it = m_ShareGallyList.iterator();
		while(it.hasNext()){
			FMShareGallyItem item = it.next();
	        int iID = item._iID;
	        String [] sWhereArgs = {Integer.toString(iID)};
	        if(item._bSelected)
	        crDB.delete(MapPointDBProvider.DB_PHOTORECOMMAND_URI, sWhere, sWhereArgs);
		}
		m_bGallychange = true;
		iniGallyItemFromDB();
	}
	/**
	 * Bulk edits change only the in-memory flags; notifyDataSetChanged redraws the checkboxes, and
	 * the table is updated later in onPause.
	 */
	private void selectAllItem(){
		Iterator<FMShareGallyItem> it = m_ShareGallyList.iterator();
		while(it.hasNext()){
			FMShareGallyItem item = it.next();
			item._bSelected = true;
		}
		m_ShareGallyAdapter.notifyDataSetChanged();
		m_bGallychange = true;
	}
	private void cancelAllItem(){
		Iterator<FMShareGallyItem> it = m_ShareGallyList.iterator();
		while(it.hasNext()){
			FMShareGallyItem item = it.next();
			item._bSelected = false;
		}
		m_ShareGallyAdapter.notifyDataSetChanged();
		m_bGallychange = true;
	}
	/**
	 * Inverts the check on each loaded row.
	 */
	private void convertSelItem(){
		Iterator<FMShareGallyItem> it = m_ShareGallyList.iterator();
		while(it.hasNext()){
			FMShareGallyItem item = it.next();
			item._bSelected = !item._bSelected;
		}
		m_ShareGallyAdapter.notifyDataSetChanged();
		m_bGallychange = true;
	}
	private boolean m_bGallychange = false;
	/**
	 * Writes the check state before pausing; onResume rebuilds the list from the table, so without
	 * this step unsaved checks would be lost.
	 */
	@Override
	protected void onPause() {
		updateShareGallyDB();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		iniGallyItemFromDB();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.sharegally_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.sharemenu_selectallgally:
				selectAllItem();
				break;
			case R.id.sharemenu_cancelallgally:
				cancelAllItem();
				break;
			case R.id.sharemenu_convertgally:
				convertSelItem();
				break;
			case R.id.sharemenu_deletegally:
				// Deletion waits for confirmation in DIALOG_DELETE_SHAREGALLY.
				showDialog(DIALOG_DELETE_SHAREGALLY);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
		case DIALOG_DELETE_SHAREGALLY:
			builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so it closes only through Yes, which deletes the
			// checked rows, or No.
			builder.setMessage(R.string.dlg_deletesharephoto)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteSelFromDB();
					}
				});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
