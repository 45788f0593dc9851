/*
 * Stand-in for the phone's SIM-records content provider (android.provider.Telephony.SimInfo),
 * which Robolectric does not have. It keeps the rows given to insert() in an in-memory SQLite
 * table and answers query() with the projection, selection and arguments that it is given.
 */
package cn.zenbedex.android.readphone.stubs;

import static android.provider.Telephony.SimInfo.COLUMN_CARRIER_NAME;
import static android.provider.Telephony.SimInfo.COLUMN_ICC_ID;
import static android.provider.Telephony.SimInfo.COLUMN_MCC;
import static android.provider.Telephony.SimInfo.COLUMN_MNC;
import static android.provider.Telephony.SimInfo.COLUMN_SIM_SLOT_INDEX;
import static android.provider.Telephony.SimInfo.COLUMN_UNIQUE_KEY_SUBSCRIPTION_ID;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SimInfoProvider extends ContentProvider {
    private static final String TABLE = "siminfo";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_UNIQUE_KEY_SUBSCRIPTION_ID
                + " INTEGER PRIMARY KEY, " + COLUMN_SIM_SLOT_INDEX + " INTEGER, " + COLUMN_ICC_ID
                + " TEXT, " + COLUMN_CARRIER_NAME + " TEXT, " + COLUMN_MCC + " INTEGER, "
                + COLUMN_MNC + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
