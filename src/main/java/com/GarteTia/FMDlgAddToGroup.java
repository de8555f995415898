/*
 * Dialog that lists groups in a single-choice list and, on Add, reports the chosen group's ID to a
 * registered listener before closing. The group list is given to the constructor or setSerchList
 * and is turned into the adapter in onCreate. onStart preselects the first group, and a row tap
 * updates both the highlighted row and m_CurrentGroupID. Close dismisses without notifying.
 */
package com.GarteTia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.GarteTia.ManPoint.FMGroupData;

import java.util.ArrayList;
import java.util.List;

class FMDlgAddToGroup extends Dialog
{	
	GroupListAdapter				m_groupAdapter;
	ListView						m_lvGroup;
	int								m_CurrentGroupID;
	ArrayList<FMGroupData>			m_SearchList;

	
	FMDlgAddToGroup(Context context,ArrayList<FMGroupData> arrGroup){
		super(context);
		m_SearchList = arrGroup;
	}
	
	/**
	 * Null or empty lists are rejected and the old list is kept. The adapter is built from
	 * m_SearchList in onCreate, so a list set after that is not handed to the adapter.
	 */
	public boolean setSerchList(ArrayList<FMGroupData> searchList){
		if (searchList != null && searchList.size() > 0){
			m_SearchList = searchList;
			return	true;
		}else{
	        return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
         setContentView(R.layout.dlgaddtogroup);
         
         m_lvGroup = (ListView)findViewById(R.id.lst_dlgaddgroup);
         m_lvGroup.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
         m_groupAdapter = new GroupListAdapter(
           		               getContext(),R.layout.dlgaddtogroupitem,m_SearchList
           		              );
         m_lvGroup.setAdapter(m_groupAdapter);		
	
         m_lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener(){
       		public	void onItemClick(AdapterView<?> parent,
       				View view,int iPosition,long iID){
    	   
    	   	          // The adapter's selected position only controls highlighting;
    	   	          // notifyDataSetChanged redraws rows so the yellow background moves.
    	   	          m_groupAdapter.setSelectItem(iPosition);
    	   	          m_CurrentGroupID = ((FMGroupData)parent.getItemAtPosition(iPosition))._iGroupID;
                  m_groupAdapter.notifyDataSetChanged();               
        	   		
       		}
         });
         
         Button	btnAdd = (Button)findViewById(R.id.btn_addgroup_add);
         btnAdd.setOnClickListener(new View.OnClickListener(){
        	 public void onClick(View v) {	        	 
				// The listener is optional; the dialog closes whether or not anyone is notified.
				if (m_OnAddToGroup != null){
					m_OnAddToGroup.onAddToGroup(m_CurrentGroupID);
				}
				dismiss();
        	}
         });
         
         Button	btnClose = (Button)findViewById(R.id.btn_addgroup_close);
         btnClose.setOnClickListener(new View.OnClickListener(){
        	 public void onClick(View v) {	        	 
				dismiss();
        	}
         });
	}
	
/// 事件	
	interface OnAddToGroupListener{
		public void onAddToGroup(int idGroup);
	}
	
	OnAddToGroupListener	m_OnAddToGroup;
	
	public void setOnAddToGroupListener(OnAddToGroupListener onListener){
		m_OnAddToGroup = onListener;		
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// m_lvGroup is null until onCreate has run, hence the check. Preselecting row 0 means
    	// pressing Add without a tap returns the first group, matching the adapter's default
    	// highlighted position of 0. With an empty list the ID keeps its previous value.
    	if (m_SearchList != null && m_SearchList.size() > 0 && m_lvGroup != null){
    		m_lvGroup.setSelection(0);
    		m_CurrentGroupID = ((FMGroupData)m_lvGroup.getItemAtPosition(0))._iGroupID;
    	}    	
    }	
	/// 数据适配类	
	private class GroupListAdapter
	   extends ArrayAdapter<FMGroupData>{
		   int			m_iResource;
		   int			m_iSelectItem;
		   
		   GroupListAdapter(Context context,int res,List<FMGroupData> items){
			   super(context,res,items);
		       m_iResource = res;
		   }
		   
		   public void setSelectItem(int iSelect) {   
			   m_iSelectItem = iSelect;   
		   }
		   
		   public FMGroupData getSelectItem() {   
			   return getItem(m_iSelectItem);   
		   }
		   
		   @Override
		   public View getView(int position,View convertView,ViewGroup parent){
			   LinearLayout layView;			   
			   // New rows wrap the inflated layout in a LinearLayout, so a recycled convertView is
			   // always that wrapper and the cast holds.
			   if (convertView == null){
				   layView=new LinearLayout(getContext());
				   LayoutInflater inflater=
						   (LayoutInflater)getContext().getSystemService(
	                                   Context.LAYOUT_INFLATER_SERVICE);
					inflater.inflate(m_iResource, layView, true);					
			   }else{
				   layView = (LinearLayout) convertView;
			   }
              
			   TextView t = (TextView) layView.findViewById(R.id.txt_dlgaddgroup_name);
			   t.setText(getItem(position)._sGroupName);
			   
			   t = (TextView) layView.findViewById(R.id.txt_dlgaddgroup_mobil);
			   String sMobil = getItem(position)._sGroupMobil;
			   String sName = getItem(position)._sCreatorName ;
			   // With a creator name the line reads name-mobile, for example "A-123"; otherwise
			   // only the mobile is shown.
			   if (sName != null){
				   t.setText(sName + "-" + sMobil);				   
			   }else{
				   t.setText(sMobil);
			   }

			   // Both branches set a colour because recycled rows keep the background from their
			   // previous position.
			   if (position == m_iSelectItem){   
                   layView.setBackgroundColor(Color.YELLOW);   
               }else{   
                   layView.setBackgroundColor(Color.TRANSPARENT);   
               }   
               
			   return	layView;
		   }
		   
	}
	
}
