/*
 * Produces a Base64-encoded template string for a face. A face already suitable for recognition is
 * encoded at once; one still being processed in the background is awaited through a listener on
 * the shared template extraction, blocking on a latch for up to 30 seconds; any other face fails.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;

import com.dalvinex.detreclib.authentication.FaceAuthentication;
import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.FaceTemplateExtraction;
import com.dalvinex.ver_id.VerID;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VerIDFaceTemplateExtractionLoader extends VerIDLoader<String> {

    private FBFace originalFace;
    private FBFace face;
    private Exception exception;

    public VerIDFaceTemplateExtractionLoader(Context context, FBFace face) {
        super(context);
        originalFace = face;
    }

    @Override
    protected String load() throws Exception {
        if (originalFace.isSuitableForRecognition()) {
            face = originalFace;
        } else if (originalFace.isBackgroundProcessing()) {
            // Wait for the background template extraction to finish
            final CountDownLatch latch = new CountDownLatch(1);
            // The listener is keyed by face ID; its success and failure callbacks store the result
            // in this loader's fields and release the latch.
            VerID.shared.getFaceTemplateExtraction().addListener(originalFace.getId(), new FaceTemplateExtraction.FaceTemplateExtractionListener() {
                @Override
                public void onFaceTemplateExtractionProgress(long faceId, double progress) {

                }

                @Override
                public void onFaceTemplateExtracted(long faceId, FBFace face) {
                    // Reading this field after the latch returns is ordered after this write,
                    // because countDown happens-before a successful await.
                    VerIDFaceTemplateExtractionLoader.this.face = face;
                    latch.countDown();
                }

                @Override
                public void onFaceTemplateExtractionFailed(long faceId, Exception e) {
                    exception = e;
                    latch.countDown();
                }
            });
            // await returns false only when 30 seconds pass with no callback.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                throw new Exception("Operation timed out");
            }
        } else {
            throw new Exception("Face not suitable for recognition");
        }
        String template = null;
        // A received face is encoded even if an exception was also set; the exception is wrapped
        // only when no face arrived.
        if (face != null) {
            template = FaceAuthentication.get64BaseEncodedTemplateForFace(face);
        } else if (exception != null) {
            throw new Exception(exception);
        }
        // A null template from the encoder, or no face and no exception, ends in an exception with
        // no message.
        if (template == null) {
            throw new Exception();
        }
        return template;
    }
}
