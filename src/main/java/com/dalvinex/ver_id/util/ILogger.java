package com.dalvinex.ver_id.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.LogEntry;

/**
 * Ver-ID event log
 */
public interface ILogger {

    /**
     * Event types. Stored by ordinal: append new ones at the end.
     */
    enum EventType {
        ERROR, WARNING, INFO
    }

    void log(EventType eventType, String description, long timestamp, Bitmap image, RectF faceRect, PointF[] eyeCoordinates, VerID.EulerAngleF angle, Boolean hasTemplate);

    LogEntry[] getLog(EventType... filter);

    void clearLog();

    boolean isLogEmpty(EventType... filter);
}
