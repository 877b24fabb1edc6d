/*
 * Stores debug log events in a local SQLite table and reads them back as LogEntry objects. The
 * table is created on first open, and it is dropped and recreated on any schema version change, so
 * upgrades discard earlier rows. Entries are read back ordered by timestamp. clearLog() removes
 * both the rows and the files they reference, and trimLog() keeps only the newest rows.
 */
package com.dalvinex.ver_id.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.LogEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ver-ID database helper
 */

public class VerIDDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "VerIDDebug";
    public static final String TABLE_LOG = "log";
    /**
     * Holds the ordinal of an ILogger.EventType, so reordering that enum changes the meaning of
     * rows already stored.
     */
    public static final String COLUMN_EVENT_TYPE = "event_type";
    public static final String COLUMN_DESCRIPTION = "event_description";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_FILENAME = "filename";
    /**
     * Holds the face as JSON text, or null when the event has no face; see getLogEntries() for the
     * keys it expects.
     */
    public static final String COLUMN_FACE = "face";
    public static final String COLUMN_IMAGE_ASPECT_RATIO = "image_aspect_ratio";
    static final int LOG_ENTRY_LIMIT = 100;
    public static final int DATABASE_VERSION = 2;

    public VerIDDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createLogTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        createLogTable(sqLiteDatabase);
    }

    private void createLogTable(SQLiteDatabase sqLiteDatabase) {
        // Dropping first lets the same method serve both creation and upgrade without failing on
        // an existing table.
        sqLiteDatabase.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_LOG));
        String sql = String.format("CREATE TABLE %s (%s INTEGER NOT NULL, %s TEXT NOT NULL, %s INTEGER NOT NULL, %s TEXT, %s TEXT, %s REAL)", TABLE_LOG, COLUMN_EVENT_TYPE, COLUMN_DESCRIPTION, COLUMN_TIMESTAMP, COLUMN_FILENAME, COLUMN_FACE, COLUMN_IMAGE_ASPECT_RATIO);
        sqLiteDatabase.execSQL(sql);
    }

    public LogEntry[] getLogEntries() {
        List<LogEntry> logEntries = new ArrayList<>();
        // The first argument requests DISTINCT, so identical rows come back once, ordered by
        // timestamp ascending.
        Cursor cursor = getReadableDatabase().query(true, TABLE_LOG, new String[] {COLUMN_EVENT_TYPE, COLUMN_DESCRIPTION, COLUMN_TIMESTAMP, COLUMN_FILENAME, COLUMN_FACE, COLUMN_IMAGE_ASPECT_RATIO}, null, null, null, null, COLUMN_TIMESTAMP, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int eventTypeColumnIndex = cursor.getColumnIndex(COLUMN_EVENT_TYPE);
                int filenameColumnIndex = cursor.getColumnIndex(COLUMN_FILENAME);
                int timestampColumnIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);
                int descriptionColumnIndex = cursor.getColumnIndex(COLUMN_DESCRIPTION);
                int faceColumnIndex = cursor.getColumnIndex(COLUMN_FACE);
                int aspectRatioColumnIndex = cursor.getColumnIndex(COLUMN_IMAGE_ASPECT_RATIO);
                RectF faceBounds = null;
                PointF[] faceEyes = null;
                Boolean hasFaceTemplate = null;
                VerID.EulerAngleF faceAngle = null;
                // Expects the keys rect (left, top, right, bottom), eyes (an array whose first two
                // objects have x and y), angle (yaw, pitch, roll) and an optional has_template
                // that defaults to false.
                if (!cursor.isNull(faceColumnIndex)) {
                    try {
                        JSONObject faceJson = new JSONObject(cursor.getString(faceColumnIndex));
                        JSONObject json = faceJson.getJSONObject("rect");
                        faceBounds = new RectF((float)json.getDouble("left"), (float)json.getDouble("top"), (float)json.getDouble("right"), (float)json.getDouble("bottom"));
                        JSONArray eyesJson = faceJson.getJSONArray("eyes");
                        PointF[] eyes = new PointF[2];
                        eyes[0] = new PointF((float)eyesJson.getJSONObject(0).getDouble("x"), (float)eyesJson.getJSONObject(0).getDouble("y"));
                        eyes[1] = new PointF((float)eyesJson.getJSONObject(1).getDouble("x"), (float)eyesJson.getJSONObject(1).getDouble("y"));
                        faceEyes = eyes;
                        json = faceJson.getJSONObject("angle");
                        faceAngle = new VerID.EulerAngleF();
                        faceAngle.yaw = (float)json.getDouble("yaw");
                        faceAngle.pitch = (float)json.getDouble("pitch");
                        faceAngle.roll = (float)json.getDouble("roll");
                        hasFaceTemplate = faceJson.optBoolean("has_template", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                logEntries.add(new LogEntry(ILogger.EventType.values()[cursor.getInt(eventTypeColumnIndex)], cursor.getString(descriptionColumnIndex), cursor.getLong(timestampColumnIndex), cursor.getString(filenameColumnIndex), faceBounds, faceEyes, hasFaceTemplate, faceAngle, cursor.getFloat(aspectRatioColumnIndex)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return logEntries.toArray(new LogEntry[0]);
    }

    public void clearLog() {
        // Entries are read before the rows are deleted, because the file paths are known only from
        // those rows.
        for (LogEntry entry : getLogEntries()) {
            if (entry.filePath != null) {
                new File(entry.filePath).delete();
            }
        }
        getWritableDatabase().delete(TABLE_LOG, null, null);
    }

    public void trimLog(int maxRows) {
        // Sorting newest first and skipping maxRows rows selects everything older than the newest
        // maxRows, up to 10000 rows per call. For example, with 150 rows and maxRows 100, the 50
        // oldest rows are deleted.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE_LOG + " WHERE ROWID IN (SELECT ROWID FROM " + TABLE_LOG + " ORDER BY " + COLUMN_TIMESTAMP + " DESC LIMIT 10000 OFFSET " + maxRows + ")");
    }
}
