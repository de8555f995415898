/*
 * Runs ContactSearchActivity under Robolectric against an in-memory contacts provider registered
 * under the ContactsContract authority. It checks the full list, the filter, the extras returned
 * for a picked row, cancelling, and the phone-to-name lookup. The provider's table has just the
 * four columns the activity projects, named as the phone data columns are, so the activity's
 * queries run unchanged.
 */
package com.GarteTia;

import static com.GarteTia.ContactSearchActivity.getDisplayNameByPhone;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {
	/** The phone's contacts: ContactsContract's phone rows (data1 is the number). */
	public static class Contacts extends ContentProvider {
		/**
		 * Each provider instance builds a fresh in-memory database, so each test starts from the
		 * same two rows.
		 */
		SQLiteDatabase m_db = SQLiteDatabase.create(null);

		public boolean onCreate() {
			m_db.execSQL("create table p(_id integer primary key, contact_id, display_name, data1)");
			// Row 1's number has spaces and row 2's has a +86 prefix; the lookup assertions below
			// depend on exactly these forms.
			m_db.execSQL("insert into p values(1, 1, '张三', '138 0000 0002'), (2, 2, '李四', '+8613800000003')");
			return true;
		}

		/**
		 * The URI is ignored: every query goes to table p, with the activity's projection,
		 * selection, arguments and sort passed straight to SQLite.
		 */
		public Cursor query(Uri u, String[] c, String w, String[] a, String o) { return m_db.query("p", c, w, a, null, null, o); }
		public Uri insert(Uri u, ContentValues cv) { return null; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String w, String[] a) { return 0; }
		public int update(Uri u, ContentValues cv, String w, String[] a) { return 0; }
	}

	@Test
	public void listFilterPickAndNames() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ContactSearchActivity a = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lst_contactsearch);
		// With the empty filter both rows show, sorted by name, so 张三 (U+5F20) comes before 李四
		// (U+674E).
		assertEquals(2, lv.getCount());
		assertEquals("138 0000 0002", Screens.text(Screens.row(lv, 0), R.id.txt_contactsearch_number));
		((EditText) a.findViewById(R.id.edt_contactsearch)).setText("李");
		// Only 李四 matches; the cursor was swapped synchronously inside afterTextChanged.
		assertEquals(1, lv.getCount());
		lv.performItemClick(Screens.row(lv, 0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		// The extras come from cursor columns 1, 3 and 2: contact id 2, the number as stored with
		// +86, and the name.
		assertEquals("2 +8613800000003 李四", r.getIntExtra("Search_ID", 0) + " " + r.getStringExtra("Search_Number") + " " + r.getStringExtra("Search_Name"));
		ContactSearchActivity b = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		b.findViewById(R.id.btn_contactsearch_return).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		// the name for a number, with or without +86; else null, or the number itself
		assertEquals("李四", getDisplayNameByPhone(a, "13800000003", false));
		assertEquals("李四", getDisplayNameByPhone(a, "+8613800000003", false));
		assertNull(getDisplayNameByPhone(a, "13900000000", false));
		assertEquals("13900000000", getDisplayNameByPhone(a, "13900000000", true));
	}
}
