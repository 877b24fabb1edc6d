/*
 * Records events in a SQLite "log" table through VerIDDatabaseHelper, saves each event's image as
 * a JPEG, and reads entries back as LogEntry objects. log echoes the description to logcat by
 * event type and stores face data (rect, two eyes, angle, template flag) as JSON in the "face"
 * column. It saves the image in a folder named by status, and VerIDLogSubmitter later uses that
 * name as the zip path and CSS class. Before each insert, rows are trimmed so the newest 50 by
 * timestamp remain. getLog and isLogEmpty build the same event-type filter from enum ordinals.
 */
package com.dalvinex.ver_id.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.LogEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerIDLogger implements ILogger {

    public static final String TAG = "VerIDLog";

    private final VerIDDatabaseHelper databaseHelper;
    /**
     * A weak reference means the logger does not keep the context alive. Once the context is
     * collected, images are no longer saved, but rows are still inserted.
     */
    private WeakReference<Context> context;

    /**
     * Constructor
     * @param context Context
     */
    public VerIDLogger(Context context) {
        this.context = new WeakReference<>(context);
        databaseHelper = new VerIDDatabaseHelper(context);
    }

    @Override
    public void log(EventType eventType, String description, long timestamp, Bitmap image, RectF faceRect, PointF[] eyeCoordinates, VerID.EulerAngleF angle, Boolean hasTemplate) {
        // ERROR and WARNING map to their logcat levels, and every other type logs at debug level.
        switch (eventType) {
            case ERROR:
                Log.e(TAG, description);
                break;
            case WARNING:
                Log.w(TAG, description);
                break;
            default:
                Log.d(TAG, description);
                break;
        }
        ContentValues values = new ContentValues();
        // The ordinal is stored, and getLog maps it back through EventType.values(), so reordering
        // the enum changes the meaning of existing rows.
        values.put("event_type", eventType.ordinal());
        values.put("event_description", description);
        values.put("timestamp", timestamp);
        String status = "undetected";
        // Face JSON and a suitable or unsuitable status need all four values. If any is missing,
        // the status stays "undetected" and the face column is not set.
        if (faceRect != null && eyeCoordinates != null && angle != null && hasTemplate != null) {
            try {
                JSONObject jo = new JSONObject();
                JSONObject joFaceRect = new JSONObject();
                joFaceRect.put("left", faceRect.left);
                joFaceRect.put("top", faceRect.top);
                joFaceRect.put("right", faceRect.right);
                joFaceRect.put("bottom", faceRect.bottom);
                jo.put("rect", joFaceRect);
                JSONArray jaEyes = new JSONArray();
                JSONObject joEye = new JSONObject();
                // Only the first two eye points are stored, so eyeCoordinates must hold at least
                // two elements.
                joEye.put("x", eyeCoordinates[0].x);
                joEye.put("y", eyeCoordinates[0].y);
                jaEyes.put(joEye);
                joEye = new JSONObject();
                joEye.put("x", eyeCoordinates[1].x);
                joEye.put("y", eyeCoordinates[1].y);
                jaEyes.put(joEye);
                jo.put("eyes", jaEyes);
                JSONObject joAngle = new JSONObject();
                joAngle.put("yaw", angle.yaw);
                joAngle.put("pitch", angle.pitch);
                joAngle.put("roll", angle.roll);
                jo.put("angle", joAngle);
                jo.put("has_template", hasTemplate.booleanValue());
                values.put("face", jo.toString());
            } catch (Exception e) {}
            status = hasTemplate ? "suitable" : "unsuitable";
        }
        if (image != null) {
            Context ctx = context.get();
            if (ctx != null) {
                File appFolder = new File(ctx.getFilesDir(), "Ver-ID debug");
                File folder = new File(appFolder, status);
                folder.mkdirs();
                if (!folder.exists() || !folder.isDirectory()) {
                    // If the status folder cannot be created, the method returns before the
                    // insert, so the event is not recorded in the table.
                    return;
                }
                String filename = Long.toString(System.currentTimeMillis());
                File file = new File(folder, filename + ".jpg");
                try {
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file.getPath()));
                    try {
                        // JPEG at quality 95. The file path and aspect ratio are stored only after
                        // the write completes without an IOException.
                        image.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    values.put("filename", file.getPath());
                    // Width divided by height as a float, so 640x480 gives 1.333.
                    // VerIDLogSubmitter divides its display width by this value.
                    values.put("image_aspect_ratio", (float)image.getWidth()/image.getHeight());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Delete old entries
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Rows ranked 51 through 10050 by newest timestamp are deleted, which leaves the 50 newest
        // before this row is added.
        db.execSQL("DELETE FROM log WHERE ROWID IN (SELECT ROWID FROM log ORDER BY timestamp DESC LIMIT 10000 OFFSET 50)");
        db.insert("log", null, values);
    }

    @Override
    public LogEntry[] getLog(EventType... filter) {
        ArrayList<LogEntry> log = new ArrayList<>();
        String[] filterArgs = new String[filter.length];
        int i = 0;
        for (EventType eventType : filter) {
            // Filter values are passed as ordinal strings to match the stored event_type column.
            filterArgs[i] = Integer.toString(eventType.ordinal());
            i++;
        }
        String[] placeholders = new String[filterArgs.length];
        Arrays.fill(placeholders, "?");
        String selection = null;
        // With no filter, selection and args are both null and every row matches.
        if (filterArgs.length > 0) {
            selection = "event_type IN (" + TextUtils.join(",", placeholders) + ")";
        } else {
            filterArgs = null;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The query uses DISTINCT on the listed columns and orders by timestamp ascending, so the
        // oldest entries come first.
        Cursor c = db.query(true, "log", new String[]{"event_type", "event_description", "timestamp", "filename", "face", "image_aspect_ratio"}, selection, filterArgs, null, null, "timestamp", null);
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int eventTypeColumnIndex = c.getColumnIndex("event_type");
                int filenameColumnIndex = c.getColumnIndex("filename");
                int timestampColumnIndex = c.getColumnIndex("timestamp");
                int eventDescriptionColumnIndex = c.getColumnIndex("event_description");
                int faceColumnIndex = c.getColumnIndex("face");
                int imageAspectRatioColumnIndex = c.getColumnIndex("image_aspect_ratio");
                PointF[] eyeCoordinates = null;
                RectF faceRect = null;
                VerID.EulerAngleF angle = null;
                Boolean hasTemplate = null;
                // Fields are filled in order, so a JSONException partway through leaves the
                // earlier ones set, for example a face rect with no eyes.
                if (!c.isNull(faceColumnIndex)) {
                    try {
                        String faceInfoString = c.getString(faceColumnIndex);
                        JSONObject jsonObject = new JSONObject(faceInfoString);
                        JSONObject jsonFaceRect = jsonObject.getJSONObject("rect");
                        float x1 = (float)jsonFaceRect.getDouble("left");
                        float y1 = (float)jsonFaceRect.getDouble("top");
                        float x2 = (float)jsonFaceRect.getDouble("right");
                        float y2 = (float)jsonFaceRect.getDouble("bottom");
                        faceRect = new RectF(x1, y1, x2, y2);
                        JSONArray eyesArray = jsonObject.getJSONArray("eyes");
                        PointF[] eyes = new PointF[2];
                        x1 = (float)eyesArray.getJSONObject(0).getDouble("x");
                        y1 = (float)eyesArray.getJSONObject(0).getDouble("y");
                        eyes[0] = new PointF(x1, y1);
                        x1 = (float)eyesArray.getJSONObject(1).getDouble("x");
                        y1 = (float)eyesArray.getJSONObject(1).getDouble("y");
                        eyes[1] = new PointF(x1, y1);
                        eyeCoordinates = eyes;
                        JSONObject anglesObject = jsonObject.getJSONObject("angle");
                        angle = new VerID.EulerAngleF();
                        angle.yaw = (float)anglesObject.getDouble("yaw");
                        angle.pitch = (float)anglesObject.getDouble("pitch");
                        angle.roll = (float)anglesObject.getDouble("roll");
                        // Rows whose JSON lacks "has_template" read back as false.
                        hasTemplate = jsonObject.optBoolean("has_template", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogEntry logEntry = new LogEntry(EventType.values()[c.getInt(eventTypeColumnIndex)],
                    c.getString(eventDescriptionColumnIndex),
                    c.getLong(timestampColumnIndex),
                    c.getString(filenameColumnIndex),
                    faceRect,
                    eyeCoordinates,
                    hasTemplate,
                    angle,
                    c.getFloat(imageAspectRatioColumnIndex));
                log.add(logEntry);
                c.moveToNext();
            }
        }
        c.close();
        // An empty cursor yields an empty array, not null.
        return log.toArray(new LogEntry[0]);
    }

    @Override
    public void clearLog() {
        // Clearing is left entirely to the database helper.
        databaseHelper.clearLog();
    }

    @Override
    public boolean isLogEmpty(EventType... filter) {
        String[] filterArgs = new String[filter.length];
        int i = 0;
        for (EventType eventType : filter) {
            filterArgs[i] = Integer.toString(eventType.ordinal());
            i++;
        }
        String[] placeholders = new String[filterArgs.length];
        Arrays.fill(placeholders, "?");
        String selection = null;
        if (filterArgs.length > 0) {
            selection = "event_type IN (" + TextUtils.join(",", placeholders) + ")";
        } else {
            filterArgs = null;
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String[] projection = {"timestamp"};
        // A limit of "1" reads at most one row, which is enough to tell empty from non-empty.
        Cursor c = db.query(true, "log", projection, selection, filterArgs, null, null, null, "1");
        boolean isEmpty = c.getCount() == 0;
        c.close();
        return isEmpty;
    }
}
