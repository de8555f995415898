/*
 * Exposes a seven-table SQLite database through an Android ContentProvider, along with static
 * column-name and column-index constants that callers use to build ContentValues and read cursors.
 * onCreate opens one writable connection into m_dbSQL. insert, query, update and delete route each
 * URI through m_UriMatcher to a table, and a numeric last segment narrows the statement to one row
 * by its key. Each successful write then calls notifyChange on the ContentResolver, so cursors
 * that query tagged with that URI can refresh. The instance helpers execSQL,
 * rawQuery/closeRawQuery and query(Context, ...) open their own connection through DBHelper and
 * store it in the same m_dbSQL field. DBHelper creates all tables on a fresh database and drops
 * and recreates them when DB_VERSION changes.
 */
package com.GarteTia;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MapPointDBProvider extends ContentProvider {
	
	
	public static final String URI_AUTHORITY="com.gartetia.mappointdbprovider";
	public static final Uri CONTENT_URI=Uri.parse("content://"+URI_AUTHORITY);
	public static final String DB_NAME="mappoint.db";
	private static final String DB_TABLE_TEMP="temp";
	public static final String URI_PATH_TEMP="temp";
	public static final Uri DB_TEMP_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_TEMP);

	/**
	 * Each SEG_POSCOL_ index is the column's position in CREATE_POSRECOMMAND, so it reads the
	 * right value only when the cursor returns all columns in table order, as with a null
	 * projection; e.g. LAT is 5 because it follows ID, MAPID, TITLE, DESCRIPTION and PHONE.
	 */
	public static final String SEG_POS_ID="ID";
	public static final int SEG_POSCOL_ID=0;
	public static final String SEG_POS_TITLE="TITLE";
	public static final int SEG_POSCOL_TITLE=2;
	public static final String SEG_POS_LAT="LAT";
	public static final int SEG_POSCOL_LAT=5;
	public static final String SEG_POS_LNG="LNG";
	public static final int SEG_POSCOL_LNG=6;
	public static final String SEG_POS_DESCRIPTION="DESCRIPTION";
	public static final int SEG_POSCOL_DESCRIPTION=3;
	public static final String SEG_POS_DATE="DATE";
	public static final int SEG_POSCOL_DATE=18;
	/**
	 * The string matches the column name SELETED in CREATE_POSRECOMMAND, so it must change
	 * together with that statement.
	 */
	public static final String SEG_POS_SELECTED="SELETED";
	public static final int SEG_POSCOL_SELECTED=14;
	public static final String SEG_POS_MAPID="MAPID";
	public static final int SEG_POSCOL_MAPID=1;
	public static final String SEG_POS_PHONE="PHONE";
	public static final int SEG_POSCOL_PHONE=4;
	public static final String SEG_POS_STAR="STAR";
	public static final int SEG_POSCOL_STAR=11;
	public static final String SEG_POS_STARCOUNT="STARCOUNT";
	public static final int SEG_POSCOL_STARCOUNT=12;

	public static final String SEG_POS_PROVINCE="PROVINCE";
	public static final int SEG_POSCOL_PROVINCE=8;
	public static final String SEG_POS_CITY="CITY";
	public static final int SEG_POSCOL_CITY=9;
	public static final String SEG_POS_CLASS="CLASS";
	public static final int SEG_POSCOL_CLASS=10;
	public static final String SEG_POS_HYPER="HYPER";
	public static final int SEG_POSCOL_HYPER=7;
	public static final String SEG_POS_FLAGS="FLAGS";
	public static final int SEG_POSCOL_FLAGS=13;
	

	public static final String SEG_POS_RECOMMANDPHONE="RECOMMANDPHONE";
	public static final int SEG_POSCOL_RECOMMANDPHONE=15;
	public static final String SEG_POS_RECOMMANDNOTE="RECOMMANDNOTE";
	public static final int SEG_POSCOL_RECOMMANDNOTE=16;
	/**
	 * ITEMCOUNT sits at position 4 of the gally table, between DESCRIPTION (3) and LAT (5), which
	 * is why this pair is declared apart from the other gally constants.
	 */
	public static final int SEG_GALLYCOL_COUNT=4;
	public static final String SEG_GALLY_COUNT="ITEMCOUNT";
	
	//for share pos
	public static final int SEG_POSCOL_TYPE=17;
	/**
	 * TYPE is column 17 of posrecommand, just before DATE (18), the last column.
	 */
	public static final String SEG_POS_TYPE="TYPE";
	
	public static final int SHARE_POS_TYPE_FAVORITY=1;
	public static final int SHARE_POS_TYPE_SYSTEM=3;
	public static final int SHARE_POS_TYPE_FRIEND=4;
	public static final int SHARE_POS_TYPE_APPOINTMENT=10;

	/**
	 * Apart from NONE, each flag is a distinct bit, so flags can be combined with OR and tested
	 * with AND; e.g. HASPHONE|HASHYPER is 1|4 = 5, and 5 & HASCATER is 0.
	 */
	public static final int SHARE_POS_FLAGS_NONE=0;
	public static final int SHARE_POS_FLAGS_HASPHONE=1;
	public static final int SHARE_POS_FLAGS_HASCATER=2;
	public static final int SHARE_POS_FLAGS_STATENEW=8;
	public static final int SHARE_POS_FLAGS_TYPESEARCH=16;
	public static final int SHARE_POS_FLAGS_HASHYPER=4;
	
	/**
	 * These two flags use bits 1 and 2, so a value of 3 carries both.
	 */
	public static final int POI_FLAGS_HASPHONE=1;
	public static final int POI_FLAGS_HASDETAIL=2;

	
	/**
	 * The SEG_MANCOL_ indices follow the column order of CREATE_MAN, from ID at 0 to SYNCDATE at
	 * 11.
	 */
	public static final String SEG_MAN_ID="ID";
	public static final int SEG_MANCOL_ID=0;
	public static final String SEG_MAN_NAME="NAME";
	public static final int SEG_MANCOL_NAME=1;
	public static final String SEG_MAN_STATE="STATE";
	public static final int SEG_MANCOL_STATE=2;
	public static final String SEG_MAN_IP="IP";
	public static final int SEG_MANCOL_IP=3;
	public static final String SEG_MAN_MOBIL="MOBIL";
	public static final int SEG_MANCOL_MOBIL=4;
	public static final String SEG_MAN_CONTACTID="CONTACTID";
	public static final int SEG_MANCOL_CONTACTID=5;
	public static final String SEG_MAN_LAT="LAT";
	public static final int SEG_MANCOL_LAT=6;
	public static final String SEG_MAN_LNG="LNG";
	public static final int SEG_MANCOL_LNG=7;
	public static final String SEG_MAN_SELECTED="SELECTED";
	public static final int SEG_MANCOL_SELECTED=8;
	public static final String SEG_MAN_WEBNAME="WEBNAME";
	public static final int SEG_MANCOL_WEBNAME=9;
	public static final String SEG_MAN_TYPE="TYPE";
	public static final int SEG_MANCOL_TYPE=10;
	/**
	 * The constant name differs from the column, but only the string SYNCDATE has to match
	 * CREATE_MAN.
	 */
	public static final String SEG_MAN_GROUPSYNCDATE="SYNCDATE";
	public static final int SEG_MANCOL_GROUPSYNCDATE=11;

	/**
	 * The indices follow CREATE_PHOTO; THUMB at 6 is a blob column, read with getBlob.
	 */
	public static final String SEG_PHOTO_ID="ID";
	public static final int SEG_PHOTOCOL_ID=0;
	public static final String SEG_PHOTO_GALLYID="GALLYID";
	public static final int SEG_PHOTOCOL_GALLYID=1;
	public static final String SEG_PHOTO_FILENAME="FILENAME";
	public static final int SEG_PHOTOCOL_FILENAME=2;
	public static final String SEG_PHOTO_DATETIME="DATETIME";
	public static final int SEG_PHOTOCOL_DATETIME=3;
	public static final String SEG_PHOTO_LAT="LAT";
	public static final int SEG_PHOTOCOL_LAT=4;
	public static final String SEG_PHOTO_LNG="LNG";
	public static final int SEG_PHOTOCOL_LNG=5;
	public static final String SEG_PHOTO_THUMB="THUMB";
	public static final int SEG_PHOTOCOL_THUMB=6;

	
	/**
	 * The chat table declares no ID column, so these indices start at TELPHONE = 0, and
	 * modifyChatState finds rows by their DATE value instead of by a key.
	 */
	public static final String SEG_CHAT_TELPHONE="TELPHONE";
	public static final int SEG_CHATCOL_TELPHONE=0;
	public static final String SEG_CHAT_NAME="NAME";
	public static final int SEG_CHATCOL_NAME=1;
	public static final String SEG_CHAT_CHAT="CHAT";
	public static final int SEG_CHATCOL_CHAT=2;
	public static final String SEG_CHAT_MODE="MODE";
	public static final int SEG_CHATCOL_MODE=3;
	public static final String SEG_CHAT_DATE="DATE";
	public static final int SEG_CHATCOL_DATE=4;
	public static final String SEG_CHAT_STATE="READSTATE";
	public static final int SEG_CHATCOL_STATE=5;
	public static final String SEG_CHAT_TYPE="TYPE";
	public static final int SEG_CHATCOL_TYPE=6;
	public static final String SEG_CHAT_CONTENT="CONTENT";
	public static final int SEG_CHATCOL_CONTENT=7;
	public static final String SEG_CHAT_GROUPID="GROUPID";
	public static final int SEG_CHATCOL_GROUPID=8;
	
	/**
	 * These names and indices follow the column order of CREATE_TEMP, the table reached through
	 * DB_TEMP_URI.
	 */
	public static final String SEG_POI_ID="ID";
	public static final int SEG_POICOL_ID=0;
	public static final String SEG_POI_TITLE="TITLE";
	public static final int SEG_POICOL_TITLE=1;
	public static final String SEG_POI_LAT="LAT";
	public static final int SEG_POICOL_LAT=2;
	public static final String SEG_POI_LNG="LNG";
	public static final int SEG_POICOL_LNG=3;
	public static final String SEG_POI_DESCRIPTION="DESCRIPTION";
	public static final int SEG_POICOL_DESCRIPTION=4;
	public static final String SEG_POI_DATE="DATE";
	public static final int SEG_POICOL_DATE=5;
	public static final String SEG_POI_SELECTED="SELECTED";
	public static final int SEG_POICOL_SELECTED=6;
	public static final String SEG_POI_POIID="POIID";
	public static final int SEG_POICOL_POIID=7;
	public static final String SEG_POI_PHONENUM="PHONE";
	public static final int SEG_POICOL_PHONENUM=8;
	public static final String SEG_POI_FLAGS="FLAGS";
	public static final int SEG_POICOL_FLAGS=9;
	
	/**
	 * The indices follow CREATE_GALLY; ITEMCOUNT at 4 is declared earlier as SEG_GALLYCOL_COUNT.
	 */
	public static final String SEG_GALLY_ID="ID";
	public static final int SEG_GALLYCOL_ID=0;
	public static final String SEG_GALLY_DATE="DATENAME";
	public static final int SEG_GALLYCOL_DATE=1;
	public static final String SEG_GALLY_PHOTOID="PHOTOID";
	public static final int SEG_GALLYCOL_PHOTOID=2;
	public static final String SEG_GALLY_DESCRIPTION="DESCRIPTION";
	public static final int SEG_GALLYCOL_DESCRIPTION=3;
	public static final String SEG_GALLY_LAT="LAT";
	public static final int SEG_GALLYCOL_LAT=5;
	public static final String SEG_GALLY_LNG="LNG";
	public static final int SEG_GALLYCOL_LNG=6;
	public static final String SEG_GALLY_SELECTED="SELECTED";
	public static final int SEG_GALLYCOL_SELECTED=7;

	/**
	 * Each URI path string equals its table name, but getTableName maps match codes to tables, so
	 * the two only need to agree through the matcher.
	 */
	public static final String URI_PATH_CHAT="chat";
	public static final String DB_TABLE_CHAT="chat";
	public static final Uri DB_CHAT_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_CHAT);

	public static final String URI_PATH_MAN="man";
	public static final String DB_TABLE_MAN="man";
	public static final Uri DB_MAN_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_MAN);

	public static final String URI_PATH_PHOTO="photo";
	public static final String DB_TABLE_PHOTO="photo";
	public static final Uri DB_PHOTO_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_PHOTO);

	public static final String URI_PATH_GALLY="gally";
	public static final String DB_TABLE_GALLY="gally";
	public static final Uri DB_GALLY_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_GALLY);

	public static final String URI_PATH_POSRECOMMAND="posrecommand";
	public static final String DB_TABLE_POSRECOMMAND="posrecommand";
	public static final Uri DB_POSRECOMMAND_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_POSRECOMMAND);
	
	public static final String URI_PATH_PHOTORECOMMAND="photorecommand";
	public static final String DB_TABLE_PHOTORECOMMAND="photorecommand";
	public static final Uri DB_PHOTORECOMMAND_URI=Uri.withAppendedPath(CONTENT_URI, URI_PATH_PHOTORECOMMAND);
	

	
	/**
	 * These pairs follow CREATE_PHOTORECOMMAND; PICID is its autoincrement key, which is why item
	 * URIs for this table filter on PICID rather than ID.
	 */
	public static final String SEG_SHAREPIC_PICID="PICID";
	public static final int SEG_SHAREPICCOL_PICID=0;
	public static final String SEG_SHAREPIC_FILENAME="FILENAME";
	public static final int SEG_SHAREPICCOL_FILENAME=1;
	public static final String SEG_SHAREPIC_LAT="LAT";
	public static final int SEG_SHAREPICCOL_LAT=2;
	public static final String SEG_SHAREPIC_LNG="LNG";
	public static final int SEG_SHAREPICCOL_LNG=3;
	public static final String SEG_SHAREPIC_STATE="STATE";
	public static final int SEG_SHAREPICCOL_STATE=4;
	public static final String SEG_SHAREPIC_SELECTED="SELECTED";
	public static final int SEG_SHAREPICCOL_SELECTED=5;
	public static final String SEG_SHAREPIC_RECOMMANDPHONE="RECOMMANDPHONE";
	public static final int SEG_SHAREPICCOL_RECOMMANDPHONE=6;	
	public static final String SEG_SHAREPIC_RECOMMANDNOTE="RECOMMANDNOTE";
	public static final int SEG_SHAREPICCOL_RECOMMANDNOTE=7;	
	public static final String SEG_SHAREPIC_DATE="DATE";
	public static final int SEG_SHAREPICCOL_DATE=8;	
	public static final String SEG_SHAREPIC_THUMB="THUMB";
	public static final int SEG_SHAREPICCOL_THUMB=9;	
	
	public static final int SHARE_PIC_STATE_NONE=0;
	public static final int SHARE_PIC_STATE_NEW=1;

	/**
	 * Match codes only have to be unique and differ from UriMatcher.NO_MATCH (-1); each table has
	 * one code for its collection path and one for a single row.
	 */
	private static final int URI_TEMP_ITEMS = 1;
	private static final int URI_TEMP_ITEM_ID = 2;
	private static final int URI_MAN_ITEMS = 5;
	private static final int URI_MAN_ITEM_ID = 6;
	private static final int URI_CHAT_ITEMS = 7;
	private static final int URI_CHAT_ITEM_ID = 8;
	private static final int URI_GALLY_ITEMS = 9;
	private static final int URI_GALLY_ITEM_ID = 10;
	private static final int URI_PHOTO_ITEMS = 11;
	private static final int URI_PHOTO_ITEM_ID = 12;
	private static final int URI_POS_ITEMS = 13;
	private static final int URI_POS_ITEM_ID = 14;
	private static final int URI_SHAREPIC_ITEMS = 15;
	private static final int URI_SHAREPIC_ITEM_ID = 16;
	
	/**
	 * The root matches nothing, so any URI not added below yields NO_MATCH and reaches the
	 * throwing default branch in delete, getType, getTableName and update.
	 */
	private static final UriMatcher m_UriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_TEMP, URI_TEMP_ITEMS);
		// "#" matches a segment of digits only, so temp/12 resolves to URI_TEMP_ITEM_ID while
		// temp/abc yields NO_MATCH.
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_TEMP + "/#", URI_TEMP_ITEM_ID);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_MAN, URI_MAN_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_MAN + "/#", URI_MAN_ITEM_ID);
		// Only the collection path is registered for chat, so chat rows are addressed through a
		// selection, as modifyChatState does.
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_CHAT, URI_CHAT_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_GALLY, URI_GALLY_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_GALLY + "/#", URI_GALLY_ITEM_ID);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_PHOTO, URI_PHOTO_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_PHOTO + "/#", URI_PHOTO_ITEM_ID);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_POSRECOMMAND, URI_POS_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_POSRECOMMAND + "/#", URI_POS_ITEM_ID);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_PHOTORECOMMAND, URI_SHAREPIC_ITEMS);
		m_UriMatcher.addURI(URI_AUTHORITY, URI_PATH_PHOTORECOMMAND + "/#", URI_SHAREPIC_ITEM_ID);
	}

	/**
	 * Shared connection: onCreate sets it and the ContentProvider methods use it, while execSQL,
	 * rawQuery and query(Context, ...) replace it with a connection they open themselves, and
	 * closeRawQuery closes whatever it holds.
	 */
	SQLiteDatabase m_dbSQL;
	public static final String DB_TAG="MapPointDBProvider";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; a higher value runs
	 * onUpgrade, which deletes all stored rows.
	 */
	public static final int DB_VERSION=36; 
	


	/**
	 * Opens mappoint.db and owns the schema; the provider and each helper method create their own
	 * DBHelper instance.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		
		/**
		 * Column order in these statements fixes every SEG_*COL_* index above, so adding or
		 * reordering a column means updating those indices and raising DB_VERSION, because
		 * onCreate runs only on a new database.
		 */
		private static final String CREATE_TEMP = "create table temp "
				+ "(ID integer primary key,TITLE text,LAT integer,LNG integer,DESCRIPTION text,DATE integer,SELECTED integer,POIID text,PHONE text,FLAGS integer)";
		private static final String CREATE_MAN = "create table man"
				+ "(ID  integer primary key autoincrement,NAME text,STATE integer,IP text,MOBIL text,CONTACTID integer,LAT integer,LNG integer,SELECTED integer,WEBNAME text,TYPE integer,SYNCDATE datetime)";
		private static final String CREATE_CHAT = "create table chat"
				+ "(TELPHONE text,NAME text,CHAT text,MODE integer,DATE integer,READSTATE  integer,TYPE  integer,CONTENT integer,GROUPID integer)";
		private static final String CREATE_GALLY = "create table gally"
				+ "(ID integer primary key autoincrement,DATENAME text,PHOTOID integer,DESCRIPTION text,ITEMCOUNT integer,LAT integer,LNG integer,SELECTED integer)";
		private static final String CREATE_PHOTO = "create table photo"
				+ "(ID integer primary key autoincrement,GALLYID integer,FILENAME text,DATETIME long,LAT integer,LNG integer,THUMB blob)";
		/**
		 * Here DATE is a text column, unlike the integer DATE in temp and chat.
		 */
		private static final String CREATE_POSRECOMMAND = "create table posrecommand"
						+ "(ID  integer primary key autoincrement,MAPID text,TITLE text,DESCRIPTION text,PHONE text,LAT integer,LNG integer,HYPER text,PROVINCE text,CITY text,CLASS text,STAR integer,STARCOUNT integer,FLAGS integer,SELETED integer,RECOMMANDPHONE text,RECOMMANDNOTE text,TYPE integer,DATE text)";
		private static final String CREATE_PHOTORECOMMAND = "create table photorecommand"
				+ "(PICID integer  primary key autoincrement,FILENAME text,LAT integer,LNG  integer,STATE integer,SELECTED integer,RECOMMANDPHONE text,RECOMMANDNOTE text,DATE text,THUMB blob)";

		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		/**
		 * These synchronized overrides only delegate, serializing open and close calls on the same
		 * helper instance.
		 */
		@Override
		public synchronized void close() {
			super.close();
		}

		@Override
		public synchronized SQLiteDatabase getReadableDatabase() {
			return super.getReadableDatabase();
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
			return super.getWritableDatabase();
		}

		/**
		 * Runs once, when the database file has no tables yet, and creates all seven tables.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TEMP);
			db.execSQL(CREATE_MAN);
			db.execSQL(CREATE_CHAT);
			db.execSQL(CREATE_GALLY);
			db.execSQL(CREATE_PHOTO);
			db.execSQL(CREATE_POSRECOMMAND);
			db.execSQL(CREATE_PHOTORECOMMAND);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}

		/**
		 * Whenever the stored version is older than DB_VERSION, all seven tables are dropped and
		 * rebuilt empty, regardless of which versions are involved.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
			Log.d(DB_TAG,"Update from oldversion "+iOldVersion+"to new version "+iNewVersion+",whitch will delete old data!");
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_TEMP);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MAN);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CHAT);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_GALLY);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_PHOTO);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_POSRECOMMAND);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_PHOTORECOMMAND);
			onCreate(db);
		}
	}

	/**
	 * Runs one SQL statement that returns no rows on a new connection and closes it; m_dbSQL
	 * afterwards refers to that closed connection.
	 */
	public void execSQL(Context context, String sSQL) {
		DBHelper dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		m_dbSQL = dbHelper.getWritableDatabase();
		m_dbSQL.execSQL(sSQL);
		m_dbSQL.close();
	}
	// The database stays open for the cursor; callers close it with closeRawQuery()
	public Cursor rawQuery( Context context,String sSQL, String[] args)
	{
		DBHelper dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		m_dbSQL = dbHelper.getWritableDatabase();
		// args bind in order to the '?' placeholders in sSQL; the returned cursor reads from the
		// connection left open in m_dbSQL.
		Cursor cursor= m_dbSQL.rawQuery(sSQL, args);
		return cursor;
	}
	/**
	 * Closes the connection currently in m_dbSQL, so it must follow the last read of the rawQuery
	 * cursor and come before any other helper call replaces the field.
	 */
	public void closeRawQuery()
	{
		m_dbSQL.close();
	}
	/**
	 * Opens its own connection, runs a SQLiteDatabase query with optional groupBy, having, orderBy
	 * and limit, then closes the connection before returning the cursor.
	 */
	public Cursor query(Context context, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		DBHelper dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		m_dbSQL = dbHelper.getWritableDatabase();
		Cursor cursor = m_dbSQL.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		// Fills the cursor while the database is still open.
		cursor.getCount();
		// From here on m_dbSQL refers to a closed connection.
		m_dbSQL.close();
		return cursor;
	}

	/**
	 * Deletes rows in the table that the URI matches and returns the count; for item URIs the
	 * numeric segment becomes an ID condition ANDed with the caller's selection.
	 */
	@Override
	public int delete(Uri uri, String sWhere, String[] sWhereArgs) {
		int iCount = 0;
		switch (m_UriMatcher.match(uri)) {
		case URI_TEMP_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_TEMP, sWhere, sWhereArgs);
			break;
		case URI_TEMP_ITEM_ID:
			String sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_TEMP,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_MAN_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_MAN, sWhere, sWhereArgs);
			break;
		case URI_MAN_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_MAN,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_CHAT_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_CHAT, sWhere, sWhereArgs);
			break;
		case URI_GALLY_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_GALLY, sWhere, sWhereArgs);
			break;
		case URI_GALLY_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_GALLY,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_PHOTO_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_PHOTO, sWhere, sWhereArgs);
			break;
		case URI_PHOTO_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_PHOTO,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_POS_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_POSRECOMMAND, sWhere, sWhereArgs);
			break;
		case URI_POS_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_POSRECOMMAND,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_SHAREPIC_ITEMS:
			iCount = m_dbSQL.delete(DB_TABLE_PHOTORECOMMAND, sWhere, sWhereArgs);
			break;
		case URI_SHAREPIC_ITEM_ID:
			// photorecommand's key column is PICID, so the same pattern is built with that name
			// instead of ID.
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.delete(
					DB_TABLE_PHOTORECOMMAND,
					SEG_SHAREPIC_PICID + "="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsuport URI:" + uri);
		}
		// Observers of the request URI are notified after any matched delete, even when iCount is
		// 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return iCount;
	}

	/**
	 * Returns a vnd.android.cursor.dir type for collection URIs and a vnd.android.cursor.item type
	 * for single-row URIs, throwing for any other URI.
	 */
	@Override
	public String getType(Uri uri) {
		String sType = "";
		switch (m_UriMatcher.match(uri)) {
		case URI_TEMP_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.temp";
			break;
		case URI_TEMP_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.temp";
			break;
		case URI_MAN_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.man";
			break;
		case URI_MAN_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.man";
			break;
		case URI_CHAT_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.chat";
			break;
		case URI_GALLY_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.gally";
			break;
		case URI_GALLY_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.gally";
			break;
		case URI_PHOTO_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.photo";
			break;
		case URI_PHOTO_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.photo";
			break;
		case URI_POS_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.pos";
			break;
		case URI_POS_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.pos";
			break;
		case URI_SHAREPIC_ITEMS:
			sType = "vnd.android.cursor.dir/vnd.gartetia.sharepic";
			break;
		case URI_SHAREPIC_ITEM_ID:
			sType = "vnd.android.cursor.item/vnd.gartetia.sharepic";
			break;
		default:
			throw new IllegalArgumentException("Unsuport URI " + uri);
		}
		return sType;
	}

	/**
	 * Maps both match codes of a table to the same table name; unknown URIs throw
	 * IllegalArgumentException, so insert and query fail before touching the database.
	 */
	private String getTableName(Uri uri) {
		String sTable = null;
		switch (m_UriMatcher.match(uri)) {
		case URI_TEMP_ITEMS:
		case URI_TEMP_ITEM_ID:
			sTable = DB_TABLE_TEMP;
			break;
		case URI_MAN_ITEMS:
		case URI_MAN_ITEM_ID:
			sTable = DB_TABLE_MAN;
			break;
		case URI_CHAT_ITEMS:
		case URI_CHAT_ITEM_ID:
			sTable = DB_TABLE_CHAT;
			break;
		case URI_GALLY_ITEMS:
		case URI_GALLY_ITEM_ID:
			sTable = DB_TABLE_GALLY;
			break;
		case URI_PHOTO_ITEMS:
		case URI_PHOTO_ITEM_ID:
			sTable = DB_TABLE_PHOTO;
			break;
		case URI_POS_ITEMS:
		case URI_POS_ITEM_ID:
			sTable = DB_TABLE_POSRECOMMAND;
			break;
		case URI_SHAREPIC_ITEMS:
		case URI_SHAREPIC_ITEM_ID:
			sTable = DB_TABLE_PHOTORECOMMAND;
			break;
		default:
			throw new IllegalArgumentException("Unsuport URI " + uri);
		}
		return sTable;
	}

	/**
	 * Inserts into the table chosen by the URI, whether it names the table or a row, and returns
	 * the table URI with the new row id appended, e.g. .../man/15 for rowid 15.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uriInsert;
		long lRowID;
		String sTable = getTableName(uri);
		lRowID = m_dbSQL.insert(sTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException here.
		if (lRowID <= 0) {
			throw new SQLException("Can not insert row into " + uri);
		}
		if (sTable.equals(DB_TABLE_TEMP)) {
			uriInsert = ContentUris.withAppendedId(DB_TEMP_URI, lRowID);
		} else if (sTable.equals(DB_TABLE_MAN)) {
			uriInsert = ContentUris.withAppendedId(DB_MAN_URI, lRowID);
		} else if (sTable.equals(DB_TABLE_CHAT)) {
			// chat has no declared key, so the appended id is SQLite's implicit rowid.
			uriInsert = ContentUris.withAppendedId(DB_CHAT_URI, lRowID);

		} else if (sTable.equals(DB_TABLE_GALLY)) {
			uriInsert = ContentUris.withAppendedId(DB_GALLY_URI, lRowID);
		} else if (sTable.equals(DB_TABLE_PHOTO)) {
			uriInsert = ContentUris.withAppendedId(DB_PHOTO_URI, lRowID);
		} else if (sTable.equals(DB_TABLE_POSRECOMMAND)) {
			uriInsert = ContentUris.withAppendedId(DB_POSRECOMMAND_URI, lRowID);
		} else if (sTable.equals(DB_TABLE_PHOTORECOMMAND)) {
			uriInsert = ContentUris.withAppendedId(DB_PHOTORECOMMAND_URI, lRowID);
		} else {
			throw new IllegalArgumentException("Unsupport URI:" + uri);
		}
		// Notifies observers of the new row URI, not of the table URI.
		getContext().getContentResolver().notifyChange(uriInsert, null);
		return uriInsert;
	}

	/**
	 * Opens the long-lived writable connection that insert, query, update and delete use;
	 * returning false reports a failed start to the framework.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DBHelper dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		m_dbSQL = dbHelper.getWritableDatabase();
		return (m_dbSQL == null) ? false : true;
	}

	/**
	 * Queries the whole table chosen by the URI with the caller's projection, selection and sort
	 * order; unlike delete and update, a numeric last segment adds no ID condition here.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String sTable = getTableName(uri);
		SQLiteQueryBuilder queryB = new SQLiteQueryBuilder();
		queryB.setTables(sTable);
		Cursor cursor = queryB.query(m_dbSQL, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the request URI, so a notifyChange on that URI from insert, update or
		// delete can signal the cursor to refresh.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Mirrors delete: collection URIs update rows matching sWhere, item URIs add "ID=n" (or
	 * "PICID=n" for photorecommand) ANDed with sWhere, and the return value is the number of rows
	 * changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String sWhere,
			String[] sWhereArgs) {
		int iCount = 0;
		switch (m_UriMatcher.match(uri)) {
		case URI_TEMP_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_TEMP, values, sWhere, sWhereArgs);
			break;
		case URI_TEMP_ITEM_ID:
			// The row id comes from the second path segment, e.g. "3" in .../temp/3, and is placed
			// into the WHERE text as is.
			String sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_TEMP,
					values,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_MAN_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_MAN, values, sWhere, sWhereArgs);
			break;
		case URI_MAN_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_MAN,
					values,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_CHAT_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_CHAT, values, sWhere, sWhereArgs);
			break;
		case URI_GALLY_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_GALLY, values, sWhere, sWhereArgs);
			break;
		case URI_GALLY_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_GALLY,
					values,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_PHOTO_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_PHOTO, values, sWhere, sWhereArgs);
			break;
		case URI_PHOTO_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_PHOTO,
					values,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_POS_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_POSRECOMMAND, values, sWhere, sWhereArgs);
			break;
		case URI_POS_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_POSRECOMMAND,
					values,
					"ID="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;
		case URI_SHAREPIC_ITEMS:
			iCount = m_dbSQL.update(DB_TABLE_PHOTORECOMMAND, values, sWhere, sWhereArgs);
			break;
		case URI_SHAREPIC_ITEM_ID:
			sSeg = uri.getPathSegments().get(1);
			iCount = m_dbSQL.update(
					DB_TABLE_PHOTORECOMMAND,
					values,
					SEG_SHAREPIC_PICID + "="
							+ sSeg
							+ (!TextUtils.isEmpty(sWhere) ? " AND(" + sWhere
									+ ")" : ""), sWhereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unsupport URI:" + uri);
		}
		// Observers of the request URI are notified after every matched update, including one that
		// changed no rows.
		getContext().getContentResolver().notifyChange(uri, null);
		return iCount;
	}

	/**
	 * Goes through the ContentResolver, so it reaches update() on DB_CHAT_URI and its
	 * notifyChange. With lDate=1000, iState=2 and lServiceDate=2000, every chat row whose DATE is
	 * 1000 gets READSTATE=2 and DATE=2000. The count of changed rows is returned.
	 */
	public final static int modifyChatState(Context context,long lDate,int iState,long lServiceDate)
	{
		ContentResolver crDB=context.getContentResolver();
		String sWhere=SEG_CHAT_DATE+"="+lDate;
		ContentValues cvValues=new ContentValues();
		cvValues.put(SEG_CHAT_STATE, iState);
		cvValues.put(SEG_CHAT_DATE, lServiceDate);
		return crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere, null);
	}
	
	/**
	 * Distinct integer codes, with SYSTEM set apart at 99 from the 0 to 4 range.
	 */
	public static final int MAN_TYPE_PRIVATE=0;
	public static final int MAN_TYPE_GROUP=1;
	public static final int MAN_TYPE_GROUPMEMBER=2;
	public static final int MAN_TYPE_GROUPCREATOR=3;
	public static final int MAN_TYPE_GROUPME=4;
	
	public static final int MAN_TYPE_SYSTEM=99;
	
	/**
	 * Three distinct mode codes, 0 to 2, fitting the integer MODE column of chat.
	 */
	public static final int CHAT_MODE_SEND=0; 
	public static final int CHAT_MODE_RECIEVE=1; 
	public static final int CHAT_MODE_SYSTEM=2; 
	
	/**
	 * Six state codes from -1 to 4, fitting the integer READSTATE column that modifyChatState
	 * writes.
	 */
	public static final int CHAT_STATE_WAITSEND=-1; 
	public static final int CHAT_STATE_WEBRECIEVE=0; 
	public static final int CHAT_STATE_SENDTOWEB=1;
	public static final int CHAT_STATE_HADREAD=2;
	public static final int CHAT_STATE_RESPONSE=3;
	public static final int CHAT_STATE_REFUSE=4;
	
	/**
	 * Three distinct content codes, 0 to 2, fitting the integer CONTENT column of chat.
	 */
	public static final int CHAT_CONTENT_TEXT=0;
	public static final int CHAT_CONTENT_PHOTO=1;
	public static final int CHAT_CONTENT_VOICE=2;
}
