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

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		long id;
		switch (MATCHER.match(uri)) {
		case ALL:
			return helper.getReadableDatabase().query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
		case PREFERRED:
			id = preferredId;
			break;
		case ONE:
			id = ContentUris.parseId(uri);
			break;
		default:
			return null;
		}
		// Narrowed to the row with that id, keeping the caller's own selection and its arguments.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = String.valueOf(id);
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return helper.getReadableDatabase().query("carriers", projection,
				"_id=?" + (selection == null ? "" : " AND (" + selection + ")"), args, null, null, sortOrder);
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
