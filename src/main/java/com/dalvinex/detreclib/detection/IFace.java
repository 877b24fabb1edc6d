package com.dalvinex.detreclib.detection;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A face found in an image, as the engine's faces and the Ver-ID face models describe it
 */
public interface IFace {

    long getId();

    PointF[] getEyeCoordinates();

    PointF getNose();

    PointF getMouth();

    RectF getBounds();

    FBFace.Rotation getRotation();

    PointF getCenterOfFace();

    boolean isSuitableForRecognition();

    boolean hasExtractedTemplate();

    boolean isBackgroundProcessing();

    boolean isDiscardable();
}
