/*
 * Compares two faces by turning each into a float template and scoring the pair with an inner
 * product clamped to [0, 1]. Detector faces get their templates through VerID.shared.executeSync.
 * VerIDFace objects have their stored binary templates decoded by convertBinaryTemplateToFloat.
 * The scoring assumes unit-norm templates, so the dot product itself is the similarity.
 */
package com.dalvinex.ver_id.util;

import android.graphics.RectF;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.EyeCoordinates;
import com.dalvinex.ver_id.model.FaceTemplate;
import com.dalvinex.ver_id.model.VerIDFace;

public class FaceUtil {

    /**
     * Centres a rectangle on the face centre using the bounding-box size. Example: centre (100,
     * 80) with a 40×60 box gives (80, 50, 120, 110).
     */
    public static RectF getFaceBounds(FBFace face) {
        float dx = face.getBoundingBox().width / 2f, dy = face.getBoundingBox().height / 2f;
        float x = face.getCenterOfFace().x, y = face.getCenterOfFace().y;
        return new RectF(x - dx, y - dy, x + dx, y + dy);
    }

    public static EyeCoordinates getFaceEyeCoordinates(FBFace face) {
        // Returns null when no eyes were found; otherwise it uses the first two eye coordinates.
        if (face.hasEyes()) {
            return new EyeCoordinates(face.getEyeCoordinates()[0], face.getEyeCoordinates()[1]);
        }
        return null;
    }

    public static float compareFaces(final FBFace face1, final FBFace face2) throws Exception {
        // Both faces are checked before either template is computed.
        if (!face1.isSuitableForRecognition() || !face2.isSuitableForRecognition()) {
            throw new IllegalArgumentException("Face not suitable for recognition");
        }
        float[] template1 = VerID.shared.executeSync(new VerID.VerIDTaskRunnable<float[]>() {
            @Override
            public float[] getResult() throws Exception {
                return FaceAuthentication.getTemplateForFace(face1);
            }
        });
        float[] template2 = VerID.shared.executeSync(new VerID.VerIDTaskRunnable<float[]>() {
            @Override
            public float[] getResult() throws Exception {
                return FaceAuthentication.getTemplateForFace(face2);
            }
        });
        return compareFaceTemplates(template1, template2);
    }

    public static float compareFaces(VerIDFace face1, VerIDFace face2) throws Exception {
        if (!face1.isSuitableForRecognition() || !face2.isSuitableForRecognition()) {
            throw new IllegalArgumentException("Face not suitable for recognition");
        }
        // Binary templates can only be decoded once FaceAuthentication has been initialised.
        if (!FaceAuthentication.isInitialized()) {
            throw new IllegalStateException("Ver-ID is not loaded");
        }
        float[] template1 = convertBinaryTemplateToFloat(face1.getFaceTemplate());
        float[] template2 = convertBinaryTemplateToFloat(face2.getFaceTemplate());
        return compareFaceTemplates(template1, template2);
    }

    public static float compareFaceTemplates(final float[] template1, final float[] template2) throws IllegalArgumentException {
        return FaceUtil.getScoreBetweenTemplatesWithUnitNorms(template1, template2);
    }

    private static float[] convertBinaryTemplateToFloat(FaceTemplate binaryTemplate) throws Exception {
        FBFace[] faces = FaceAuthentication.getFBFacesFromBinaryTemplate(binaryTemplate.getData());
        boolean newFaceCreated = false;
        FBFace face;
        // Uses the first face decoded from the data if there is one. Otherwise it creates a
        // temporary face, which is discarded once its template has been read.
        if (faces.length > 0) {
            face = faces[0];
        } else {
            face = FaceAuthentication.createFBFaceFromBinaryTemplate(binaryTemplate.getData());
            newFaceCreated = true;
        }
        float[] floatTemplate = FaceAuthentication.getTemplateForFace(face);
        if (newFaceCreated) {
            FaceAuthentication.discardFace(face);
        }
        return floatTemplate;
    }

    private static float innerProduct(float[] x, float[] y) throws IllegalArgumentException {
        // Null or empty templates are rejected. The loop runs over x.length, so y must be at least
        // as long as x.
        if (x == null || x.length == 0 || y == null || y.length == 0) {
            throw new IllegalArgumentException("Invalid template");
        }
        float aggregator = 0f;
        for (int j = 0; j < x.length; j++) {
            if (Float.isNaN(x[j]) || Float.isNaN(y[j])) {
                throw new IllegalArgumentException("Template contains a NaN value");
            }
            aggregator += x[j] * y[j];
        }
        // Clamps the sum to [0, 1]: for example, 1.02 becomes 1 and −0.1 becomes 0.
        return Math.min(Math.max(0f, aggregator), 1f);
    }

    private static float getNorm(float[] x) throws IllegalArgumentException {
        // Because innerProduct clamps, any norm above 1 reads as 1.
        return (float) Math.sqrt((double) innerProduct(x, x));
    }

    private static float getScoreBetweenTemplatesWithSpecifiedNorms(float[] x, float x_norm, float[] y, float y_norm) throws IllegalArgumentException {
        return innerProduct(x, y) / (x_norm * y_norm);
    }

    private static float getScoreBetweenTemplatesWithUnitNorms(float[] x, float[] y) throws IllegalArgumentException {
        // For unit-length templates the dot product equals the cosine similarity, so no division
        // is needed.
        return innerProduct(x, y);
    }
}
