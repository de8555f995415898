/*
 * Shows the photos of one gallery full screen, loading them from a content provider (photo rows
 * for one GALLYID, ordered by DATETIME) into m_PhotoList, which backs both the thumbnail strip and
 * the large ImageSwitcher. Horizontal swipes step through that list, and past either end search
 * nearby gallery IDs for one that has photos; vertical swipes hide or show the strip and title
 * bar. Menu and long-press actions work on the photo at m_iCurrentPhotoPos: make it the gallery
 * title, split a new gallery off from it, share it with a note, or delete it. A reload through
 * resetPhotosFromDB must come before any showCurrentPhoto call, because positions index into the
 * reloaded list. Share results come back through m_handle to handleMessage.
 */
package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the ImageSwitcher's view factory through makeView, and as the callback of m_handle so
 * that web results reach handleMessage.
 */
public class PhotoShow extends Activity implements ViewSwitcher.ViewFactory, Handler.Callback {
	
	/**
	 * Gally position const
	 */
	public static final int PHOTOSHOW_POS_GALLYID = -1;
	/**
	 * With PHOTOSHOW_POS_GALLYID these are sentinel values for the "Current Photo" extra, resolved
	 * by getPositionByID: -1 means the gallery row's title photo, -2 the last photo and -3 the
	 * first.
	 */
	public static final int PHOTOSHOW_POS_LAST = -2;     
	public static final int PHOTOSHOW_POS_FIRST = -3; 
	
	/**
	 * Photo action
	 */
	static final int PHOTO_ACTION_ASTITLE = 0; 
	/**
	 * These must match the item order of R.array.photoaction_dlg, since the dialog passes the
	 * tapped item's index to doPopupPhotoMenu.
	 */
	static final int PHOTO_ACTION_CREATENEW = 1;
	static final int PHOTO_ACTION_SHARE = 2;
	static final int PHOTO_ACTION_DELETE = 3;
	
	/**
	 * Components
	 */
	ImageSwitcher m_PhotoSwitcher;
	/**
	 * The thumbnail strip, hidden and shown together with m_TitleBar by vertical swipes.
	 */
	Gallery m_gallyView;
	private Context m_Context;
	LinearLayout m_TitleBar;
	
	/**
	 * Componentes data
	 */
	private FMPhotoAdapter m_adapterPhoto;
	/**
	 * The one list behind m_adapterPhoto; resetPhotosFromDB clears and refills it in place so the
	 * adapter keeps the same reference.
	 */
	private ArrayList<FMGallyAdapterItem> m_PhotoList;
	
	/**
	 * Current data
	 */
	private int m_iCurrentGally;//The from gallery
	/**
	 * Index into m_PhotoList; -1 means not yet chosen, in which case resetPhotosFromDB seeds it
	 * from the gallery row.
	 */
	private int m_iCurrentPhotoPos = -1;
	/**
	 * Negative while searching backwards, positive while searching forwards; set back to 0 when a
	 * gallery loads or the user moves within the list.
	 */
	private int m_iMoveGallyStep; //offset from current gallery while searching a neighbour
	/**
	 * Passed to FMRefreshWeb when a photo is shared.
	 */
	private String m_sMyNumber;
	
	/**
	 * Created in onCreate with this activity as its callback.
	 */
	Handler m_handle;
	
	/**
	 * Sliding data
	 */
	private float m_fDownX;
	/**
	 * The touch start and end points; on release the differences are compared against 100 pixels.
	 */
	private float m_fDownY;
	private float m_fUpX;
	private float m_fUpY;
	
