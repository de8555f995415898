/*
 * Shows the members of one group, read from the MAN table through MapPointDBProvider, and lets the
 * user tick rows, chat with a member or delete members, with FMRefreshWeb used for server sync.
 * onCreate reads the group ID, login flag, own number and group type from the launching Intent.
 * onResume reloads the list from the database and, when logged in, asks FMRefreshWeb to sync the
 * members; its answer comes back through handleMessage and reloads the list again. Tick state
 * lives in the shared m_ListMember items, which the row checkboxes and menu actions change and
 * onPause writes back to the SELECTED column. If the sync reports no creator, a dialog lets the
 * user request the creator role or leave; leaving returns RETURNMODE_EXITGROUP with the group ID
 * to the caller.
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
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GroupMember extends Activity implements Handler.Callback {
	
	/**
	 * Values for the "ReturnMode" extra of the result Intent; exitFromGroup sends
	 * RETURNMODE_EXITGROUP.
	 */
	public static final int RETURNMODE_OK = 0;
	public static final int RETURNMODE_EXITGROUP = 1;
	/**
	 * Positions of the R.array.memberaction_dlg entries, received as `which` by
	 * memberActionCarryout, so they must match that array's order.
	 */
	static final int MEMBER_ACTION_CHAT = 0;
	static final int MEMBER_ACTION_DELETE = 1;
	
	/**
	 * Backing list of m_adapterList; the same object is shared with the adapter, so it is cleared
	 * and refilled in place, never replaced.
	 */
	private List<FMGroupItemData> m_ListMember;
	/**
	 * Row last tapped in the list; the chat action and single-row delete read it, so it is only
	 * set after an item click.
	 */
	private FMGroupItemData m_CurrentItem;
	
	/**
	 * Taken from the "GroupSyncDate" extra and passed unchanged to each member sync request.
	 */
	private String m_sGroupSyncDate;

	private String m_sMyNumber;
	
	private boolean m_bLogin;
	/**
	 * -1 when the Intent has no "GroupID"; fillListMemberFromDB then loads nothing and the list
	 * stays empty.
	 */
	private int m_iCurrentGroup;
	/**
	 * From the "ChatManType" extra, default 1; deleteSelMember allows deletion only when it is 4.
	 */
	private int m_iGroupType;

	/**
	 * Sends popup choices to onOptionsItemSelected, so the popup and the options menu, which both
	 * inflate groupmember_menu, share one handler.
	 */
	private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener() {
	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	    	return onOptionsItemSelected(item);
	    }
	};
	
	private void showPopupMenu(View anchorView) {
	    PopupMenu popup = new PopupMenu(this, anchorView);
	    popup.setOnMenuItemClickListener(doPopupMenu);
	    popup.inflate(R.menu.groupmember_menu);
	    popup.show();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		// Created before any FMRefreshWeb request so web results and the exit message reach
		// handleMessage on this thread's looper.
		m_handler = new Handler(this);
        setContentView(R.layout.groupmember);
		
		ImageButton btnReturn;
		btnReturn = (ImageButton)findViewById(R.id.btn_groupleft);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton btnMore;	
		btnMore = (ImageButton)findViewById(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});

		ListView lvMember = (ListView)findViewById(R.id.lst_group);
		m_ListMember = new ArrayList<FMGroupItemData>();
		m_adapterList = new FMGroupListAdapter(this, R.layout.groupmemberitem, m_ListMember);
		lvMember.setAdapter(m_adapterList);
		lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int iPosition, long lID) {
				m_CurrentItem = (FMGroupItemData) parent.getItemAtPosition(iPosition);
				// Only rows of TYPE 2 or 3 open the action dialog; these are also the only types
				// fillListMemberFromDB loads.
				if(m_CurrentItem._iManType == 2 ||
						m_CurrentItem._iManType == 3) {
					showMemberActionDlg();
				}
			}
		});

		// The list stays empty here; it is first filled in onResume, which runs after onCreate.
		Intent intentParent = getIntent();
		
		m_bLogin = intentParent.getBooleanExtra("IsLogin", false);
		
		m_sMyNumber = intentParent.getStringExtra("MyNumber");
		String sName = intentParent.getStringExtra("GroupName");				
		TextView txtTitle = (TextView)findViewById(R.id.txt_grouptitle);
		txtTitle.setText(sName);
		m_iCurrentGroup = intentParent.getIntExtra("GroupID", -1);
		m_iGroupType = intentParent.getIntExtra("ChatManType", 1);
		m_sGroupSyncDate = intentParent.getStringExtra("GroupSyncDate");		
	}

	private void showMemberActionDlg() {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.memberaction);
		dlgBuilder.setItems(R.array.memberaction_dlg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				memberActionCarryout(which);
			}
		});
		
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	
	/**
	 * Any `which` other than the two action constants does nothing.
	 */
	private void memberActionCarryout(int iAction) {
		switch(iAction) {
		case MEMBER_ACTION_CHAT:
			accessClassChat();
			break; 
		case MEMBER_ACTION_DELETE:
			deleteCurrentItem();
			break;
		}
	}
	
	/**
	 * Opens ManChat for the tapped member's phone and name; ChatManType is fixed to 0 here rather
	 * than the group's own type.
	 */
	private void accessClassChat() {
		Intent intentChat = new Intent(this, ManChat.class);
		intentChat.putExtra("MyNumber", m_sMyNumber);
		intentChat.putExtra("ChatPhone", m_CurrentItem._sMobil);
		intentChat.putExtra("ChatManName", m_CurrentItem._sName);
		intentChat.putExtra("IsLogin", m_bLogin);
    	intentChat.putExtra("GroupID", m_iCurrentGroup);
    	intentChat.putExtra("ChatManType", 0);
    	
		startActivity(intentChat);
	}

	private void deleteCurrentItem() {
		deleteSelMember(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Local rows are shown at once; the sync result later triggers a second reload through
		// handleMessage.
		refreshListAdapterFromDB();
		refreshGroupMember(m_iCurrentGroup);
	}

	private void refreshGroupMember(int iGroupID) {
		// Without a login no sync is requested and only local rows are shown.
		if(m_bLogin) {
			FMRefreshWeb web = new FMRefreshWeb(this, m_handler, m_sMyNumber);
			web.syncGroupMember(iGroupID, m_sGroupSyncDate);
		}		
	}
	
	@Override
	protected void onPause() {
		// Saves ticks before pausing, because onResume rebuilds every item from the SELECTED
		// column; skipping this would drop ticks on every return to the screen.
		syncItemToDB();
		super.onPause();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();  
        menuInflater.inflate(R.menu.groupmember_menu, menu);

        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;
		
		switch(item.getItemId()) {
		case R.id.menu_group_selall: 
			selectAllItem();
			break;
		case R.id.menu_group_convert:
			convertSelected();
			break;
		case R.id.menu_group_del:
			deleteSelMember(false);
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);     
		}
		
		return bReturn;
	}

	FMGroupListAdapter m_adapterList;
	
	/**
	 * One member row: _sName from column 1, _sMobil from column 4, _iManState from column 2,
	 * _bIsSelected from column 8 and _iManType from column 10 of the MAN table.
	 */
	class FMGroupItemData {
		public String _sName;
		public String _sMobil;
		public boolean _bIsSelected;
		public int _iManType;
		public int _iManState;
	}

	private void fillListMemberFromDB() {
		if(m_iCurrentGroup >= 0) {
			ContentResolver crDB = getContentResolver();
			
	    	// Group ID is concatenated into the filter; only member rows of TYPE 2 or 3 are
	    	// loaded.
	    	String sWhere = "CONTACTID=" + m_iCurrentGroup + " and (TYPE=2 or TYPE=3)";
			Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI, 
	 				null, sWhere, null, null);
			
			m_ListMember.clear();
			if (cr.moveToFirst()) {
				do {
		 			FMGroupItemData item = new FMGroupItemData();
		 			
	    			// Columns are read by position with a null projection, so these indexes depend
	    			// on the table's column order.
	    			String sName = cr.getString(1);
		 			item._sMobil = cr.getString(4);
		 			
		 			// A null name or the "-1" placeholder is replaced by the contact name looked
		 			// up from the phone number.
		 			if (sName == null || sName.equals("-1")) {
		 				sName = ContactSearchActivity.getDisplayNameByPhone(this, item._sMobil, false);
		 			}
		 			item._sName = sName;
		 			
		 			item._iManType = cr.getInt(10);		 			
		 			item._iManState = cr.getInt(2);
		 			
		 			int iSel = cr.getInt(8);
		 			// Any positive SELECTED value counts as ticked, e.g. 2 gives true and 0 gives
		 			// false.
		 			item._bIsSelected = iSel > 0 ? true : false;		 			
					m_ListMember.add(item);
				} while (cr.moveToNext());
			}
			cr.close();
		}
	}

	private void syncItemToDB() {
		Iterator<FMGroupItemData> it = m_ListMember.iterator();
		
		ContentResolver crDB = getContentResolver();
		ContentValues cv = new ContentValues();
		// Rows match on type, group and phone, so every such row sharing a phone gets the same
		// flag; the one ContentValues is reused and its SELECTED value overwritten on each pass.
		String sWhere = "(TYPE = 2 or TYPE = 3) and CONTACTID=" + m_iCurrentGroup + "  and MOBIL= ?";
		
		while( it.hasNext() )
		{
			FMGroupItemData item = it.next();
			cv.put("SELECTED", item._bIsSelected ? 1 : 0);
			String[] sWhereArgs = new String[1];
			sWhereArgs[0] = item._sMobil;
			
			crDB.update(MapPointDBProvider.DB_MAN_URI, cv, sWhere, sWhereArgs);
		}
	}
	
	private void selectAllItem() {
		Iterator<FMGroupItemData> it = m_ListMember.iterator();
		while( it.hasNext() )
		{
			FMGroupItemData item = it.next();
			item._bIsSelected = true;
		}
		m_adapterList.notifyDataSetChanged();
	}
	
	/**
	 * Inverts every tick, e.g. rows ticked T, F, F become F, T, T.
	 */
	private void convertSelected() {
		Iterator<FMGroupItemData> it = m_ListMember.iterator();
		while( it.hasNext() )
		{
			FMGroupItemData item = it.next();
			item._bIsSelected = !item._bIsSelected;
		}
		m_adapterList.notifyDataSetChanged();
	}
	
	/**
	 * With isCurrentItem the tapped row is deleted whether ticked or not; otherwise only ticked
	 * rows of TYPE 2 are deleted, so a ticked TYPE 3 row is kept. Each deletion removes the local
	 * row, then calls deleteFromGroup for the same phone.
	 */
	private void deleteSelMemberFromDBWeb(boolean isCurrentItem)
	{
		ContentResolver crDB = getContentResolver();
		// No TYPE condition here, so every row of this group with the given phone is deleted.
		String sWhere = "MOBIL = ?  and CONTACTID = " + m_iCurrentGroup;
		
		FMRefreshWeb web = new FMRefreshWeb(this, m_handler, m_sMyNumber);
		
		if(isCurrentItem) {
			String[] sWhereArgs = new String[1];
			sWhereArgs[0] = m_CurrentItem._sMobil;		
			crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, sWhereArgs);
			web.deleteFromGroup(m_iCurrentGroup, m_CurrentItem._sMobil);
		}
		else {
			Iterator<FMGroupItemData> it = m_ListMember.iterator();
			while( it.hasNext() )
			{
				FMGroupItemData item = it.next();
				if(item._bIsSelected && item._iManType == 2) {
					String[] sWhereArgs = new String[1];
					sWhereArgs[0] = item._sMobil;		
					crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, sWhereArgs);
					web.deleteFromGroup(m_iCurrentGroup, item._sMobil);
				}
			}
		}
		
		// Reloads from the database so deleted rows vanish from the list.
		refreshListAdapterFromDB();
	}
	
	private void refreshListAdapterFromDB()
	{
		m_ListMember.clear();
		fillListMemberFromDB();
		
		m_adapterList.notifyDataSetChanged();
	}
	
	private Handler m_handler;
	
	private void deleteSelMember(boolean isCurrentItem) {
		// Checks run in order: group type 4, then login, then for a single-row delete that the
		// tapped row is not TYPE 3; only when all pass is confirmation shown.
		if(m_iGroupType != 4) {
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			toast.setText(R.string.notgroupcreator);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();
		}
		else {
			if(m_bLogin) {  
				if(isCurrentItem && m_CurrentItem._iManType == 3){
					Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
					toast.setText(R.string.cannot_deletecreator);
					toast.setGravity(Gravity.BOTTOM, 0, 100);
					toast.show();
				}
				else {
					showDeleteConfirmDia(isCurrentItem);
				}
			}
			else {
				Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
				toast.setText(R.string.returntologin);
				toast.setGravity(Gravity.BOTTOM, 0, 100);
				toast.show();
			}
		}
	}
	
	private void showDeleteConfirmDia(boolean isCurrentItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Copied into a final local so the anonymous Yes listener can read it.
		final boolean fbIsCurrent = isCurrentItem;
		// Not cancelable, so the dialog closes only through Yes, which deletes, or No.
		builder.setMessage(R.string.delgroupmemberdia_message)
		     .setCancelable(false)
		     .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   deleteSelMemberFromDBWeb(fbIsCurrent);
		           }
		     });
		     builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		     });
		     
		AlertDialog delDialog = builder.create();
		delDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean bReturn = true;
		switch(msg.what) {
		// arg2 carries the request mode and arg1 its result.
		case FMMessage.MSG_WEB_RETURN: // result of a web refresh request
			switch(msg.arg2) {
			case FMRefreshWeb.WEBMSG_MODE_SYNCGROUPMEMBER:
			case FMRefreshWeb.WEBMSG_MODE_SYNCGROUPMEMBER_NOCREATOR:
				// The no-creator mode reloads like a normal sync, then also opens the creator
				// dialog.
				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK) {
					refreshListAdapterFromDB();
					// the group has no creator any more
					if(msg.arg2 == FMRefreshWeb.WEBMSG_MODE_SYNCGROUPMEMBER_NOCREATOR) {
						createAndShowDlg();
					}
				}
				break;
			case FMRefreshWeb.WEBMSG_MODE_SELECTASGROUPCREATOR: // request to become group creator answered
				// A positive arg1 is used as the group ID whose TYPE 1 row successAsGroupCreator
				// updates.
				if(msg.arg1 > 0) { 
					successAsGroupCreator(msg.arg1);
				}
				break;
			}
			break;
		// Posted by sendExitGroupMessage, so leaving runs after the dialog's click handler and
		// dismiss have returned.
		case MSG_EXITGROUP:
			exitFromGroup();
			break;			
		// Returning false for unknown codes lets the Handler fall back to its own handling.
		default:
			bReturn = false;
		}
		
		return bReturn;
	}	

	/**
	 * Must stay distinct from the FMMessage codes that reach the same handleMessage.
	 */
	static final int MSG_EXITGROUP = 1301;
	
	/**
	 * Stores the current time as "Group_Sync_Date" in the "FriendMap_Pre" preferences, formatted
	 * "yyyy-MM-dd hh:mm:ss"; commit writes it synchronously.
	 */
	private void recordSyncGroupDate() {
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", MODE_PRIVATE);
		SharedPreferences.Editor preEdit=preSave.edit();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");		
		preEdit.putString("Group_Sync_Date", dateFormat.format(Calendar.getInstance().getTime()));
		preEdit.commit();
	}
	
	private void successAsGroupCreator(int iGroupID) {
		ContentResolver crDB = getContentResolver();
		ContentValues cv = new ContentValues();
		// Turns the group's TYPE 1 row into TYPE 4 with this user's number as MOBIL, recording
		// locally that this user now holds the creator role.
		String sWhere = "TYPE = 1 and CONTACTID=" + iGroupID;
		cv.put("TYPE", 4);
		cv.put("MOBIL", m_sMyNumber);
		
		crDB.update(MapPointDBProvider.DB_MAN_URI, cv, sWhere, null);

		Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setText(R.string.successasgroupcerator);
		toast.setGravity(Gravity.BOTTOM, 0, 100);
		toast.show();		
	}

	private void createAndShowDlg() {
		// Final so the button listeners can dismiss it.
		final Dialog dlgInfo = new Dialog(this);
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dlgInfo.setTitle(R.string.dlg_nogroupcreator_title);
		dlgInfo.setContentView(R.layout.dlgchangegroupcreator);

		Button btnCancel = (Button) dlgInfo.findViewById(R.id.btn_nogroupcreator_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlgInfo.dismiss();
			}
		});
		
		Button btnExit = (Button) dlgInfo.findViewById(R.id.btn_nogroupcreator_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts the exit message before dismissing the dialog; exitFromGroup then runs
				// from handleMessage.
				sendExitGroupMessage();
				dlgInfo.dismiss();
			}
		});
		
		Button btnCreator = (Button) dlgInfo.findViewById(R.id.btn_nogroupcreator_creator);
		btnCreator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Requests the creator role; the answer arrives in handleMessage as
				// WEBMSG_MODE_SELECTASGROUPCREATOR.
				selectAsCreator();
				dlgInfo.dismiss();
			}
		});

		dlgInfo.show();
	}

	private void sendExitGroupMessage() {
		// A Handler on this same callback and thread, so the message is delivered later to
		// handleMessage.
		Handler tempHandler = new Handler(this); 
		Message msg = tempHandler.obtainMessage();
		msg.what = MSG_EXITGROUP;
		msg.sendToTarget();
	}
	
	private void selectAsCreator() {
		FMRefreshWeb web = new FMRefreshWeb(this, m_handler, m_sMyNumber);
		web.selectAsGroupCreator(m_iCurrentGroup);
	}
	
	  /**
	   * Hands RETURNMODE_EXITGROUP and the group ID back to the caller with RESULT_OK, then
	   * closes.
	   */
	  private void exitFromGroup() {
		  Intent returnIntent = new Intent();
		  returnIntent.putExtra("ReturnMode", RETURNMODE_EXITGROUP);
		  returnIntent.putExtra("GroupID", m_iCurrentGroup);
		  setResult(RESULT_OK,returnIntent);     
		  finish();
	  }

	/**
	 * Renders m_ListMember rows; each checkbox writes straight into its item, which is what
	 * onPause later saves.
	 */
	private class FMGroupListAdapter extends ArrayAdapter<FMGroupItemData> {
		int m_iResource = -1;
		
		FMGroupListAdapter(Context context, int res,
				List<FMGroupItemData> items) {
			super(context, res, items);
			m_iResource = res;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout laView;

			// New rows wrap the inflated layout in a LinearLayout, so the cast of a recycled
			// convertView holds because every row is built here.
			if (convertView == null) {
				laView = new LinearLayout(getContext());
				LayoutInflater li;
				li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				li.inflate(m_iResource, laView, true);
			} else {
				laView = (LinearLayout) convertView;
			}

			final FMGroupItemData item = getItem(position);
			TextView txtName = (TextView) laView.findViewById(R.id.txt_groupmembername);
			txtName.setText(item._sName);

			TextView txtMobil = (TextView) laView.findViewById(R.id.txt_groupmemberphone);
			txtMobil.setText(item._sMobil);

			CheckBox chk = (CheckBox) laView
					.findViewById(R.id.chk_groupmember);
			// A recycled row's old listener is dropped first, so setChecked does not change the
			// previous item's flag.
			chk.setOnCheckedChangeListener(null);
			chk.setChecked(item._bIsSelected);
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					    // Writes to the item captured for this position, not to whichever item the
					    // row later shows.
					    item._bIsSelected = isChecked;
				}
			});
			
			ImageView imgMember = (ImageView)laView.findViewById(R.id.img_groupmember);
			// Icon depends on type and state: state 0 is offline; otherwise the
			// NET_STATE_SUPPORTPOS bit picks the full icon, else the online icon. Other types
			// leave the image as it was.
			switch(item._iManType) {
			case 2:
				if( item._iManState == 0)
				    imgMember.setImageResource(R.drawable.groupmemberoffline);
				else {
					// Bit test, e.g. for TYPE 2 a nonzero state with the NET_STATE_SUPPORTPOS bit
					// set shows groupmember, and a nonzero state without it shows
					// groupmemberonline.
					if( (item._iManState&FMNetInfo.NET_STATE_SUPPORTPOS) == FMNetInfo.NET_STATE_SUPPORTPOS)
						imgMember.setImageResource(R.drawable.groupmember);
					else 
					    imgMember.setImageResource(R.drawable.groupmemberonline);
				}
				break;
			case 3:
				if( item._iManState == 0)
				    imgMember.setImageResource(R.drawable.groupoffline);
				else {
					if( (item._iManState&FMNetInfo.NET_STATE_SUPPORTPOS) == FMNetInfo.NET_STATE_SUPPORTPOS)
						imgMember.setImageResource(R.drawable.group);
					else 
					    imgMember.setImageResource(R.drawable.grouponline);
				}
				break;
			}
			
			return laView;
		}
	}	
}
