/*
 * Immutable record of one debug-log event: its type, description, time, the file and face data it
 * concerns and the image aspect ratio. The constructor only copies its arguments.
 */
package com.dalvinex.ver_id.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.util.ILogger;

/**
 * One row of the Ver-ID debug log
 */
public class LogEntry {
    public final ILogger.EventType eventType;
    public final String description;
    public final long timestamp;
    public final String filePath;
    public final RectF faceRect;
    public final PointF[] eyeCoordinates;
    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    public final Boolean hasFaceTemplate;
    public final VerID.EulerAngleF angle;
    public final float imageAspectRatio;

    public LogEntry(ILogger.EventType eventType, String description, long timestamp, String filePath, RectF faceRect, PointF[] eyeCoordinates, Boolean hasFaceTemplate, VerID.EulerAngleF angle, float imageAspectRatio) {
        this.eventType = eventType;
        this.description = description;
        this.timestamp = timestamp;
        this.filePath = filePath;
        this.faceRect = faceRect;
        // The array reference is stored as passed, so later changes the caller makes to it show
        // through this final field.
        this.eyeCoordinates = eyeCoordinates;
        this.hasFaceTemplate = hasFaceTemplate;
        this.angle = angle;
        this.imageAspectRatio = imageAspectRatio;
    }
}
