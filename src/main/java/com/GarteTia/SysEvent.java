/*
 * Lists the system events kept as MODE=2 rows of the chat table behind MapPointDBProvider and lets
 * the user answer friend, group and travel requests. onCreate builds the views and reads the login
 * flag and own number from the intent, and onResume then loads the list through setShowMode.
 * Tapping the title switches between new events (READSTATE 0) and all events. Agree and disagree
 * buttons send the answer through FMRefreshWeb, write READSTATE 3 or 4, and the web reply comes
 * back to handleMessage as a toast. onPause marks unread events as seen (READSTATE 2).
 */
package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysEvent extends Activity implements Handler.Callback
{

	public static final int SYSEVENT_SHOWMODE_NEW = 0;
	public static final int SYSEVENT_SHOWMODE_ALL = 1;

	/**
	 * Starts at -1, which matches neither mode, so the first setShowMode call from onResume always
	 * loads the list instead of returning early.
	 */
	private int m_iShowMode = -1;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * sees new rows after notifyDataSetChanged.
	 */
	private ArrayList<FMSysEventItem> m_SysEventItems;
	private FMSysEventAdapter m_SysEventAdapter;
	private TextView m_Title;
	private ProgressBar m_Progress;
	private Handler m_handle;
	/**
	 * From the "IsLogin" extra, false when absent; while false the agree and disagree handlers
	 * only show a toast and change nothing.
	 */
	private boolean m_bLogin;
	private String m_sMyNumber;

	/**
	 * The item is set to state 3 and redrawn before the web call, so its buttons lock at once;
	 * FMRefreshWeb gets m_handle, so its reply is shown by handleMessage.
	 */
	private void doAgreeClick(int iPos)
	{
    	FMRefreshWeb refreshweb = new FMRefreshWeb(this, m_handle, m_sMyNumber);
    	if (m_bLogin)
    	{
        	FMSysEventItem item = m_SysEventAdapter.getItem(iPos);
        	item._iState = 3;
        	m_SysEventAdapter.notifyDataSetChanged(); 
        	// Event codes outside these four send nothing, but the stored state is still updated
        	// below.
        	switch(item._iEventCode)
        	{
        	case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
        	case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL:
        		refreshweb.acceptTravalReq(item._sMobil, true);
            	break;
        	case FMSocketFormat.SOCKET_CLIENT_ADDFRIEND:
        		refreshweb.acceptFriend(item._sMobil, true);
        		// Only accepting a friend request adds a local contact; refusing adds nothing.
        		addNewFriendToDB(item);
            	break;
        	case FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP:
        		refreshweb.acceptIntoGroup(item._iGroupID, item._sMobil, true);
            	break;
        	}	
        	// modify DB content
        	modifyEventStateToDB(item, true);
    	}
    	else
    		Toast.makeText(this, R.string.returntologin, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Same steps as doAgreeClick, with state 4 and false sent as the answer.
	 */
	private void doDisagreeClick(int iPos)
	{
    	FMRefreshWeb refreshweb = new FMRefreshWeb(this,m_handle, m_sMyNumber);
    	if (m_bLogin)
    	{
        	FMSysEventItem item = m_SysEventAdapter.getItem(iPos);
        	item._iState = 4;
        	m_SysEventAdapter.notifyDataSetChanged(); 
        	switch(item._iEventCode)
        	{
        	case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
        	case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL:
        		refreshweb.acceptTravalReq(item._sMobil, false);
            	break;
        	case FMSocketFormat.SOCKET_CLIENT_ADDFRIEND:
        		refreshweb.acceptFriend(item._sMobil, false);
            	break;
        	case FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP:
        		refreshweb.acceptIntoGroup(item._iGroupID, item._sMobil, false);
            	break;
        	}	
        	// modify DB content
        	modifyEventStateToDB(item, false);
    	}
    	else
    		Toast.makeText(this, R.string.returntologin, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * NAME comes from _sRealName, which getView fills only when a contact name was found for the
	 * number, so it can be null. The position is stored as 0,0 and the row as selected.
	 */
	private void addNewFriendToDB(FMSysEventItem item)
	{
    	ContentResolver conResolver = getContentResolver();
    	ContentValues values = new ContentValues();
    	values.put("WEBNAME", item._sName);
    	values.put("NAME", item._sRealName );
    	values.put("LAT", 0);
    	values.put("LNG", 0 );
    	values.put("STATE",0);
    	values.put("CONTACTID", 0 );
    	values.put("MOBIL", item._sMobil);
    	values.put("TYPE", 0);
    	values.put("SELECTED", 1);
    	conResolver.insert(MapPointDBProvider.DB_MAN_URI, values);
	}

	/**
	 * The row state mirrors the item state: 3 means accepted and 4 means refused. Only rows still
	 * unanswered (READSTATE 0, or 2 once seen) are updated, so an answered event keeps its state.
	 */
	private void modifyEventStateToDB(FMSysEventItem item, boolean bAccept)
	{
    	ContentResolver conResolver = getContentResolver();
    	String sWhere;
    	// A group ID of 0 or more narrows the match to that group; a negative ID matches the phone
    	// and type in any group. For group 7 the clause starts "GROUPID=7 and TELPHONE=?", with
    	// the phone passed as a bound argument.
    	if (item._iGroupID >= 0)
    	{
    		sWhere =  "GROUPID=" + item._iGroupID + " and TELPHONE=?" + " and "+
    		"TYPE=" + item._iEventCode+ " and (READSTATE=0 or READSTATE=2)"
    		;
    	}else
    	{
    		sWhere = "TELPHONE=?" + " and "+
    		"TYPE=" + item._iEventCode+ " and (READSTATE=0 or READSTATE=2)"
    		;
    	}
    	String[] whereArgs = new String[] { item._sMobil };

		ContentValues values = new ContentValues();
		if (bAccept)
			values.put("READSTATE", 3);
		else
			values.put("READSTATE", 4);
		// Several rows can match when one sender sent the same request more than once, and all of
		// them take the new state.
		conResolver.update(MapPointDBProvider.DB_CHAT_URI,values, sWhere, whereArgs);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sysevent);
		m_handle = new Handler(this);
		m_Progress = (ProgressBar)findViewById(R.id.progress_sysevent);
		m_Title = (TextView)findViewById(R.id.txt_sysevent_title);
		m_Title.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// Cycles the modes: NEW (0) becomes ALL (1); from ALL, 2 is past ALL and wraps
				// back to NEW.
				int iShow = m_iShowMode + 1;
				if (iShow > SYSEVENT_SHOWMODE_ALL){
					iShow = SYSEVENT_SHOWMODE_NEW;
				}
				setShowMode(iShow);
			}
		});
		ListView lvEvent = (ListView)findViewById(R.id.list_sysevent);
		m_SysEventItems = new ArrayList<FMSysEventItem>();
		m_SysEventAdapter = new FMSysEventAdapter(this,R.layout.syseventitem,m_SysEventItems);
		lvEvent.setAdapter(m_SysEventAdapter);
		ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_sysevent_return);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton btnDelete = (ImageButton)findViewById(R.id.btn_sysevent_delete);
		btnDelete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				clearSysEvent();
			}
		});	
		// The number read here is passed to every FMRefreshWeb created by the answer handlers.
		Intent intentParent = this.getIntent();
		m_bLogin = intentParent.getBooleanExtra("IsLogin",false);
		m_sMyNumber = intentParent.getStringExtra("MyNumber");
	}

	@Override
	protected void onPause()
	{
    	// Unread system events become READSTATE 2, so the NEW view, which lists only READSTATE 0,
    	// leaves them out next time; rows answered with 3 or 4 are untouched.
    	ContentResolver conResolver = getContentResolver();
		String sWhere = "MODE=2 and READSTATE=0";
		ContentValues values = new ContentValues();
		values.put("READSTATE", 2);
		conResolver.update(MapPointDBProvider.DB_CHAT_URI,values, sWhere, null);
		super.onPause();
	}
	
	public void setShowMode(int iShowMode)
	{
		// Returning to the activity while NEW is already shown keeps the current list rather than
		// querying again.
		if (m_iShowMode == iShowMode)
			return;

		if (iShowMode == SYSEVENT_SHOWMODE_NEW) {
			m_Title.setText(R.string.newsysevent);
			refreshListFromDB(iShowMode);
			m_iShowMode = iShowMode;
		} else if (iShowMode == SYSEVENT_SHOWMODE_ALL) {
			m_Title.setText(R.string.allsysevent);
			m_Progress.setVisibility(View.VISIBLE);
			sendRefreshMsg(iShowMode);
			m_iShowMode = iShowMode;
		}
	}
	
	private void sendRefreshMsg(int iShowMode)
	{
		// The handler is bound to the calling thread's looper, so the load runs on a later pass of
		// that looper rather than inside setShowMode.
		Handler handler = new Handler(this);
		Message msg = handler.obtainMessage();
		msg.arg1 = iShowMode;
		// Handled in handleMessage, which reloads using the mode passed in arg1.
		msg.what = FMMessage.MSG_SYSEVENT_REFRESH;
        msg.sendToTarget();		
	}
	@Override
	protected void onResume() {
		super.onResume();
		setShowMode(SYSEVENT_SHOWMODE_NEW);
	}
	
	private void refreshListFromDB(int iShowMode)
	{
		m_SysEventItems.clear();
    	ContentResolver conResolver = getContentResolver();
    	String sWhere;
    	// ALL returns every system event; NEW only those still at READSTATE 0. Both are sorted by
    	// DATE ascending.
    	if (iShowMode == SYSEVENT_SHOWMODE_ALL)
    	{
    		sWhere = "MODE=2";
    	}else
    	{
    		sWhere = "MODE=2 and READSTATE=0";

    	}
    	Cursor cr =  conResolver.query(MapPointDBProvider.DB_CHAT_URI,null, sWhere, null, "DATE" );
    	fillItemsByCursor(cr);
    	m_SysEventAdapter.notifyDataSetChanged(); 
    	// The cursor is closed only after its rows have been copied into the list.
    	cr.close();
	}
	private void fillItemsByCursor(Cursor cursor)
	{
		// columns are read by position in the chat table
		if(cursor.moveToFirst()){
    		do{
    			// Column 0 is the phone, 1 the name, 2 the content, 4 the date, 5 the state, 6 the
    			// event type and 8 the group ID.
    			String sMobil = cursor.getString(0);
    			String sName = cursor.getString(1);
    			int iGroupID = cursor.getInt(8);
    			int iState = cursor.getInt(5);
    			int iEventCode = cursor.getInt(6);
    			FMSysEventItem item = new FMSysEventItem(sName,sMobil,iEventCode,iState,iGroupID);
    			item._sContent = cursor.getString(2);
    			item._lEventDate = cursor.getLong(4);
    			m_SysEventItems.add(item);
    		}while( cursor.moveToNext());
    	}
	}
	private void clearSysEvent()
	{
    	// Deletes every system event whatever its state, then empties the list to match.
    	ContentResolver conResolver = getContentResolver();
		String sWhere = "MODE=2";
		conResolver.delete(MapPointDBProvider.DB_CHAT_URI, sWhere, null);
		m_SysEventItems.clear();
		m_SysEventAdapter.notifyDataSetChanged();
	}
	
	/**
	 * One event row; _sRealName stays null until getView finds a contact name for _sMobil.
	 */
	private class FMSysEventItem {
		public String _sName;
		public String _sMobil;
		public int _iEventCode;
		public int _iState;
		public int _iGroupID;
		public String _sContent;
		public long _lEventDate;
		public String _sRealName = null;

		FMSysEventItem(String sName, String sMobil, int iEventCode, int iState,int iGroupID) {
			_sName = sName;
			_sMobil = sMobil;
			_iEventCode = iEventCode;
			_iState = iState;
			_iGroupID = iGroupID;
		}

		public String getDefaultContent()
		{
			// Used when the row's own content is null.
			return FMRefreshWeb.getDefaultNote(SysEvent.this,_iEventCode);
		}
	}

	public class FMSysEventAdapter extends ArrayAdapter<FMSysEventItem>{
		 int m_iResource;
		FMSysEventAdapter(Context context, int res,List<FMSysEventItem>objects ) {
			super(context, res, objects);
			m_iResource = res;
		}
		
		public String getFormatDate(long lDate)
		{
			Date dDate = new Date(lDate);
			// The date is read as milliseconds since the epoch.
			return dDate.toLocaleString();
		}
		
		private String getDefaultSysReq(int iEventCode)
		{
			// Requests, accepted answers and refused answers each get their own label; any other
			// code shows the system name label.
			String result;
			switch(iEventCode)
			{
			case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
				result = SysEvent.this.getString(R.string.reqtraval);
				break;
			case FMSocketFormat.SOCKET_CLIENT_ADDFRIEND:
				result = SysEvent.this.getString(R.string.reqaddfriend);
				break;
			case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL:
				result = SysEvent.this.getString(R.string.reqtravalall);
				break;
			case FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP:
				result = SysEvent.this.getString(R.string.reqintogroup);
				break;
			case FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL:
				result = SysEvent.this.getString(R.string.acceptreqtraval);
				break;
			case FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND:
				result = SysEvent.this.getString(R.string.acceptreqaddfriend);
				break;
			case FMSocketFormat.SOCKET_RESPONSE_INTOGROUP:
				result = SysEvent.this.getString(R.string.acceptreqintogroup);
				break;
				
			case FMSocketFormat.SOCKET_REFUSE_REQTRAVAL:
				result = SysEvent.this.getString(R.string.refusereqtraval);
				break;
			case FMSocketFormat.SOCKET_REFUSE_ADDFRIEND:
				result = SysEvent.this.getString(R.string.refusereqaddfriend);
				break;
			case FMSocketFormat.SOCKET_REFUSE_INTOGROUP:
				result = SysEvent.this.getString(R.string.refusereqintogroup);
				break;
				
			default:
				result = SysEvent.this.getString(R.string.systemname);
				break;
			}
			return result;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	LinearLayout layView;
	    	// A recycled row is reused; otherwise a LinearLayout wrapper is made and the item
	    	// layout inflated into it.
	    	if (convertView == null) {
				layView = new LinearLayout(getContext());
				LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(m_iResource, layView, true);
		    } else {
		    	layView = (LinearLayout) convertView;
		    }	    	
	    	final FMSysEventItem item = getItem(position);
	    	final int iPos = position;
	    	TextView txtName = (TextView)layView.findViewById(R.id.txt_sysevent_name);
	    	TextView txtContent = (TextView)layView.findViewById(R.id.txt_sysevent_content);
	    	TextView txtType = (TextView)layView.findViewById(R.id.txt_sysevent_type);
	    	String sDate = getFormatDate(item._lEventDate);
	    	// The contact lookup runs on every bind; a hit is cached in _sRealName for
	    	// addNewFriendToDB.
	    	String sRealName = ContactSearchActivity.getDisplayNameByPhone(SysEvent.this, item._sMobil, false);
	    	String sSysReq = getDefaultSysReq(item._iEventCode);
	    	// Group events show only the contact name and number, and append the sender name to
	    	// the content. Other events put the sender name in parentheses: contact R, name N and
	    	// mobile M give "R(N)-M", and with no contact "(N)-M".
	    	if (item._iGroupID > 0)
	    	{
		    	if (sRealName != null){
		    		item._sRealName = sRealName;
		    		txtName.setText(sRealName + "-" + item._sMobil);
		    	}else
		    	{
		    		txtName.setText(item._sMobil);
		    	}
		    	txtType.setText(sSysReq + ":" + sDate);
	    		String sContent;
	    		if (item._sContent == null){
	    			sContent = item.getDefaultContent()+ "-" + item._sName;
	    		}else{
	    			sContent = item._sContent+ "-" + item._sName ;
	    		}
	    		txtContent.setText(sContent);
	    	}else
	    	{
		    	if (sRealName != null){
		    		item._sRealName = sRealName;
		    		if (item._sName != null){
		    			txtName.setText(sRealName + "(" + item._sName + ")" + "-" + item._sMobil);
		    		}else{
		    			txtName.setText(sRealName + "-" + item._sMobil);
		    		}
		    	}else
		    	{
		    		if (item._sName != null){
		    			txtName.setText("(" + item._sName + ")" + "-" + item._sMobil);
		    		}else{
		    			txtName.setText(item._sMobil);
		    		}
		    	}
		    	txtType.setText(sSysReq + ":" + sDate);
	    		String sContent;
	    		if (item._sContent == null)	    		{
	    			sContent = item.getDefaultContent();
	    		}else
	    		{
	    			sContent = item._sContent;
	    		}
	    		txtContent.setText(sContent);
	    	}
	    	ToggleButton btnAgree = (ToggleButton)layView.findViewById(R.id.btn_sysevent_agree);
	    	ToggleButton btnDisagree = (ToggleButton)layView.findViewById(R.id.btn_sysevent_disagree);
	    	// only requests (friend, group, travel) can be answered
	    	if (item._iEventCode == FMSocketFormat.SOCKET_CLIENT_ADDFRIEND || 
	    		item._iEventCode == FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP ||
	    		item._iEventCode == FMSocketFormat.SOCKET_CLIENT_REQTRAVAL ||
	    		item._iEventCode == FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL)
	    	{
	    		// a recycled row may have had its buttons hidden
	    		btnAgree.setVisibility(View.VISIBLE);
	    		btnDisagree.setVisibility(View.VISIBLE);
		    	// State 0 leaves both buttons open; 3 and 4 lock them with the chosen one checked;
		    	// any other state, including 2 written by onPause, hides both.
		    	if (item._iState == 0)
		    	{
		    		btnAgree.setChecked(false);
		    		btnDisagree.setChecked(false);
		    		btnAgree.setEnabled(true);
		    		btnDisagree.setEnabled(true);
		    	}else if (item._iState == 3)
		    	{
		    		btnAgree.setChecked(true);
		    		btnDisagree.setChecked(false);
		    		btnAgree.setEnabled(false);
		    		btnDisagree.setEnabled(false);
		    	}else if (item._iState == 4)
		    	{
		    		btnAgree.setChecked(false);
		    		btnDisagree.setChecked(true);
		    		btnAgree.setEnabled(false);
		    		btnDisagree.setEnabled(false);
		    	}else
		    	{
		    		btnAgree.setVisibility(View.GONE);
		    		btnDisagree.setVisibility(View.GONE);
		    	}
	    	}else
	    	{
	    		btnAgree.setVisibility(View.GONE);
	    		btnDisagree.setVisibility(View.GONE);
	    	}
	    	// Listeners are set on every bind so a recycled row acts on its current position.
	    	btnAgree.setOnClickListener(new View.OnClickListener()
	    		{

					@Override
					public void onClick(View arg0) {
			    		doAgreeClick(iPos);
					}
	    		}
			);
	    	btnDisagree.setOnClickListener(new View.OnClickListener()
    		{

				@Override
				public void onClick(View arg0) {
		    		doDisagreeClick(iPos);
				}
    		}
		);
			return layView;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handles the deferred list refresh and the FMRefreshWeb replies; any other message
		// returns false so the Handler processes it itself.
		boolean result = true;
		switch(msg.what)
		{
		case FMMessage.MSG_SYSEVENT_REFRESH:
			refreshListFromDB(msg.arg1);
			m_Progress.setVisibility(View.GONE);
			break;
		case FMMessage.MSG_NETINFO:	// not online: arg1 0, the failure toast
		case FMMessage.MSG_WEB_RETURN:
	    	Toast toast = Toast.makeText(SysEvent.this, "", Toast.LENGTH_SHORT);
	    	// Both WEB_RETURN_OK and WEB_RETURN_HAD count as success; every other arg1 shows the
	    	// failure text.
	    	if (msg.arg1 == FMRefreshWeb.WEB_RETURN_OK || msg.arg1 == FMRefreshWeb.WEB_RETURN_HAD){
				toast.setText(R.string.webreturnok);
	    	}else
	    	{
				toast.setText(R.string.webreturnno);
	    	}
			// Shown 100 pixels above the bottom edge.
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();	
			break;
			default:
				result = false;
				break;
		}
		return result;
	}
}
