/*
 * Keeps the SDK's records in a single SQLite table, where the name column says which CampaignTable
 * a row belongs to. getInstance hands out one helper per application context. read turns query
 * rows into AppUsageRecord objects, and columns turns a record back into row values for
 * insertRecord and updateRecord. A record gets its row id from insertRecord or read, and
 * updateRecord needs that id to find its row.
 */
package velverix.context.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite store: one table of records, each filed under the name of a CampaignTable.
 * Reads return empty lists, never null.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /** The record kinds: the day-count history, and the campaign lists. */
    public enum CampaignTable {
        ECampaignHistoryTbl, EAppPushCmpTbl, EAppInAppCmpTbl, EAppAtRiskCmpTbl, EAppFunnelCmpTbl
    }

    private static AppDatabase instance;
    private final Context appContext;

    private AppDatabase(Context appContext) {
        super(appContext, "velverix.db", null, 1);
        this.appContext = appContext;
    }

    public static synchronized AppDatabase getInstance(Context context) {
        // A new helper is built whenever the application context differs from the cached one, so
        // the singleton follows the context it was last asked with.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // read takes every column by position (0 is _id through 6 is received), so this column
        // order must stay in step with read.
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, vals TEXT,"
                + " execCount INTEGER, lastShownTime INTEGER, pushDelivered INTEGER, received INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The records of one table in insertion order (or by orderBy, a column list); limit 0 means all.
     */
    public List<AppUsageRecord> getRecords(CampaignTable table, int limit, String orderBy) {
        return read("name=?", new String[]{table.toString()}, orderBy, limit);
    }

    /** The campaigns the triggers run on: the push and the in-app tables. */
    public List<AppUsageRecord> getInAppCampaigns() {
        // Both table names go into one query; with an empty orderBy, read sorts by _id, so rows of
        // the two tables come back mixed in insertion order.
        return read("name IN (?,?)", new String[]{CampaignTable.EAppPushCmpTbl.toString(),
                CampaignTable.EAppInAppCmpTbl.toString()}, "", 0);
    }

    private List<AppUsageRecord> read(String where, String[] args, String orderBy, int limit) {
        List<AppUsageRecord> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("records", null, where, args, null, null,
                orderBy.isEmpty() ? "_id" : orderBy, limit > 0 ? "" + limit : null)) {
            while (c.moveToNext()) {
                AppUsageRecord rec = new AppUsageRecord();
                rec.setRowId(c.getLong(0));
                rec.setName(c.getString(1));
                rec.setValues(c.getString(2));
                rec.setExecCount(c.getInt(3));
                rec.setLastShownTime(c.getLong(4));
                rec.setPushDelivered(c.getInt(5));
                rec.setReceived(c.getInt(6));
                list.add(rec);
            }
        }
        return list;
    }

    public long insertRecord(AppUsageRecord rec) {
        // SQLiteDatabase.insert returns the new _id, or -1 when the insert fails, and that value
        // is stored on the record.
        rec.setRowId(getWritableDatabase().insert("records", null, columns(rec)));
        return rec.getRowId();
    }

    public int updateRecord(AppUsageRecord rec) {
        // Matches on the row id alone and returns the number of rows changed; a record never
        // inserted or read still has row id 0, which no autoincrement row has, so nothing changes.
        return getWritableDatabase().update("records", columns(rec), "_id=?", new String[]{"" + rec.getRowId()});
    }

    private static ContentValues columns(AppUsageRecord rec) {
        // _id is left out, so inserts let SQLite assign it and updates never change it.
        ContentValues cv = new ContentValues();
        cv.put("name", rec.getName());
        cv.put("vals", rec.getValues());
        cv.put("execCount", rec.getExecCount());
        cv.put("lastShownTime", rec.getLastShownTime());
        cv.put("pushDelivered", rec.getPushDelivered());
        cv.put("received", rec.getReceived());
        return cv;
    }
}
