/*
 * Shows one conversation, either with a single contact or with a group, and lets the user send,
 * copy, delete and resend messages. Messages are read from the chat table through
 * MapPointDBProvider, newest first, ten at a time, and kept oldest-first in m_list, which the
 * adapter displays directly. m_iRefreshPoint is the row offset for the next older page; sending
 * adds to it, and pulling down loads the page behind it. A new message is stored locally as
 * pending and sent through FMRefreshWeb; the web reply comes back through m_handler to
 * handleMessage, which marks the row and its list item as sent. A broadcast receiver is registered
 * in onResume and removed in onPause, and it reloads the first page when the service reports new
 * events.
 */
package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * handleMessage receives the replies from every FMRefreshWeb built here, because each one is given
 * m_handler.
 */
public class ManChat extends Activity implements Handler.Callback
{
	/**
	 * Holds one displayed message. An iMode of 0 selects the own-message layout and any other mode
	 * selects the other party's layout; getView later uses that layout id to tell own messages
	 * apart.
	 */
	class ChatMsg
	{
		ChatMsg(String sChat, long lDate, int iMode, int iChatType, int iChatState, String sName)
		{
			_sChatContent = sChat;
			_lChatDate = lDate;
			_iChatType = iChatType;
			_iChatState = iChatState;
			_sName = sName;
			if(iMode == 0)
				_iLayoutID = R.layout.manchatmyitem;
			else
				_iLayoutID = R.layout.manchatmanitem;
		}
		
		String	_sChatContent;
		long	_lChatDate;
		int		_iLayoutID;
		int		_iChatType;
		int		_iChatState;
		String _sName;
	};
	
	/**
	 * The adapter keeps the same ArrayList as m_list rather than a copy, so code that changes
	 * m_list must call notifyDataSetChanged afterwards.
	 */
	class ChatMsgViewAdapter extends BaseAdapter
	{
		ChatMsgViewAdapter(Context context, ArrayList<ChatMsg> list) 
		{
			m_context = context;
			m_lstAdapter = list;
		}
		@Override
		public int getCount() 
		{
			return m_lstAdapter.size();
		}

		@Override
		public Object getItem(int iPos) 
		{
			return m_lstAdapter.get(iPos);
		}

		@Override
		public long getItemId(int iPos) 
		{
			// The position doubles as the id, so ids shift whenever rows are inserted at the
			// front.
			return iPos;
		}
		
		private Context getContext()
		{
			return m_context;
		}
		
		/**
		 * Inflates a new row into a new LinearLayout on every call without using convertView, then
		 * fills in a time label and the content.
		 */
		public View getView(int iPos, View convertView, ViewGroup parent) 
		{
			ChatMsg item = (ChatMsg)getItem(iPos);
			LinearLayout layView = new LinearLayout(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(item._iLayoutID, layView,true);
			TextView txtDate = (TextView) layView.findViewById(R.id.txt_chatitemdate);
			TextView txtContent = (TextView) layView.findViewById(R.id.txt_chatitemcontent);
			Date dDate = new Date(item._lChatDate);
			Date dNow = new Date();
			String sTitle;
			
			// A message from today shows only hours and minutes with no zero padding, so 14:07
			// appears as "14:7". Any other day adds the year, month and day in front.
			if((dDate.getDate() == dNow.getDate())
				&&(dDate.getMonth() == dNow.getMonth())
				&&(dDate.getYear() == dNow.getYear()))
			{
				sTitle = new StringBuilder(String.valueOf(dDate.getHours())).append(":").append(dDate.getMinutes()).toString();
			}
			else
			{
				// Date.getMonth is zero-based and getYear counts from 1900, so both are offset
				// here before display.
				int iMon = dDate.getMonth() + 1;
				int iYear = dDate.getYear() + 1900;
				sTitle = new StringBuilder(String.valueOf(iYear)).append(".").append(iMon).append(".").append(dDate.getDate())
						.append("/ ").append(dDate.getHours()).append(":").append(dDate.getMinutes()).toString();
			}
			
			// In every branch, a state of -1 means not yet confirmed by the server, and the
			// wait-send text is appended to the time.
			if(item._iLayoutID == R.layout.manchatmyitem)
			{
				if(item._iChatState == -1)
					txtDate.setText(new StringBuilder(String.valueOf(sTitle)).append(getString(R.string.waitsend)).toString());
				else
					txtDate.setText(sTitle);
			}
			else
			{
				// Types 0, 2 and 3 are handled like private chats throughout this class. Every
				// other type is a group, where rows from others are prefixed with the sender's
				// name.
				if(m_iManType == 0 || m_iManType == 2 || m_iManType == 3)
				{
					if(item._iChatState == -1)
						txtDate.setText(new StringBuilder(String.valueOf(sTitle)).append(getString(R.string.waitsend)).toString());
					else
						txtDate.setText(sTitle);
				}
				else
				{
					if(item._iChatState == -1)
						txtDate.setText(new StringBuilder(String.valueOf(sTitle)).append(getString(R.string.waitsend)).toString());
					else if(item._sName != null)
						txtDate.setText(new StringBuilder(String.valueOf(item._sName)).append(" ").append(sTitle).toString());
					else
					{
						// A group row with no sender name shows "??" and starts a member sync on
						// each render of that row.
						txtDate.setText("?? " + sTitle);
						FMRefreshWeb web = new FMRefreshWeb(ManChat.this, m_handler, m_sMyNumber);
						web.syncGroupMember(m_iGroupID,FMRefreshWeb.DEFAULT_SYNC_DATE);
					}
				}
			}
			txtContent.setText(item._sChatContent);
								
			return layView;
		}
		
		private Context m_context;
		private ArrayList<ChatMsg> m_lstAdapter;
	};

	
	/**
	 * These values are normally set in onCreate from the intent extras; calling this afterwards
	 * replaces them but does not change the title.
	 */
	public void setChatMan(String sName, String sPhone)
	{
		m_sName = sName;
		m_sPhone = sPhone;
	}
	
