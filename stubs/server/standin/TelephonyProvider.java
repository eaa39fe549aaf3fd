// Stand-in for Android's telephony carriers provider (authority "telephony"), absent under Robolectric.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** Serves carriers, carriers/#, and carriers/preferapn (the row chosen by an update with apn_id). */
public class TelephonyProvider extends ContentProvider {

	public static final String AUTHORITY = "telephony";
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	private static final int ALL = 1, PREFERRED = 2, ONE = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "carriers", ALL);
		MATCHER.addURI(AUTHORITY, "carriers/preferapn", PREFERRED);
		MATCHER.addURI(AUTHORITY, "carriers/#", ONE);
	}

	private SQLiteOpenHelper helper;
	private long preferredId = -1;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
						+ " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, proxy TEXT, port TEXT,"
						+ " mmsproxy TEXT, mmsport TEXT, mmsc TEXT, type TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Narrows selection to the row with the given id, keeping the caller's own selection. */
	private static String byId(long id, String selection) {
		return "_id=" + id + (selection == null ? "" : " AND (" + selection + ")");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case ALL:
			break;
		case PREFERRED:
			selection = byId(preferredId, selection);
			break;
		case ONE:
			selection = byId(ContentUris.parseId(uri), selection);
			break;
		default:
			return null;
		}
		return helper.getReadableDatabase().query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != ALL) {
			return null;
		}
		long id = helper.getWritableDatabase().insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CARRIERS, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != PREFERRED) {
			return 0;
		}
		preferredId = values.getAsLong("apn_id");
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
