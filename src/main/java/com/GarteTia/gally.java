/*
 * Lists the rows of the gally table ten at a time, newest ID first, each with a thumbnail blob
 * read from the photo table, and lets the user open, rename, delete and tick galleries. onResume
 * rebuilds the list from page 0 and reads pages until the current gallery is among them, while
 * pull-to-refresh appends the next page. Ticks live only in the list items until onPause writes
 * them back as SELECTED. m_iCurrentGally and the adapter's selected index are kept in step by the
 * click handlers and the loader, and rename and delete act on them. Leaving returns RESULT_OK with
 * a flag saying whether galleries were deleted or ticks changed.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.GarteTia.PullToRefreshListView.OnRefreshListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class gally extends Activity {
	private PullToRefreshListView m_lvGally;
	private FMGallyListAdapter m_GallyListAdapter;
	private ArrayList<FMGallyListItem> m_GallyList;
	/**
	 * ID of the gally row that rename, delete and the photo viewer act on; -1 means none, and the
	 * next load then picks the first row read.
	 */
	private int m_iCurrentGally;
	/**
	 * Last page that returned rows, so a refresh reads page m_iRefreshPage+1.
	 */
	private int m_iRefreshPage = 0;
	private String m_sMyNumber;
	/**
	 * Routes popup items to onOptionsItemSelected, so the popup and the options menu, which
	 * inflate the same menu resource, share one handler.
	 */
	private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener(){
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			return onOptionsItemSelected(item);
		}		
	};
	/**
	 * Set by deletion and by any tick change; returnOK reports it to the calling activity.
	 */
	private boolean m_bGallychange = false;
	private final static int DIALOG_DELETE_GALLY = 1;
	private final static int DIALOG_RENAME = 2;
	public static final String EXTRA_RETURNMODE = "ReturnMode";
	public static final int RETURNMODE_NONE = 0;
	public static final int RETURNMODE_GALLYCHANGE = 1;
	/**
	 * Decodes twice: first only the bounds, then the pixels with a sample size from the larger of
	 * the two shrink ratios. A 4000x3000 file for 800x600 gives ratios 5 and 5, so inSampleSize is
	 * 5, which the decoder rounds down to a power of two, 4. A file already within bounds keeps
	 * size 1. Any exception yields null.
	 */
	public static final Bitmap readBitmapFromFile(String sFileName,int iWidth,int iHeight){
    	Bitmap bmpReturn = null;
    	
    	try{
	    	BitmapFactory.Options bfOptions = new BitmapFactory.Options();
	    	bfOptions.inJustDecodeBounds = true;
	    	bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	bmpReturn = BitmapFactory.decodeFile(sFileName, bfOptions);
	    	int iTwidth = bfOptions.outWidth;
	    	int iTheight = bfOptions.outHeight;
	    	float fWTimes=1;
	    	float fHTimes=1;
	    	float fSampleSize=1;
	    	if (iTwidth>iWidth || iTheight>iHeight){
	    		fWTimes = ((float) iTwidth)/iWidth;
	    		fHTimes = ((float) iTheight)/iHeight;
	    		
	    	}
	    	bfOptions.inJustDecodeBounds = false;
	    	// The ratios stay 1 unless a dimension exceeds its bound, so small images are never
	    	// upscaled.
	    	fSampleSize = Math.max(fWTimes, fHTimes);
	    	bfOptions.inSampleSize = (int) fSampleSize;
	    	bmpReturn = BitmapFactory.decodeFile(sFileName, bfOptions);    	
    	}
    	catch(Exception e)
    	{
    		bmpReturn = null; 
    	}
    	return bmpReturn;
    }
	/**
	 * Shown from the "more" button; its choices go through doPopupMenu.
	 */
	private void showPopupMenu(View v){
		PopupMenu p = new PopupMenu(this,v);
		p.setOnMenuItemClickListener(doPopupMenu);
		p.inflate(R.menu.gally_menu);
		p.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallymain);
		
		// The launching intent must carry extras, since getInt is called on them directly; the
		// keys match those intoPhotoShow sends.
		Bundle b = getIntent().getExtras();
		m_iCurrentGally = b.getInt("Current Gallery");
		m_sMyNumber = b.getString("MyNumber");
		ImageButton btnReturn = (ImageButton)findViewById(R.id.img_gally_left);
		btnReturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				returnOK();
			}}
		);
		
		ImageButton btnMore = (ImageButton)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
			
		});
		m_GallyList = new ArrayList<FMGallyListItem>();
		m_lvGally = (PullToRefreshListView)findViewById(R.id.list_gally);
		m_lvGally.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_lvGally.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int iPosition, long lID) {
				// Adapter indexes are taken as one less than the list position, while
				// getItemAtPosition is given the raw position.
				m_GallyListAdapter.setSelectItem(iPosition - 1);
				m_iCurrentGally = ((FMGallyListItem)parent.getItemAtPosition(iPosition))._iID; 
				// Long press makes the pressed row current, then opens rename on it.
				showDialog(DIALOG_RENAME);
				return true;
			}}
		);
		m_lvGally.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int iPosition, long lID) {
				m_GallyListAdapter.setSelectItem(iPosition - 1);
				m_iCurrentGally = ((FMGallyListItem)parent.getItemAtPosition(iPosition))._iID;
				
				// Opens the viewer at the gallery's cover photo, held in column 2 of its row.
				intoPhotoShow(((FMGallyListItem)parent.getItemAtPosition(iPosition))._iPhotoID);
			}}
		);
		m_lvGally.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// load the next page and stamp the refresh time
				readGallyItemFromDB(m_iRefreshPage+1);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String sDate = formatter.format(new Date());
				m_lvGally.refreshComplete(sDate);
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		
		// The adapter wraps m_GallyList itself, so adding to the list and calling
		// notifyDataSetChanged is how rows appear; filling waits until onResume.
		m_GallyListAdapter	= new FMGallyListAdapter(this,R.layout.gallyitems,m_GallyList);
		m_lvGally.setAdapter(m_GallyListAdapter);
	}
	@Override
	public void onBackPressed(){
		returnOK();
	}
	/**
	 * Both the back key and the left button end here, so the caller always gets RESULT_OK plus the
	 * return mode.
	 */
	private void returnOK(){
		Intent i = new Intent();
		if (m_bGallychange == true)
			i.putExtra(EXTRA_RETURNMODE, RETURNMODE_GALLYCHANGE);
		else
			i.putExtra(EXTRA_RETURNMODE, RETURNMODE_NONE);
		setResult(RESULT_OK,i);
		finish();
	}
	/**
	 * A full page turns on pull-to-refresh and load-more; a short page turns both off.
	 */
	private void setNeedRefresh(boolean bIsNeed){
		if (bIsNeed==true)
			m_lvGally.setViewStyleFlags(PullToRefreshListView.STYLE_REFRESH | PullToRefreshListView.STYLE_LOADMORE);
		else
			m_lvGally.setViewStyleFlags(0);
		
	}
	private void intoPhotoShow(int iPhotoID){
		Intent intentPhoto = new Intent(gally.this,PhotoShow.class);
		intentPhoto.putExtra("Current Gallery", m_iCurrentGally); 
		intentPhoto.putExtra("Current Photo", iPhotoID);
		intentPhoto.putExtra("MyNumber", m_sMyNumber); 
		startActivity(intentPhoto);		
	}	
	/**
	 * Appends one page to m_GallyList rather than replacing it, so callers must clear the list
	 * first when starting over.
	 */
	private void readGallyItemFromDB(int iPage)
	{
		ContentResolver crPhotoDB = this.getContentResolver();
		String sSQL ="select * from gally order by ID DESC  limit ?,? ";
		// Page 2 gives offset 20 and count 10, i.e. the 21st to 30th newest galleries.
		Integer iStart = Integer.valueOf(iPage*10);
		// LIMIT takes an offset and a row count: one page of 10 rows
		Integer iCount = Integer.valueOf(10);
		String [] sArgs= {iStart.toString(),iCount.toString()};
		MapPointDBProvider crDB = new MapPointDBProvider();
		Cursor cr = crDB.rawQuery(this,sSQL, sArgs);
		// Ten rows means there may be more, so paging stays enabled.
		if (cr.getCount()>=10)
			setNeedRefresh(true);
		else
			setNeedRefresh(false);
		if (cr.moveToFirst())
		{
			do
			{				
				FMGallyListItem item = new FMGallyListItem();
				// Columns by position: 0 ID, 1 date, 2 cover photo ID, 3 description, 4 photo
				// count, 7 SELECTED flag.
				item._iID = cr.getInt(0);
				item._iCount = cr.getInt(4);
				item._sDate = cr.getString(1);
				item._sDescription = cr.getString(3);
				item._iPhotoID = cr.getInt(2);
				item._aThumb = getGalleryPhoto(crPhotoDB,item._iPhotoID);
				// The list size before the add is this row's coming index, so the current gallery
				// is highlighted wherever its page falls.
				if (item._iID == m_iCurrentGally)
					m_GallyListAdapter.setSelectItem(m_GallyList.size());
				if (cr.getInt(7)==1)
				{
					item._bSelected = true;
				}
				else
					item._bSelected = false;
				m_GallyList.add(item);
			}while(cr.moveToNext());
			m_GallyListAdapter.notifyDataSetChanged();
			// m_iRefreshPage advances only when the page had rows, so an empty refresh retries the
			// same next page.
			m_iRefreshPage = iPage;
			// With no current gallery, this page's first row becomes current; from
			// iniGallyItemFromDB that is the newest gallery.
			if (m_iCurrentGally == -1 &&cr.moveToFirst()){
				m_iCurrentGally = cr.getInt(0); 
				m_GallyListAdapter.setSelectItem(0);
			}
		}
		else
		{
			// An empty page tells the user the end was reached.
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(R.string.pull_to_refresh_endpage);
			toast.setGravity(Gravity.BOTTOM,0,100);
			toast.show();
		}
		cr.close();
		crDB.closeRawQuery();
	}
	private void iniGallyItemFromDB()
	{
		
		m_GallyList.clear();
		m_GallyListAdapter.notifyDataSetChanged();
		// Pages are read on until the current gallery's row is among them and selected.
		m_GallyListAdapter.setSelectItem(-1);
		int iPage = 0;
		// Stops once the current row is selected or a page comes back short: if the row is on page
		// 2, pages 0 and 1 give sizes 10 and 20 and reading goes on; a 7-row page leaves size 27,
		// not 30, and ends it.
		do
			readGallyItemFromDB(iPage);
		while (m_GallyListAdapter.m_iSelectItem < 0 && m_GallyList.size() == ++iPage * 10);
		// A gallery deleted in the viewer leaves the newest one current, as a deletion here does.
		if (m_GallyListAdapter.m_iSelectItem < 0 && m_GallyList.size() > 0){
			m_iCurrentGally = m_GallyList.get(0)._iID;
			m_GallyListAdapter.setSelectItem(0);
		}
		
		
	}
	/**
	 * Returns column 6 of the photo row with the given ID as the thumbnail bytes, or null if no
	 * such row exists.
	 */
	private byte[] getGalleryPhoto(ContentResolver crDB,int iPhoto){
		String sWhere = "ID="+iPhoto;
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI,null, sWhere, null,null);
		byte[] aReturn = null;
		if (cr.moveToFirst())
		{	
			aReturn =cr.getBlob(6);
		}
		cr.close();
		return aReturn;
		
	}
	/**
	 * Writes the new DESCRIPTION for m_iCurrentGally, then patches the adapter's selected item in
	 * place; this relies on that item being the current gallery, as the click handlers ensure.
	 */
	private void renameCurrentGally(String sTitle){
		ContentResolver crDB = this.getContentResolver();
		String sWhere = "ID = " + m_iCurrentGally;
		ContentValues cv = new ContentValues();
		cv.put("DESCRIPTION", sTitle);
		crDB.update(MapPointDBProvider.DB_GALLY_URI, cv, sWhere, null);
		
		FMGallyListItem item = m_GallyListAdapter.getSelectItem();
		item._sDescription = sTitle;
		m_GallyListAdapter.notifyDataSetChanged();

	}
	/**
	 * Deletes each photo file of the gallery, then its photo rows, then the gally row; the files
	 * are read first because their paths live in those rows.
	 */
	private void deleteCurrentGally()
	{
		m_bGallychange = true;
		ContentResolver crDB = this.getContentResolver();
		String sWhere = "GALLYID = "+m_iCurrentGally;
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null, sWhere, null, null);
		if (cr.moveToFirst()){
			do{
				// Column 2 of a photo row holds its file path.
				String sFile = cr.getString(2);
				delFile(sFile);
			}while(cr.moveToNext());
		}
		cr.close();
		crDB.delete(MapPointDBProvider.DB_PHOTO_URI, sWhere, null);
	
		sWhere = "ID = "+m_iCurrentGally;
		crDB.delete(MapPointDBProvider.DB_GALLY_URI, sWhere, null);
		// Resetting to -1 makes the reload select the newest remaining gallery.
		m_iCurrentGally = -1;
		iniGallyItemFromDB();
	}
	/**
	 * A missing file is skipped and failures are only logged, so deletion of rows proceeds
	 * regardless.
	 */
	private void delFile(String strFileName) {  
        try {  
            File myFile = new File(strFileName);  
            if (myFile.exists()) {  
                myFile.delete();  
            }  
        } catch (Exception e) {  
           Log.e("gally.delfile", e.toString());  
            e.printStackTrace();  
        }  
    }  
	/**
	 * Writes each item's tick to SELECTED with one update per row; the ContentValues is reused
	 * because put replaces the single key each time.
	 */
	private void updateGallyDB(){
		ContentResolver crDB = this.getContentResolver();
		String sWhere = "ID = ?";
		Iterator<FMGallyListItem> it = m_GallyList.iterator();
		ContentValues cv = new ContentValues();
		while (it.hasNext())
		{
			FMGallyListItem item = it.next();
			int iID = item._iID;
			String[] sWhereArgs = {Integer.toString(iID)};
			if (item._bSelected == true)
			{				
				cv.put("SELECTED", 1);				
			}
			else
				cv.put("SELECTED", 0);				
			crDB.update(MapPointDBProvider.DB_GALLY_URI, cv, sWhere, sWhereArgs);				
		}
	}
	/**
	 * Ticks change only in memory and reach the database in onPause.
	 */
	private void selectAllItem(){
		Iterator<FMGallyListItem> it = m_GallyList.iterator();
		while (it.hasNext())
		{
			FMGallyListItem item = it.next();
			item._bSelected = true;			
			
		}
		m_bGallychange = true;
		m_GallyListAdapter.notifyDataSetChanged();	
	}
	private void cancelAllItem(){
		Iterator<FMGallyListItem> it = m_GallyList.iterator();
		while (it.hasNext())
		{
			FMGallyListItem item = it.next();
			item._bSelected = false;			
			
		}
		m_bGallychange = true;
		m_GallyListAdapter.notifyDataSetChanged();
	}
	/**
	 * Inverts every tick, so ticked galleries become unticked and the rest ticked.
	 */
	private void convertSelItem(){
		Iterator<FMGallyListItem> it = m_GallyList.iterator();
		while (it.hasNext())
		{
			FMGallyListItem item = it.next();
			item._bSelected = !(item._bSelected) ;			
			
		}
		m_bGallychange = true;
		m_GallyListAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		// Saved before pausing because onResume reloads the list from the database and would
		// otherwise lose unsaved ticks.
		updateGallyDB();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list restarts from page 0 and reads on to the current gallery's page.
		iniGallyItemFromDB();
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
            super.onCreateOptionsMenu(menu);
            //建立选单
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.gally_menu, menu);
            return true;
    }
	 @Override
     public boolean onOptionsItemSelected(MenuItem item)
	 {
             boolean returnValue = true;
             
             switch (item.getItemId())
             {
             		case R.id.menu_deletegally:
                     {
                     	showDialog(DIALOG_DELETE_GALLY);
                     } break;
             	 	case R.id.menu_renamegally:
             	 	{
             	 		// Rename reads the selected item for its title and hint, so it needs at
             	 		// least one row.
             	 		if (m_GallyList.size() > 0)
             	 			showDialog(DIALOG_RENAME);
             	 	}break;
             	 	case R.id.menu_selectallgally:
             	 	{
             	 		selectAllItem();
             	 	}break;
             	 	case R.id.menu_cancelallgally:
             	 	{
             	 		cancelAllItem();
             	 	}break;
             	 	case R.id.menu_convertgally:
             	 	{
             	 		convertSelItem();
             	 	}break;
                     default:
                     {
                             //若无则调用super
                     }
                     // Items not handled above fall through to the framework.
                     returnValue = super.onOptionsItemSelected(item);
             }
             
             return      returnValue;

     }
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dlgInfo;
		switch (id) {
		// Not cancelable, so only Yes or No closes it; Yes deletes the current gallery.
		case DIALOG_DELETE_GALLY:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dlg_deletegally)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteCurrentGally();
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			dlgInfo = builder.create();
			break;
		case DIALOG_RENAME:
			
			// The framework keeps this dialog after first creation, so its content and buttons are
			// set again in onPrepareDialog before each showing.
			dlgInfo = new Dialog(this);
			
			dlgInfo.setTitle(m_GallyListAdapter.getSelectItem()._sDate);
			dlgInfo.setContentView(R.layout.dlgrenamegally);
			EditText edtRename = (EditText)dlgInfo.findViewById(R.id.edt_renamegally);
			edtRename.setHint(m_GallyListAdapter.getSelectItem()._sDescription);
			break;
		default:
			dlgInfo = super.onCreateDialog(id);
			break;
		
		}
		return dlgInfo;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		
		case DIALOG_RENAME: {
			
			// Rebuilt on every show so the title and hint match the gallery selected now, not the
			// one selected when the dialog was first made.
			dialog.setTitle(m_GallyListAdapter.getSelectItem()._sDate);
			dialog.setContentView(R.layout.dlgrenamegally);
			EditText edtRename = (EditText)dialog.findViewById(R.id.edt_renamegally);
			edtRename.setHint(m_GallyListAdapter.getSelectItem()._sDescription);
			final Dialog dlgInfo = dialog;
			Button btnOk = (Button)dialog.findViewById(R.id.btn_okrename);
			// OK renames the current gallery to whatever was typed, empty text included.
			btnOk.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_renamegally);
					String sRename = edt.getText().toString();
					renameCurrentGally(sRename);
					dlgInfo.dismiss();
				}
			});
			Button btnCancel = (Button)dialog.findViewById(R.id.btn_cancelrename);
			btnCancel.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dlgInfo.dismiss();
				}
			});
		}
			break;
	
		default:
			break;
		}
	}

	/**
	 * Renders gallery rows and holds the highlighted index that getSelectItem resolves; the index
	 * defaults to 0 and -1 means none.
	 */
	class FMGallyListAdapter extends ArrayAdapter<FMGallyListItem> {
		private int m_iRes;

		private int m_iSelectItem;

		FMGallyListAdapter(Context context, int resource,
				List<FMGallyListItem> items) {
			super(context, resource, items);
			m_iRes = resource;
		}
		public void setSelectItem(int iSelect){
			m_iSelectItem = iSelect;
		}
		/**
		 * Index must be valid for the current list; getItem is called with it unchecked.
		 */
		public FMGallyListItem getSelectItem(){
			return getItem(m_iSelectItem);
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LinearLayout layView;
			// Recycled rows are reused as is; new ones wrap the inflated layout in a LinearLayout.
			if (convertView == null) {
				// if it's not recycled, inflate a new row
				layView = new LinearLayout(getContext());
				String sInflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater li;
				li = (LayoutInflater) getContext().getSystemService(sInflater);
				li.inflate(m_iRes, layView, true);
			} else {
				layView = (LinearLayout) convertView;
			}
			// The thumbnail is decoded from its bytes on every bind, and the image is set only
			// when bytes exist.
			if (getItem(position)._aThumb != null) {

				ImageView imgPhoto = (ImageView) layView
						.findViewById(R.id.img_gallery);
				Bitmap bmpShow = BitmapFactory.decodeByteArray(getItem(
						position)._aThumb, 0, getItem(position)._aThumb.length);
				imgPhoto.setImageBitmap(bmpShow);
			}
			TextView txtDate = (TextView) layView
					.findViewById(R.id.txt_gallyitem_date);
			txtDate.setText(getItem(position)._sDate);
			TextView txtDesc = (TextView) layView
					.findViewById(R.id.txt_gallyitem_desc);
			txtDesc.setText(getItem(position)._sDescription);
			TextView txtCount = (TextView) layView
					.findViewById(R.id.txt_gallyitem_count);
			txtCount.setText(Integer.toString(getItem(position)._iCount));
			CheckBox chkSelected = (CheckBox) layView
					.findViewById(R.id.chk_gallyselected);
			chkSelected.setChecked(getItem(position)._bSelected);
			final FMGallyListItem item = getItem(position);
			// Ticking a box updates the item captured for this row and flags a change for the
			// caller.
			chkSelected.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					item._bSelected = ((CheckBox)v).isChecked();
					m_bGallychange = true;
				}
				
			});
			// Only the selected index is painted yellow; 0 clears the colour on recycled rows.
			if (position == m_iSelectItem)
				layView.setBackgroundColor(Color.YELLOW);
			else
				layView.setBackgroundColor(0);
			return layView;
		}
	}

	/**
	 * One gally row as the list holds it: the fields mirror the columns read in
	 * readGallyItemFromDB, plus the decoded thumbnail bytes.
	 */
	private class FMGallyListItem {

		int _iID;
		int _iCount;
		String _sDate;
		String _sDescription;
		int _iPhotoID;
		boolean _bSelected;
		public byte[] _aThumb;

		FMGallyListItem() {

		}

		FMGallyListItem(int iID, String sDate, String sDes, int iCount,
				boolean bSelected) {
			_iID = iID;
			_iCount = iCount;
			_sDate = sDate;
			_sDescription = sDes;
			_bSelected = bSelected;
		}
	}
	
}
