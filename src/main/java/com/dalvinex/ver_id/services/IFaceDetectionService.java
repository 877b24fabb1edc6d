package com.dalvinex.ver_id.services;

import android.graphics.RectF;

import com.dalvinex.shared.Size;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.VerIDImage;
import com.dalvinex.ver_id.model.FaceDetectionResult;

/**
 * Finds the face in each session frame and tells how it lines up with the requested bearing
 */
public interface IFaceDetectionService {

    FaceDetectionResult detectFaceInVerIDImage(VerIDImage verIDImage);

    double getAngleFromAngleToBearing(VerID.EulerAngleF angle, VerID.Bearing bearing);

    double getDistanceFromAngleToBearing(VerID.EulerAngleF angle, VerID.Bearing bearing);

    VerID.Bearing getRequestedBearing();

    void setRequestedBearing(VerID.Bearing requestedBearing);

    RectF getDefaultFaceBoundsInImageSize(Size imageSize);
}
