// The contact picker and its phone-to-name lookup.
package com.GarteTia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ContactSearchActivity extends Activity
{
	/**
	 * Column order matters: the item click reads CONTACT_ID at index 1, DISPLAY_NAME at 2 and
	 * NUMBER at 3 by position, not by name.
	 */
	static final String[] PROJECTION = {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
	/**
	 * The adapter owns the current query cursor, and changeCursor closes the one it replaces.
	 * onDestroy therefore passes null so that the last cursor is closed too.
	 */
	private SimpleCursorAdapter m_Adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactsearch);

		// The list starts with the empty filter, whose pattern "%%" matches every row with a
		// non-null name or number, sorted by name. Flag 0 turns off auto-requery; each edit swaps
		// in a fresh cursor instead.
		m_Adapter = new SimpleCursorAdapter(this, R.layout.contactsearchitem, queryContacts(""),
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
				new int[]{R.id.txt_contactsearch_name, R.id.txt_contactsearch_number}, 0);
		ListView lstContact = (ListView) findViewById(R.id.lst_contactsearch);
		lstContact.setAdapter(m_Adapter);
		lstContact.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int iPos, long lID)
			{
				// The item is the adapter's own cursor moved to this row, so it is read but not
				// closed here.
				Cursor cr = (Cursor) parent.getItemAtPosition(iPos);
				Intent i = new Intent();
				i.putExtra("Search_ID", cr.getInt(1));
				i.putExtra("Search_Number", cr.getString(3));
				i.putExtra("Search_Name", cr.getString(2));
				setResult(RESULT_OK, i);
				finish();
			}
		});

		EditText edtSearch = (EditText) findViewById(R.id.edt_contactsearch);
		edtSearch.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				// A new query runs on every edit. For example, typing "李" searches for "%李%" in
				// both the name and the number.
				m_Adapter.changeCursor(queryContacts(s.toString()));
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		Button btnReturn = (Button) findViewById(R.id.btn_contactsearch_return);
		btnReturn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		m_Adapter.changeCursor(null);
		super.onDestroy();
	}

	private Cursor queryContacts(String sText)
	{
		// The user's text is bound as a query argument, not spliced into the SQL. A row matches if
		// either its name or its number contains the text.
		String sLike = "%" + sText + "%";
		return getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
				Phone.DISPLAY_NAME + " LIKE ? OR " + Phone.NUMBER + " LIKE ?",
				new String[]{sLike, sLike}, Phone.DISPLAY_NAME);
	}

	// The contact's name for a phone number, matched with and without "+86"; if none, the number
	// itself when bFallback is true, else null.
	public static String getDisplayNameByPhone(Context context, String phone, boolean bFallback)
	{
		if (phone == null)
			return null;
		// Only a leading "+86" is stripped. For example, "+8613800000003" and "13800000003" both
		// give "13800000003", and both forms are then matched exactly, so a number stored with
		// spaces, like "138 0000 0002", is not found.
		String sShort = phone.startsWith("+86") ? phone.substring(3) : phone;
		String sName = null;
		Cursor cr = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME},
				Phone.NUMBER + "=? OR " + Phone.NUMBER + "=?",
				new String[]{sShort, "+86" + sShort}, null);
		if (cr != null)
		{
			// When several contacts share the number, the first row's name is used.
			if (cr.moveToFirst())
				sName = cr.getString(0);
			cr.close();
		}
		if (sName == null && bFallback)
			return phone;
		return sName;
	}
}