	/**
	 * Touch Event of photo
	 */
	private View.OnTouchListener photoOnTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The vertical and horizontal checks below are independent, so one diagonal swipe can
			// both toggle the bars and change the photo. For example, down at y=200 and up at
			// y=350 is a 150 px drop, which hides the bars.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				m_fDownX = event.getX();
				m_fDownY = event.getY();
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				m_fUpX = event.getX();
				m_fUpY = event.getY();
				if(m_fUpY - m_fDownY > 100){ 
					//Hide all title
					m_gallyView.setVisibility(View.GONE);
					m_TitleBar.setVisibility(View.GONE);
				}else if(m_fDownY - m_fUpY > 100){
					//Show title bar
					m_gallyView.setVisibility(View.VISIBLE);
					m_TitleBar.setVisibility(View.VISIBLE);
				}
				// At the first photo this reshows it and searches backwards for a gallery. The
				// step is not reset on that path, so after a failed search the next swipe the same
				// way resumes beyond the last offset tried.
				if(m_fUpX - m_fDownX > 100){
					//to privouse
					if(m_iCurrentPhotoPos <= 0){
						m_iCurrentPhotoPos = 0;
						m_PhotoSwitcher.setInAnimation(AnimationUtils.loadAnimation(PhotoShow.this,R.anim.slide_in_right));
		    	        m_PhotoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoShow.this, android.R.anim.slide_out_right));
			            showCurrentPhoto();
			            gotoPrivouseGally();
		            }else{
		            	m_iCurrentPhotoPos--;
		            	m_iMoveGallyStep = 0;
		            	m_PhotoSwitcher.setInAnimation(AnimationUtils.loadAnimation(PhotoShow.this,android.R.anim.slide_in_left));
		    	        m_PhotoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoShow.this, android.R.anim.slide_out_right));
		            	showCurrentPhoto();
		            }
				}else if(m_fDownX - m_fUpX > 100){
					//Next 
					if(m_iCurrentPhotoPos >= m_PhotoList.size() - 1){
						m_iCurrentPhotoPos = m_PhotoList.size() -1;
						m_PhotoSwitcher.setInAnimation(AnimationUtils.loadAnimation(PhotoShow.this,android.R.anim.slide_in_left));
		    	        m_PhotoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoShow.this, R.anim.slide_out_left));
			            showCurrentPhoto();
			            gotoNextGally();
		            }else{
		            	// Resetting the step here makes the next gallery search start one ID away
		            	// from the current gallery.
		            	m_iCurrentPhotoPos++;
		            	m_iMoveGallyStep = 0;
		            	m_PhotoSwitcher.setInAnimation(AnimationUtils.loadAnimation(PhotoShow.this, R.anim.slide_in_right));
		    	        m_PhotoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(PhotoShow.this, R.anim.slide_out_left));
		            	showCurrentPhoto();
		            }
				}
			}			
			// The event is not consumed, so the view's own touch handling still runs and the
			// long-press listener can still fire.
			return false;
		}		
	};
	
	/**
	 * Item click event
	 */
	private AdapterView.OnItemClickListener gallyOnItemClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int iPosition,
				long lID) {
			// Uses the fade animation of showCurrentPhoto(int), not the slide animations.
			showCurrentPhoto(iPosition);		
		}		
	};
	
	/**
	 * Gallery item
	 */
	private class FMGallyAdapterItem{
		String _sFileName;
		byte[] _aPhotoData;
		int _iPhotoID;
		FMGallyAdapterItem(){			
		}
		FMGallyAdapterItem(String sFileName, byte[] photoData, int iPhotoID){
			_sFileName = sFileName;
			_aPhotoData = photoData;
			_iPhotoID = iPhotoID;
		}
	}
	
	/**
	 * Gallery Data Adapter
	 *
	 */
	class FMPhotoAdapter extends ArrayAdapter<FMGallyAdapterItem>{
		/**
		 * The resource ID of the first attribute of R.styleable.Gallery, set as the background of
		 * each thumbnail.
		 */
		int mGalleryItemBackground;
		FMPhotoAdapter(Context context, int iRes, List<FMGallyAdapterItem> items){
			super(context, iRes, items);
			m_Context = context;
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
		}	
		/**
		 * A new ImageView is only decoded from the blob when no recycled view is given; a recycled
		 * view is reused as it is. Both then get the same fixed 200x150 size, scale type and
		 * background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgPhoto;
			if(convertView == null){
				imgPhoto = new ImageView(m_Context);
				// Any exception while decoding leaves the thumbnail without an image and is not
				// reported.
				try{
					FMGallyAdapterItem item = getItem(position);  
					Bitmap bmpShow;
					bmpShow = BitmapFactory.decodeByteArray(item._aPhotoData, 0, item._aPhotoData.length);
					bmpShow.getHeight();
					if(bmpShow != null) imgPhoto.setImageBitmap(bmpShow); 
				}catch(Exception e){
					
				}
			}else{
				imgPhoto = (ImageView) convertView;
			}
			imgPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imgPhoto.setLayoutParams(new Gallery.LayoutParams(200, 150));
            imgPhoto.setBackgroundResource(mGalleryItemBackground);
            
            return imgPhoto;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.photoshow_menu, menu);
		return true;
	}
	
	/**
	 * Handles both the options menu and the popup menu, which forwards here through doPopupMenu;
	 * IDs it does not know go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch(item.getItemId()){
		case R.id.menu_deletephoto:
			deleteCurrentPhoto();
			break;
		case R.id.menu_sharephoto:
			ShowDlgSharePhoto();
			break;
		case R.id.menu_createnew:
			seprateGalleryFromCurrentPhoto();
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}
	
	/**
	 * Anchored to the "more" button, and inflates the same menu resource as the options menu.
	 */
	private void showPopupMenu(View anchorView){
		PopupMenu popup = new PopupMenu(this, anchorView);
		popup.setOnMenuItemClickListener(doPopupMenu);
		popup.inflate(R.menu.photoshow_menu);
		popup.show();
	}
	
	private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener(){
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return onOptionsItemSelected(item);
		}		
	};
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photoshow);        
        ImageButton btnUpload = (ImageButton)findViewById(R.id.btn_uploadphoto);
        btnUpload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ShowDlgSharePhoto();
			}
        	
        });
        ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_photoretrun);
        btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        ImageButton btnMore = (ImageButton)findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
			
        });
        
        m_TitleBar = (LinearLayout)findViewById(R.id.titlebar_photo); 
        m_gallyView = (Gallery) findViewById(R.id.gallery_photo);
        m_PhotoList = new ArrayList<FMGallyAdapterItem>();
        // The adapter is bound to the empty list before loading, so later refills only need
        // notifyDataSetChanged.
        m_adapterPhoto = new FMPhotoAdapter(this, R.layout.photoshowitem, m_PhotoList);
        m_gallyView.setAdapter(m_adapterPhoto);
        m_gallyView.setOnItemClickListener(gallyOnItemClick);
        
        m_PhotoSwitcher = (ImageSwitcher)findViewById(R.id.img_switchphoto);
        // The factory has to be set before showCurrentPhoto gives the switcher its first drawable.
        m_PhotoSwitcher.setFactory(this);
        m_PhotoSwitcher.setOnTouchListener(photoOnTouch);
        m_PhotoSwitcher.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view) {
				popupPhotoMenu();
				return true;
			}
        	
        });
        
        m_handle = new Handler(this);
        
        //Read the gallery and photo to show
        Bundle extra = getIntent().getExtras();
        // The extras carry the gallery ID, a photo row ID or one of the PHOTOSHOW_POS_ sentinels,
        // and the phone number used for sharing.
        m_iCurrentGally = extra.getInt("Current Gallery");
        int iPhotoID = extra.getInt("Current Photo");
        m_sMyNumber = extra.getString("MyNumber");
	    // Loads before the position lookup because getPositionByID searches m_PhotoList. Any
	    // position seeded during the load is then replaced on the next line.
	    resetPhotosFromDB();
	    m_iCurrentPhotoPos = getPositionByID(iPhotoID);
	    showCurrentPhoto(m_iCurrentPhotoPos);	    
	    
    }
    
    private void popupPhotoMenu(){
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
    	dlgBuilder.setTitle(R.string.photoaction);
    	dlgBuilder.setItems(R.array.photoaction_dlg, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doPopupPhotoMenu(which);
			}
    	});
    	AlertDialog dlg = dlgBuilder.create();
    	dlg.show();
    }
    
    /**
     * Indexes outside the four PHOTO_ACTION_ values do nothing.
     */
    private void doPopupPhotoMenu(int iMenu){
    	switch(iMenu){
    	case PHOTO_ACTION_ASTITLE:
    		setCurrentAsTitle();
    		break;
    	case PHOTO_ACTION_CREATENEW:
    		seprateGalleryFromCurrentPhoto();
    		break;
    	case PHOTO_ACTION_SHARE:
    		ShowDlgSharePhoto();
    		break;
    	case PHOTO_ACTION_DELETE:
    		deleteCurrentPhoto();
    		break;
    	}
    }
    
    /**
     * Finds the photo row by file name and reads columns 4 and 5 as coordinates for the upload.
     * The toast and progress bar appear only when a row matches; handleMessage hides the bar when
     * the result arrives.
     */
    private void shareCurrentPhoto(String sNote){
    	ContentResolver crDB = getContentResolver();
    	FMGallyAdapterItem item = m_PhotoList.get(m_iCurrentPhotoPos);
    	String sWhere = "FILENAME = '" + item._sFileName + "'";
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null, sWhere, null, null);
		if(cr.moveToFirst()){
			showShortToast(R.string.updatephototoweb);
			showProgressBar(true);
			int iLat = cr.getInt(4);
			int iLng = cr.getInt(5);
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.sharePhoto(item._sFileName, iLat, iLng, 5, sNote);
		}
		cr.close();
    }
    
    private void showProgressBar(boolean bIsShow){
    	ProgressBar pb = (ProgressBar)findViewById(R.id.progress_photo);
    	if(bIsShow){
    		pb.setVisibility(View.VISIBLE);
    	}else{
    		pb.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Set Current Photo As gallory Title
     */
    private void setCurrentAsTitle(){
    	// Copies the current photo's row ID and coordinates into the current gallery row as
    	// PHOTOID, LAT and LNG. If no photo row matches the file name, nothing is written.
    	ContentResolver crDB = getContentResolver();
    	FMGallyAdapterItem item = m_PhotoList.get(m_iCurrentPhotoPos);
    	String sWhere = "FILENAME = '" + item._sFileName + "'";
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null, sWhere, null, null);
		if(cr.moveToFirst()){
			int iPhotoID = cr.getInt(0);
			int iLat = cr.getInt(4);
			int iLng = cr.getInt(5);
			ContentValues cvValue = new ContentValues();
			cvValue.put("PHOTOID", iPhotoID);
			cvValue.put("LAT", iLat);
			cvValue.put("LNG", iLng);
			String sGally = "ID = " + m_iCurrentGally;
			crDB.update(MapPointDBProvider.DB_GALLY_URI, cvValue, sGally, null);
		}
		cr.close();
    }
    
    /**
     * Delete cuttent photo, its file and, when the gally becomes empty, the gally
     */
    private void deleteCurrentPhoto(){
    	//Begin delete
    	FMGallyAdapterItem item = m_PhotoList.get(m_iCurrentPhotoPos);
    	// Order: delete the photo row, decrement the gallery's ITEMCOUNT (read from column 4),
    	// delete the file, then reload. The deleted item leaves m_PhotoList only through that
    	// reload.
    	ContentResolver crDB = getContentResolver();
    	
    	String sWhere = "FILENAME = '" + item._sFileName + "'";
		crDB.delete(MapPointDBProvider.DB_PHOTO_URI, sWhere, null);
		
		String sGally = "ID = " + m_iCurrentGally;
		Cursor cr = crDB.query(MapPointDBProvider.DB_GALLY_URI, null, sGally, null, null);
		if(cr.moveToFirst()){
			int iCount = cr.getInt(4);
			ContentValues cvValue = new ContentValues();
			cvValue.put("ITEMCOUNT", iCount - 1);
			crDB.update(MapPointDBProvider.DB_GALLY_URI, cvValue, sGally, null);
		}
		cr.close();
		
    	delFile(item._sFileName);
    	
		// A result of 0 or less means no photo rows remain for this gallery.
		if(resetPhotosFromDB() <= 0){
			//Gally have none item, now delete gally
			deleteBlankGally();

			//Goto Before gall, or close when there is none
			if(!gotoPrivouseGally()) finish();
		}else {//else reDiaplye gally
			// If the deleted photo was last, the old index is out of range and is clamped; for
			// example, deleting index 2 of 3 photos shows index 1.
			showCurrentPhoto(m_iCurrentPhotoPos);
		}
    }
    
    /**
     * Delete a blag gally
     */
    private void deleteBlankGally(){
    	// Removes the gallery row with the current gallery ID.
    	ContentResolver crDB = getContentResolver();
    	String sWhere = "ID = " + m_iCurrentGally;
    	crDB.delete(MapPointDBProvider.DB_GALLY_URI, sWhere, null);
    }
    
    /**
     * A missing file is skipped. Exceptions are only logged, so the database changes already made
     * by the caller are kept.
     */
    private void delFile(String strFileName){
		try{ 
			File myFile = new File(strFileName);
			if (myFile.exists()) myFile.delete();
		}catch (Exception e){
			Log.e("PhotoShow.delfile", e.toString());
			e.printStackTrace();
		}
	}
    
    private void showShortToast(int iR){
    	// Built with empty text and given the resource text afterwards, so one toast setup serves
    	// every message ID.
    	Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	toast.setText(iR);
    	toast.setGravity(Gravity.BOTTOM, 0, 100);
    	toast.show();
    }
    
    /**
     * The strip selection is updated first, even for an out-of-range index. The large image then
     * changes only for a valid index and a non-null bitmap, with the screen width and height
     * passed to gally.readBitmapFromFile, and it uses whatever animations the caller set.
     */
    private void showCurrentPhoto(){
    	m_gallyView.setSelection(m_iCurrentPhotoPos);
    	if(m_iCurrentPhotoPos >= 0 && m_iCurrentPhotoPos < m_PhotoList.size()){
	    	Point pScreen = getScreentWH();
	    	FMGallyAdapterItem item = m_PhotoList.get(m_iCurrentPhotoPos);
	    	Bitmap bmpShow = gally.readBitmapFromFile(item._sFileName, pScreen.x, pScreen.y);
	    	if(bmpShow != null){
	    		BitmapDrawable draw = new BitmapDrawable(bmpShow);
	    		m_PhotoSwitcher.setImageDrawable(draw);
	    	}
    	}
    }
    
    /**
     * Get Position
     * @return position of the photo in the list, 0 if it is not found
     */
    public int getPositionByID(int iPhotoID){
    	// Examples: PHOTOSHOW_POS_LAST with 5 photos gives 4, and with no photos gives -1. An ID
    	// not found in the list, or a gallery row that is missing, gives 0. For a real ID the
    	// index of the first matching item is returned.
    	int iResult = 0;
    	if(iPhotoID == PHOTOSHOW_POS_LAST){
    		iResult = m_PhotoList.size() - 1;
    		return iResult;
    	}else if(iPhotoID == PHOTOSHOW_POS_FIRST){
    		iResult = 0;
    		return iResult;
    	}else{
	    	if(iPhotoID == PHOTOSHOW_POS_GALLYID){
	    		ContentResolver crDB = getContentResolver();
		        String sGallery = "ID = " + m_iCurrentGally;
		        Cursor crGallery = crDB.query(MapPointDBProvider.DB_GALLY_URI, null, sGallery, null, null);
		        if(crGallery.moveToFirst()){
			    	iPhotoID = crGallery.getInt(2);
		        }else{
		        	iPhotoID = -1;
		        }
		        crGallery.close();
	    	}
	    	if(iPhotoID < 0) return iResult;
			for(FMGallyAdapterItem item:m_PhotoList){
				if(item._iPhotoID == iPhotoID){
					return m_PhotoList.indexOf(item);
				}
			}
    	}
		return iResult;
    }
    
    /**
     * Positions out of range fall back to the last index of the strip; with 4 photos, both 7 and
     * -1 become 3, and an empty strip gives -1. The fade animations set here replace any slide
     * animations, so changing gallery after a swipe fades.
     */
    public void showCurrentPhoto(int iPosition){
    	if(iPosition >= 0 && iPosition < m_gallyView.getCount()){
    		m_iCurrentPhotoPos = iPosition;
    	}else{
    		m_iCurrentPhotoPos = m_gallyView.getCount() - 1;
    	}
    	m_PhotoSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        m_PhotoSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
    	showCurrentPhoto();
    }
    
    /**
     * Tries gallery IDs one above another, up to ten above the current one, and stops at the first
     * that has photos. For example, from gallery 7 with 8 and 9 empty, it loads 10 and shows its
     * first photo. A negative step is cleared first, so changing direction restarts the search.
     */
    private boolean gotoNextGally(){
    	int iCount;
    	if(m_iMoveGallyStep < 0) m_iMoveGallyStep = 0;
    	do{
    		m_iMoveGallyStep++;
    		iCount = resetPhotosFromDB(m_iCurrentGally + m_iMoveGallyStep);
    	}while(m_iMoveGallyStep < 10 && iCount <= 0);
    	if(iCount <= 0){
    		showShortToast(R.string.no_found_gally);
    		return false;
    	}
    	showCurrentPhoto(0);
    	return true;
    }
    
    /**
     * Tries gallery IDs one below another, up to ten steps, and stops once an ID of 0 or less has
     * been tried. From gallery 3 with nothing found, it tries 2, 1 and then 0. On success it shows
     * the last photo, so going backwards lands at the end.
     */
    private boolean gotoPrivouseGally(){
    	int iCount;
    	if(m_iMoveGallyStep > 0) m_iMoveGallyStep = 0;
    	do{
    		m_iMoveGallyStep--;
    		iCount = resetPhotosFromDB(m_iCurrentGally + m_iMoveGallyStep);
    	}while(m_iMoveGallyStep > -10 && iCount <= 0 && m_iCurrentGally + m_iMoveGallyStep > 0);
    	if(iCount <= 0){
    		showShortToast(R.string.no_found_gally);
    		return false;
    	}
    	showCurrentPhoto(iCount - 1);
    	return true;
    }
    
    /**
     * Returns the number of photo rows, or -1 if there are none. Only on success does it refill
     * the list, notify the adapter, clear the step and adopt iGallyID as the current gallery, so
     * failed searches leave the shown gallery as it was. A toast is shown on every successful
     * load, including the first one and reloads after a delete.
     */
    private int resetPhotosFromDB(int iGallyID){
    	ContentResolver crDB = getContentResolver();		
        
        //No position yet: take the gallery's title photo value
        if(m_iCurrentPhotoPos < 0){
	        String sGallery = "ID = " + iGallyID;
	        Cursor crGallery = crDB.query(MapPointDBProvider.DB_GALLY_URI, null, sGallery, null, null);
	        if(crGallery.moveToFirst()){
		    	m_iCurrentPhotoPos = crGallery.getInt(2);
	        }
	        crGallery.close();
        }
        
		// Rows are ordered by DATETIME, so list positions follow capture order; columns 0, 2 and 6
		// hold the row ID, file path and thumbnail blob.
		String sWhere = "GALLYID = " + iGallyID;
		String sOrder = "DATETIME";
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null, sWhere, null, sOrder);
		int iResult = cr.getCount();
		if(cr.moveToFirst()){
			showShortToast(R.string.load_next_gally);
			m_PhotoList.clear();
			do{
				FMGallyAdapterItem item = new FMGallyAdapterItem();
				item._sFileName = cr.getString(2);
				item._aPhotoData = cr.getBlob(6);
				
				item._iPhotoID = cr.getInt(0);
				m_PhotoList.add(item);
			}while(cr.moveToNext());
			m_adapterPhoto.notifyDataSetChanged();
			m_iMoveGallyStep = 0;
			m_iCurrentGally = iGallyID;
		}else{
			iResult = -1;
		}
		cr.close();
		return iResult;
    }
    
    /**
     * Create gally from current photo
     */
    private void seprateGalleryFromCurrentPhoto(){
    	// Moves the current photo and every later photo of this gallery into a newly inserted
    	// gallery named after the photo's date. For example, splitting at t2 in a gallery of
    	// photos t1<t2<t3 moves t2 and t3, gives the new gallery an ITEMCOUNT of 2 and lowers the
    	// old one by 2. If the photo row is not found, nothing changes.
    	FMGallyAdapterItem item = m_PhotoList.get(m_iCurrentPhotoPos);
    	
    	int iPhotoID = item._iPhotoID;
    	ContentResolver crDB = getContentResolver();
		String sWhere = "ID = " + iPhotoID;
		Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null, sWhere, null, null);
		
		// Stays 0 unless the photo row is found; it is only used when a new gallery was created.
		Long lDate = 0l;
		int iNewGalleryID = -1;
		if(cr.moveToFirst()){    		
    		//Create a new gallery
			lDate = cr.getLong(3);
			// Builds the DATENAME from the photo's DATETIME in column 3, for example yyyy_MM_dd
			// for its day.
			String sDate = DateFormat.format("yyyy_MM_dd", new Date(lDate)).toString();
			int iLat = cr.getInt(4);
			int iLng = cr.getInt(5);
			ContentValues cvValue = new ContentValues();
			cvValue.put("DATENAME", sDate);
			String sAuto = getString(R.string.create_gallery);					
			cvValue.put("DESCRIPTION", sAuto);
			cvValue.put("ITEMCOUNT", 1);
			cvValue.put("LAT", iLat);
			cvValue.put("LNG", iLng);
			cvValue.put("SELECTED", 1);
			cvValue.put("PHOTOID", iPhotoID);
			crDB.insert(MapPointDBProvider.DB_GALLY_URI, cvValue);
			//Get ID
			String sGalleryWhere = "DATENAME='" + sDate + "'";
	        String sOrder = "ID DESC";
			Cursor cursor = crDB.query(MapPointDBProvider.DB_GALLY_URI, null, sGalleryWhere, null, sOrder);
			if(cursor.moveToFirst()){
				iNewGalleryID = cursor.getInt(0);
			}
			cursor.close();
		}
		cr.close();
		if(iNewGalleryID >= 0){
			//Update photo from date
			ContentValues cvUpdate = new ContentValues();
			cvUpdate.put("GALLYID", iNewGalleryID);
			String sUpdateWhere = "GALLYID=" + m_iCurrentGally + " and DATETIME >= " + lDate;
			// The number of moved rows is both the new gallery's count and the amount subtracted
			// from the old gallery's count.
			int iCount = crDB.update(MapPointDBProvider.DB_PHOTO_URI, cvUpdate, sUpdateWhere, null);
			ContentValues cvGally = new ContentValues();
			cvGally.put("ITEMCOUNT", iCount);
			String sGallyWhere = "ID=" + iNewGalleryID; 
			crDB.update(MapPointDBProvider.DB_GALLY_URI, cvGally, sGallyWhere, null);
			
			String sModOld = "update gally set ITEMCOUNT = ITEMCOUNT - " + iCount + " where ID = " + m_iCurrentGally;
			MapPointDBProvider dbHelp = new MapPointDBProvider();
			dbHelp.execSQL(this, sModOld);			
			
			//New gallory, reset view
			m_iCurrentGally = iNewGalleryID;
			// m_iCurrentPhotoPos is not negative here, so the reload keeps it. Index 0 then shows
			// the earliest moved photo, which is the split photo unless another photo shares its
			// time.
			resetPhotosFromDB();
			showCurrentPhoto(0);
		}
    }
    
    /**
     * Reloads the gallery in m_iCurrentGally.
     */
    private int resetPhotosFromDB(){
    	return resetPhotosFromDB(m_iCurrentGally);
    }    
    /**
     * Get WxH of screen
     */
    public Point getScreentWH() {
		// Gives the display size in pixels, used as the bounds when reading the full photo.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iScreenW = dm.widthPixels;
		int iScreenH = dm.heightPixels;
		Point pResult = new Point(iScreenW, iScreenH);
		return pResult;
	}

	@Override
	public View makeView() {
		ImageView imgView = new ImageView(this);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imgView;
	}
	@Override
	public boolean handleMessage(Message msg) {
		boolean bResult = true;
		// Only MSG_WEB_RETURN with arg2 WEBMSG_MODE_SHAREPHOTO shows a toast, and arg1 of
		// WEB_RETURN_OK picks the success text. Every MSG_WEB_RETURN message counts as handled.
		switch(msg.what){
		case FMMessage.MSG_WEB_RETURN:
			switch(msg.arg2){
			case FMRefreshWeb.WEBMSG_MODE_SHAREPHOTO:
				Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		    	if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK){
					toast.setText(R.string.share_photo_ok);
				}else{
					toast.setText(R.string.share_photo_no);
				}
		    	toast.setGravity(Gravity.BOTTOM, 0, 100);
		    	toast.show();
				// Hides the bar that shareCurrentPhoto showed.
				showProgressBar(false);
				break;
			default:
				break;
			}
			break;
		default:
			// Returning false lets the Handler fall back to its own handleMessage for other
			// message kinds.
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Shows a dimmed dialog with a note field. OK shares the current photo with the typed note and
	 * closes the dialog; Cancel just closes it.
	 */
	private void ShowDlgSharePhoto(){
		final Dialog dlgInfo = new Dialog(this);
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	dlgInfo.setTitle(R.string.share_photo);
    	dlgInfo.setContentView(R.layout.dlgsharephoto);
    	Button btnCancel = (Button)dlgInfo.findViewById(R.id.btn_dlgsharephoto_cancel);
    	btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlgInfo.dismiss();
			}
    	});    	
    	Button btnShare = (Button)dlgInfo.findViewById(R.id.btn_dlgsharephoto_ok);
    	btnShare.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The field is read when the button is clicked, so the note is whatever was typed
				// by then.
				EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_dlgsharephoto);
    			String sNote = edt.getText().toString();
    			shareCurrentPhoto(sNote);
    			dlgInfo.dismiss();
			}    		
    	});    	
    	dlgInfo.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears a progress bar that may still be showing from a share started before the activity
		// was paused.
		showProgressBar(false);
	}
}
