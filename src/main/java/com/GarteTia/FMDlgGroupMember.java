/*
 * Shows the members of one group as a checkable list and keeps each member's selection flag in the
 * provider's man table. The constructor loads rows into m_ListMember. The adapter is given that
 * same list object, so the select buttons and the row check boxes change the list items directly
 * and only need notifyDataSetChanged to redraw. Nothing is written while the dialog is open;
 * onStop writes every flag back, and that covers the close and chat buttons because both dismiss.
 */
package com.GarteTia;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FMDlgGroupMember extends Dialog {

	private Context m_Context;
	/**
	 * One list row, copied from a cursor row, holding the selection flag that is written back on
	 * stop.
	 */
	class FMGroupMemberData {
		public String _sName;
		public String _sMobil;
		public int _iManState;
		public int _iManType;
		public boolean _bIsSelected;
	}
	FMMemberListAdapter m_adapterList;
	private int m_iCurrentGroup;
	private int m_iCurrentItem;

	private List<FMGroupMemberData> m_ListMember;

	public FMDlgGroupMember(Context context, int iGroupID, int iItem) {
		super(context);
		m_Context = context;
		setContentView(R.layout.dlggroupmember);

		m_iCurrentGroup = iGroupID;
		m_iCurrentItem = iItem;
		m_ListMember = new ArrayList<FMGroupMemberData>();
		// Runs before the adapter is built, so the first layout already shows the rows.
		fillListMemberFromDB();
		
		// listview member in group
		ListView lvMember = (ListView) findViewById(R.id.lst_dlggroupmember);
		m_adapterList = new FMMemberListAdapter(this.getContext(),
				R.layout.dlggroupmemberitem, m_ListMember);
		lvMember.setAdapter(m_adapterList);

		// button of select all 
		Button btnSelAll = (Button) findViewById(R.id.btn_dlggroup_selall);
		btnSelAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				selectAllMembers();
			}
		});
		
		// button of select valid(online)
		Button btnSelValid = (Button)findViewById(R.id.btn_dlggroup_selvalid);
		btnSelValid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectValidMembers();
			}
		});
		
		// button of close dialog
		Button btnClose = (Button) findViewById(R.id.btn_dlggroup_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// button of chat with selected member	
		Button btnChat = (Button) findViewById(R.id.btn_dlggroup_chat);
		btnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener gets m_iCurrentItem and runs before dismiss, so at this point the
				// changed selections are only in memory; they reach the database when dismiss
				// leads to onStop.
				if (m_OnGroupChat != null) {
					m_OnGroupChat.onGroupChat(m_iCurrentItem);
				}
				dismiss();
			}
		});
	}

	private void fillListMemberFromDB() {
		ContentResolver crDB = m_Context.getContentResolver();
		// Selects the rows of the current group whose TYPE is 2 or 3.
		String sWhere = "CONTACTID=" + m_iCurrentGroup + " and (TYPE=2 or TYPE=3)";
		Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere, null, null);

		// Clearing first makes a repeated call rebuild the list instead of appending duplicates.
		m_ListMember.clear();

		// moveToFirst is false for an empty result, so a group with no matching rows leaves the
		// list empty.
		if (cr.moveToFirst()) {
			do {
				FMGroupMemberData item = new FMGroupMemberData();
				// Columns are read by position (1 name, 4 phone, 2 state, 8 selected, 10 type), so
				// the provider's column order must match.
				String sName = cr.getString(1);
				item._sMobil = cr.getString(4);
				// A null name or the text "-1" means no stored name, and the name is looked up
				// from the phone number instead.
				if (sName == null || sName.equals("-1")) {
					sName = ContactSearchActivity.getDisplayNameByPhone(m_Context, item._sMobil, false);
				}
				item._sName = sName;
				item._iManType = cr.getInt(10);
				item._iManState = cr.getInt(2);
				int iSel = cr.getInt(8);
				item._bIsSelected = (iSel != 0); 
				m_ListMember.add(item);
			} while (cr.moveToNext());
		}
		cr.close();
	}
	
	private void selectAllMembers() {
		Iterator<FMGroupMemberData> it = m_ListMember.iterator();
		
		while(it.hasNext()) {
			FMGroupMemberData item = it.next();
			item._bIsSelected = true;
		}
		m_adapterList.notifyDataSetChanged();
	}

	/**
	 * Overwrites every flag, manual checks included. A member is selected when its state has the
	 * whole WIFI, GPS or 3G bit set, and is deselected otherwise.
	 */
	private void selectValidMembers() {
		Iterator<FMGroupMemberData> it = m_ListMember.iterator();
		
		while(it.hasNext()) {
			FMGroupMemberData item = it.next();
			if (((item._iManState & FMNetInfo.NET_STATE_WIFI) == FMNetInfo.NET_STATE_WIFI) || 
					((item._iManState & FMNetInfo.NET_STATE_GPS) == FMNetInfo.NET_STATE_GPS) ||
					((item._iManState & FMNetInfo.NET_STATE_3G) == FMNetInfo.NET_STATE_3G)) 
				item._bIsSelected = true;
			else
				item._bIsSelected = false;
		}
		m_adapterList.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		// The flags are written before super.onStop, and this runs for every stop, whichever
		// button or back press closed the dialog.
		syncItemToDB();
		super.onStop();
	}

	private void syncItemToDB() {
		Iterator<FMGroupMemberData> it = m_ListMember.iterator();
		ContentResolver crDB = m_Context.getContentResolver();
		// One ContentValues is reused, and each pass overwrites its single SELECTED key.
		ContentValues cv = new ContentValues();
		// Each update matches by phone number within this group and types 2 or 3. If two entries
		// share a number, the later entry's value is the one left in the table.
		String sWhere = "(TYPE = 2 or TYPE = 3) and " + "CONTACTID=" + m_iCurrentGroup + "  and MOBIL= ?";
		while(it.hasNext()) {
			FMGroupMemberData item = it.next();
			cv.put("SELECTED", item._bIsSelected?1:0);
			String[] sWhereArgs = {item._sMobil};
			crDB.update(MapPointDBProvider.DB_MAN_URI, cv, sWhere, sWhereArgs);
		}
	}
	
	private class FMMemberListAdapter extends ArrayAdapter<FMGroupMemberData> {
		int m_iResource;

		FMMemberListAdapter(Context cxt, int res,
				List<FMGroupMemberData> items) {
			super(cxt, res, items);
			m_iResource = res;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layView;
			if (convertView == null) {
				layView = new LinearLayout(getContext());
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The item layout is inflated into a new LinearLayout wrapper, so a recycled
				// convertView is always that wrapper and the cast below holds.
				inflater.inflate(m_iResource, layView, true);
			} else {
				layView = (LinearLayout) convertView;
			}
			final FMGroupMemberData item = getItem(position);
			// Fill name
			TextView txtName = (TextView) layView
					.findViewById(R.id.txt_dlggroupmembername);
			txtName.setText(item._sName);
			// Fill phone
			TextView txtMobil = (TextView) layView
					.findViewById(R.id.txt_dlggroupmemberphone);
			txtMobil.setText(item._sMobil);
			// Fill check box
			CheckBox chk = (CheckBox) (layView.findViewById(R.id.chk_dlggroupmember));
			// On a recycled row the old listener still points at the previous item. Without
			// removing it, setChecked would copy this item's state into that item.
			chk.setOnCheckedChangeListener(null);
			chk.setChecked(item._bIsSelected);
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					item._bIsSelected = isChecked;
				}
			});
			// Fill member image.
			ImageView imgMember = (ImageView) layView
					.findViewById(R.id.img_dlggroupmember);
			// Type 2 and type 3 use separate icon sets. Within each set, state 0 gives the offline
			// icon, a state with the SUPPORTPOS bit gives the first icon, and any other nonzero
			// state gives the online icon; other types set no image.
			switch (item._iManType) {
			case 2:
				if (item._iManState == 0) {
					imgMember.setImageResource(R.drawable.groupmemberoffline);
				} else {
					if ((item._iManState & FMNetInfo.NET_STATE_SUPPORTPOS) == FMNetInfo.NET_STATE_SUPPORTPOS) {
						imgMember.setImageResource(R.drawable.groupmember);
					} else {
						imgMember.setImageResource(R.drawable.groupmemberonline);
					}
				}
				break;
			case 3:
				if (item._iManState == 0) {
					imgMember.setImageResource(R.drawable.groupoffline);
				} else {
					if ((item._iManState & FMNetInfo.NET_STATE_SUPPORTPOS) == FMNetInfo.NET_STATE_SUPPORTPOS) {
						imgMember.setImageResource(R.drawable.group);
					} else {
						imgMember.setImageResource(R.drawable.grouponline);
					}
				}
				break;
			default:
			}
			return layView;
		}
	}

	/**
	 * Group chat listener
	 *
	 */
	interface OnGroupChatListener {
		public void onGroupChat(int iCurrentGroup);
	}
	OnGroupChatListener m_OnGroupChat;

	/**
	 * Optional; with no listener set, the chat button only closes the dialog.
	 */
	public void setOnGroupChatListener(OnGroupChatListener onGroupChatListener) {
		this.m_OnGroupChat = onGroupChatListener;
	}
}
