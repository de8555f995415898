package com.GarteTia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {
	/** The phone's contacts: ContactsContract's phone rows (_id, contact_id, display_name, data1 = number). */
	public static class Contacts extends ContentProvider {
		SQLiteDatabase m_db;

		public boolean onCreate() {
			m_db = SQLiteDatabase.create(null);
			m_db.execSQL("create table p(_id integer primary key, contact_id integer, display_name text, data1 text)");
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sWhere, String[] args, String sOrder) {
			return m_db.query("p", cols, sWhere, args, null, null, sOrder);
		}

		public Uri insert(Uri uri, ContentValues cv) {
			m_db.insert("p", null, cv);
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues cv, String s, String[] a) {
			return 0;
		}
	}

	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contact(1, "张三", "138 0000 0002");
		contact(2, "李四", "+8613800000003");
	}

	void contact(int iId, String sName, String sNumber) {
		ContentValues cv = new ContentValues();
		cv.put("contact_id", iId);
		cv.put("display_name", sName);
		cv.put("data1", sNumber);
		ctx.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cv);
	}

	@Test
	public void listsTheContactsFiltersAsYouTypeAndReturnsTheTappedOne() {
		ContactSearchActivity a = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.lst_contactsearch);
		assertEquals(2, lv.getCount());
		assertEquals("138 0000 0002", ManPointTest.text(lv.getAdapter().getView(0, null, lv), R.id.txt_contactsearch_number));
		((EditText) a.findViewById(R.id.edt_contactsearch)).setText("李");
		assertEquals(1, lv.getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("Search_ID", 0));
		assertEquals("+8613800000003", shadowOf(a).getResultIntent().getStringExtra("Search_Number"));
		assertEquals("李四", shadowOf(a).getResultIntent().getStringExtra("Search_Name"));
		ContactSearchActivity b = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		b.findViewById(R.id.btn_contactsearch_return).performClick();
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
	}

	@Test
	public void findsTheNameForANumberWithOrWithoutPlus86() {
		assertEquals("李四", ContactSearchActivity.getDisplayNameByPhone(ctx, "13800000003", false));
		assertEquals("李四", ContactSearchActivity.getDisplayNameByPhone(ctx, "+8613800000003", false));
		assertNull(ContactSearchActivity.getDisplayNameByPhone(ctx, "13900000000", false));
		assertEquals("13900000000", ContactSearchActivity.getDisplayNameByPhone(ctx, "13900000000", true));
	}
}