	public String getChatName()
	{
		return m_sName;
	}
	
	public String getChatPhone()
	{
		return m_sPhone;
	}
	
	/**
	 * Routes popup clicks to onOptionsItemSelected, so the popup and the options menu share one
	 * handler.
	 */
	private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item)
		{
			return ManChat.this.onOptionsItemSelected(item);
		}
	};
	private void showPopupMenu(View anchorView)
	{
		PopupMenu popup = new PopupMenu(this, anchorView);
		popup.setOnMenuItemClickListener(doPopupMenu);

		popup.inflate(R.menu.manchat_menu);
		popup.show();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manchat);
        // The handler must exist before any FMRefreshWeb is created, because each one is given
        // m_handler for its replies.
        m_handler = new Handler(this);
  
        Intent intentParent = getIntent();    
        m_sMyNumber = intentParent.getStringExtra("MyNumber");
        m_sPhone = intentParent.getStringExtra("ChatPhone");
        m_sName = intentParent.getStringExtra("ChatManName");
        // Missing extras default to 0, which selects the private-chat path with group id 0.
        m_iManType = intentParent.getIntExtra("ChatManType", 0);
        m_iGroupID = intentParent.getIntExtra("GroupID", 0);
        
        ImageButton btnMore = (ImageButton)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showPopupMenu(v);
			}
		});
        
        // Runs after the extras are read, because createIni puts m_sName in the title.
        createIni();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{ 
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.manchat_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean bIsPress;
		
		switch(item.getItemId())
		{
		case R.id.menu_manchat_deleteall:
			deleteAll();
			bIsPress = true;
			break;
		default:
			bIsPress = super.onOptionsItemSelected(item);
			break;
		}
		return bIsPress;
	}

	@Override
	protected void onPause()
	{
		// Unregisters the receiver created in onResume; each resume registers a new instance, so
		// the two calls must stay paired.
		stopChatReceiver();
		super.onPause();  
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloads the newest page from scratch, which drops any older pages loaded earlier, then
		// scrolls to the last item.
		iniChatFromDB(true);
		m_ListView.setSelection(m_ListAdapter.getCount() - 1);
		startChatReceiver();
	}
	
	private void stopChatReceiver()
	{
		unregisterReceiver(m_BRService);
	}
	
	private void startChatReceiver()
	{
		// This action string must match the one the service broadcasts, or no reload happens.
		IntentFilter filter = new IntentFilter("FM_Service_New_Event");
	    m_BRService = new FMServiceBroadcastReceiver();
	    registerReceiver(m_BRService, filter);
	}
	
	private void createIni()
	{
		m_list = new ArrayList<ChatMsg>();
		
		m_ListView = (PullToRefreshListView)findViewById(R.id.lst_chatcontent);
		m_ListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        m_ListView.setViewStyleFlags(PullToRefreshListView.STYLE_REFRESH);
		m_ListAdapter = new ChatMsgViewAdapter(this, m_list);
		m_ListView.setAdapter(m_ListAdapter);
        
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int iPos, long iID)
			{
				// Stores the click position minus one. The bounds checks in the chat actions make
				// a resulting -1 do nothing.
				m_iCurrentChat = iPos - 1;
				showChatActionDlg();
			}
		});
		
		m_ListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				// Passing bIsNew false keeps the current offset, so the query returns the next
				// older page and prepends it to the list.
				readChatFromDB(true, false);
				// The label is the current time as year, month, day and hour:minute.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
				String sNowDate = dateFormat.format( new java.util.Date());
				m_ListView.refreshComplete(sNowDate);
				// Positions the view at the last of the rows just loaded. For example, a page of
				// 10 older rows puts position 9 near the top, 2 pixels down.
				m_ListView.setSelectionFromTop(m_iRefreshCount - 1, 2);
			}
			
			public void onLoadMore()
			{
				
			}
		});
		
		TextView txtTitle = (TextView) findViewById(R.id.txt_chatname);
		txtTitle.setText(m_sName);
				
		ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_chatreturn);
		btnReturn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				finish();  
			}
		});
		
		Button btnSend = (Button)findViewById(R.id.btn_chatsend);
		btnSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				sendChat();					
			}
		});
	}
	
	private void setNeedRefresh(boolean bIsNeed)
	{
		m_ListView.showRefreshView(bIsNeed);
	}
	
	private void showChatActionDlg()
	{
		AlertDialog.Builder dlgBuilder  = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.chataction);
		// The dialog passes the index of the chosen item, so the order of chataction_dlg must
		// match the constants 0 to 2 below.
		dlgBuilder.setItems(R.array.chataction_dlg, new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int id) 
            {
            	chatActionCarryout(id);
            }
         });
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	static final int CHAT_ACTION_DELETE = 0;
	static final int CHAT_ACTION_COPY = 1;
	static final int CHAT_ACTION_RESEND = 2;
	private void chatActionCarryout(int iWhich)
	{
		switch(iWhich)
		{
		case CHAT_ACTION_DELETE:
			deleteCurrentChat();
			break;
		case CHAT_ACTION_COPY:
			copyCurrentChat();
			break;
		case CHAT_ACTION_RESEND:
			resendCurrentChat();
			break;
		}
	}
	
	private void copyCurrentChat()
	{		
		// Guards against a stale or -1 index from the click handler.
		if((m_iCurrentChat >= 0)&&(m_iCurrentChat < m_list.size()))
		{
			ChatMsg chtmsg = (ChatMsg)m_ListAdapter.getItem(m_iCurrentChat);
			ClipboardManager clipMng =  (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipMng.setText(chtmsg._sChatContent);
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(R.string.copyfinish);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();
		}
	}
	
	private void deleteCurrentChat()
	{
		if((m_iCurrentChat >= 0)&&(m_iCurrentChat < m_list.size()))
		{
			// The database delete runs first because it reads the item at m_iCurrentChat, which
			// the remove call then drops from the list.
			deleteCurrentChatFromDB();
			m_list.remove(m_iCurrentChat);
			m_ListAdapter.notifyDataSetChanged();
		}
	}
	
	private void resendCurrentChat()
	{		
		if((m_iCurrentChat >= 0)&&(m_iCurrentChat < m_list.size())
			&& m_sMyNumber != null && m_sPhone != null)
		{
			// The resend uses the message's stored date instead of a new timestamp, and it adds no
			// new row or list item.
			String sChat = m_list.get(m_iCurrentChat)._sChatContent;
    		FMRefreshWeb web = new FMRefreshWeb( this, m_handler, m_sMyNumber);
    		long lNow  = m_list.get(m_iCurrentChat)._lChatDate;
    		// Only type 0 goes through addNote here. Types 2 and 3, which the queries treat as
    		// private, are sent through addGroupChat.
    		if(m_iManType == 0)
    			web.addNote(m_sPhone, FMSocketFormat.SOCKET_CLIENT_CHAT, sChat, lNow);
    		else
    			web.addGroupChat(m_sPhone, FMSocketFormat.SOCKET_CLIENT_CHATGROUP, sChat,lNow,m_iGroupID);
		}
	}
	
	private void	deleteCurrentChatFromDB()
	{
		if(m_sPhone!=null)
		{
			ChatMsg chtmsg = (ChatMsg)m_ListAdapter.getItem(m_iCurrentChat);
			ContentResolver crDB = this.getContentResolver();
			// A private row is matched by phone, date and type; the phone is quoted with
			// sqlEscapeString. Every row sharing those three values is deleted.
			String sWhere = "TELPHONE=" + DatabaseUtils.sqlEscapeString(m_sPhone) + " and "+ "DATE="+chtmsg._lChatDate
					+ " and "+"TYPE="+chtmsg._iChatType;
			String[] sArgs = null;
			if(m_iManType != 0 && m_iManType != 2 && m_iManType !=3)	//群聊收到的行TELPHONE是发送者，按群号删
			{
				sWhere = "GROUPID=? and DATE=? and TYPE=?";
				sArgs = new String[]{String.valueOf(m_iGroupID), String.valueOf(chtmsg._lChatDate), String.valueOf(chtmsg._iChatType)};
			}
			crDB.delete(MapPointDBProvider.DB_CHAT_URI,sWhere,sArgs);
		}
	}
	
	private void		sendChat()
	{
		EditText edtChat = (EditText) findViewById(R.id.edt_chatcontent);
		String sChat = edtChat.getText().toString();
		// Empty text is not sent, but the box is cleared and refocused in either case.
		if(sChat != null && !sChat.equals(""))
		{
			sendChatToWeb(sChat);
		}
		edtChat.setText("");
		edtChat.requestFocus();
	}
	
	private void		sendChatToWeb(String sChat)
	{
		// If either number is missing, nothing is sent or stored and no message is shown.
		if(m_sMyNumber != null && m_sPhone != null)
		{	
    		FMRefreshWeb web = new FMRefreshWeb( this, m_handler, m_sMyNumber);
    		Date dNow = new Date();
    		// This timestamp becomes the local key in both the database row and the list item;
    		// handleMessage later matches replies against it.
    		long lNow  = dNow.getTime();
    		ChatMsg chat; 
    		if(m_iManType == 0)
    		{
    			web.addNote(m_sPhone, FMSocketFormat.SOCKET_CLIENT_CHAT, sChat, lNow);
    			// Saved with mode 0, which saveChatToDB stores as READSTATE -1. The matching item
    			// gets state -1, so it shows as waiting until a reply sets it to 1.
    			saveChatToDB(0, m_sPhone, sChat, m_sName, lNow, FMSocketFormat.SOCKET_CLIENT_CHAT, 0);
    			chat = new ChatMsg(sChat, lNow, 0, FMSocketFormat.SOCKET_CLIENT_CHAT, -1, m_sName);
    		}
    		else
    		{
    			web.addGroupChat(m_sPhone, FMSocketFormat.SOCKET_CLIENT_CHATGROUP, sChat, lNow, m_iGroupID);
    			saveChatToDB(0, m_sPhone, sChat, m_sName, lNow, FMSocketFormat.SOCKET_CLIENT_CHATGROUP, m_iGroupID);
    			chat = new ChatMsg(sChat, lNow, 0, FMSocketFormat.SOCKET_CLIENT_CHATGROUP, -1, m_sName);
    		}
			m_list.add(chat);
			// The new row is now the newest in a date-descending query, so the offset grows by one
			// to keep the next older page from repeating a row. For example, after 10 loaded rows
			// and 1 send, the next page starts at 11.
			m_iRefreshPoint++;                                                 
			m_ListAdapter.notifyDataSetChanged();
			m_ListView.setSelection(m_ListAdapter.getCount() - 1);
		}
	}
	
	private boolean	saveChatToDB(int iMode, String sPhone, String sChat, String sName,long lDate,int iType,int iGroupID)
	{
		ContentResolver crDB = this.getContentResolver();
		ContentValues cvValues = new ContentValues();
		cvValues.put("TELPHONE", sPhone);
		cvValues.put("NAME", sName);
		cvValues.put("MODE", iMode);
		cvValues.put("CHAT", sChat);
		cvValues.put("DATE", lDate);
		cvValues.put("TYPE", iType);
		cvValues.put("GROUPID", iGroupID);
		// Mode 1 is stored as unread (0), which the unread queries and mark-as-read update look
		// for. Every other mode is stored as -1.
		if(iMode == 1)
			cvValues.put("READSTATE", 0);
		else
			cvValues.put("READSTATE", -1);
		crDB.insert(MapPointDBProvider.DB_CHAT_URI, cvValues);
		return true;
	}
	
	/**
	 * Clears the list and loads the newest page. When the phone is null, nothing happens and the
	 * list keeps its old contents.
	 */
	private void		iniChatFromDB(boolean bIsAll)
	{
		if(m_sPhone!=null)
		{
			m_list.clear();
			readChatFromDB(bIsAll, true);
		}
	}
	
	static final int SHOW_CHAT_COUNT = 10;
	/**
	 * With bIsAll, reads every row whose MODE is not 2; otherwise reads only unread incoming rows
	 * (READSTATE 0, MODE 1). Rows arrive newest first and each is inserted at index 0, so the list
	 * ends oldest-first: a page with dates 10 down to 1 becomes 1 to 10, and an older page lands
	 * in front of it.
	 */
	private boolean	readChatFromDB(boolean bIsAll, boolean bIsNew)
	{
		if(m_sPhone==null)
		{
			return false;
		}

		if(bIsNew)
			m_iRefreshPoint = 0;
		
		String sWhere;
		if(m_iManType != 0 && m_iManType != 2 && m_iManType !=3)
		{
			if(bIsAll)
				sWhere = "GROUPID=" + m_iGroupID
				+" and "+"MODE<>2";
			else
				sWhere = "GROUPID=" + m_iGroupID
				+" and "+"READSTATE=0" + " and "+"MODE=1";
		}
		else
		{
			if(bIsAll)
			sWhere = "TELPHONE=" + DatabaseUtils.sqlEscapeString(m_sPhone)
				+" and "+"MODE<>2"+" and GROUPID = 0";
			else
				sWhere = "TELPHONE=" + DatabaseUtils.sqlEscapeString(m_sPhone)
				+" and "+"READSTATE=0" + " and "+"MODE=1";
		}
		
		MapPointDBProvider crDB = new MapPointDBProvider();
		String sSQL = "select * from chat where "+sWhere+"  order by DATE DESC limit ?,?";
    	Cursor cursor = crDB.rawQuery(this, sSQL, new String[]{Integer.toString(m_iRefreshPoint),Integer.toString(SHOW_CHAT_COUNT)});
		// A full page of 10 may have older rows behind it, so the pull view stays on. A page of 7
		// turns it off.
		if(cursor.getCount() >= SHOW_CHAT_COUNT)
			setNeedRefresh(true);
		else
			setNeedRefresh(false);
		// Remembers the size of this page so onRefresh can position the list on it.
		m_iRefreshCount = cursor.getCount();
		if(cursor.moveToFirst()) 
		{
			do	
			{
				// columns: 1 name, 2 content, 3 mode, 4 date, 5 state, 6 type
				ChatMsg chat = new ChatMsg(cursor.getString(2),cursor.getLong(4),
						cursor.getInt(3),cursor.getInt(6),
						cursor.getInt(5),cursor.getString(1));
				m_list.add(0,chat);
				m_iRefreshPoint++;
	  		} 
			while (cursor.moveToNext());
			m_ListAdapter.notifyDataSetChanged();
	  	}
		else
		{
			// Also shown on a fresh load of a conversation with no stored rows.
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(R.string.pull_to_refresh_endpage);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();
		}
		cursor.close();
		crDB.closeRawQuery();
		
		// After every read, including pull-down pages, marks all unread incoming rows of this
		// conversation as READSTATE 2, not only the rows just shown.
		ContentResolver crUpdateDB = this.getContentResolver();
		if(m_iManType != 0 && m_iManType != 2 && m_iManType !=3)
		{
				sWhere = "GROUPID=" + m_iGroupID
						+" and "+"READSTATE=0" + " and "+"MODE=1";
		}
		else
		{
			sWhere = "TELPHONE=" + DatabaseUtils.sqlEscapeString(m_sPhone)
					+" and "+"READSTATE=0" + " and "+"MODE=1 and GROUPID = 0";
		}
		ContentValues cvValues = new ContentValues();
		cvValues.put("READSTATE", 2);
		crUpdateDB.update(MapPointDBProvider.DB_CHAT_URI,cvValues,sWhere,null);
		
		return true;
	}
		
	private void		deleteAll()
	{
		// The list is cleared even when the phone is null and the database delete is skipped.
		m_list.clear();
		m_ListAdapter.notifyDataSetChanged();
		deleteAllFromDB();
	}
	
	private void		deleteAllFromDB()
	{
		// A private chat's rows by phone with GROUPID 0, a group's by its group id; MODE not 2.
		if(m_sPhone!=null)
		{
			ContentResolver crDB = this.getContentResolver();
			String sWhere = "TELPHONE=" + DatabaseUtils.sqlEscapeString(m_sPhone)
				+" and "+"MODE<>2 and GROUPID = 0";
			String[] sArgs = null;
			if(m_iManType != 0 && m_iManType != 2 && m_iManType !=3)
			{
				// The group branch uses a bound argument and does not filter by TELPHONE, so it
				// also removes rows sent by other members.
				sWhere = "GROUPID=? and MODE<>2";
				sArgs = new String[]{String.valueOf(m_iGroupID)};
			}
			crDB.delete(MapPointDBProvider.DB_CHAT_URI,sWhere,sArgs);
		}
	}
	
	/**
	 * Handles only web replies to the three add-message modes and returns false for everything
	 * else. On success, the reply's ChatDateSign is the local timestamp used as a key, and
	 * ChatServiceDate replaces it.
	 */
	public boolean handleMessage(Message msg)
	{
   		switch(msg.what)
   		{
   		case FMMessage.MSG_WEB_RETURN:
   			switch(msg.arg2)
   			{
   			case FMRefreshWeb.WEBMSG_MODE_ADDNOTE:
   			case FMRefreshWeb.WEBMSG_MODE_ADDNOTETOALL:
   			case FMRefreshWeb.WEBMSG_MODE_ADDGROUPCHAT:
   				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK)
    			{
    				// Bundle.getLong returns 0 for a missing key, and 0 matches no list item in
    				// modifyChatItemState.
    				long lDate = msg.getData().getLong("ChatDateSign");
    				long lServiceDate = msg.getData().getLong("ChatServiceDate");
    				// The stored row and the in-memory item are both set to state 1, which removes
    				// the waiting text on the next render.
    				MapPointDBProvider.modifyChatState(this, lDate, 1, lServiceDate);
    				modifyChatItemState(lDate, 1, lServiceDate);
    			}
    			else
    			{
    				Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    				toast.setText(R.string.webreturnno);
    				toast.setGravity(Gravity.BOTTOM, 0, 100);
    				toast.show();
    			}
   				return true;
   			}
   		}
		return false;
	}
	
	private void modifyChatItemState(long lDate, int iState, long lServiceDate)
	{
		// Searches from the end because recent sends are appended there. Only the first match is
		// updated, and its date becomes the server date.
		for(int i = m_list.size() - 1; i >= 0; i--)  
		{
			ChatMsg item = m_list.get(i);
			if(item._lChatDate == lDate)
			{
				item._iChatState = iState;
				item._lChatDate = lServiceDate;
				m_ListAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	// 广播的具体实现
	public class FMServiceBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// One or more events reloads only the newest page, discarding older pages loaded by
			// pulling. The notification is cancelled even when the count is 0.
			int iEventCount = intent.getIntExtra("ServiceEventCount", 0);
			if(iEventCount >= 1)
			{
				iniChatFromDB(true);
			}
			
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(FMService.FMSERVICE_NOTIFICATION_ID);
		}
	}
	
	/**
	 * Shared by the adapter and every loader and action below; its indices are the ones
	 * m_iCurrentChat refers to.
	 */
	private ArrayList<ChatMsg> 	m_list;
    private ChatMsgViewAdapter	m_ListAdapter;
    private PullToRefreshListView m_ListView;
    private String 		m_sMyNumber;
    private String 		m_sPhone; 
	private String 		m_sName;  
	/**
	 * Types 0, 2 and 3 select the private-chat queries; every other value selects the group
	 * queries keyed by m_iGroupID.
	 */
	private int	  		m_iManType; 
	private int    		m_iGroupID;                                                     
	/**
	 * The number of rows already loaded or added, used as the OFFSET of the next older page.
	 */
	private int    		m_iRefreshPoint = 0;
	private int    		m_iRefreshCount = 0;
	/**
	 * Set by a list click and read by the copy, delete and resend actions.
	 */
	private int			m_iCurrentChat;
	private Handler m_handler;
	
	FMServiceBroadcastReceiver m_BRService;
}
