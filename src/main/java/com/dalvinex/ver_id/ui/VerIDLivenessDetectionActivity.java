/*
 * Runs a liveness detection session on top of the base activity. It supplies default settings,
 * liveness result texts and a liveness evaluation service.
 */
package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.services.IResultEvaluationService;
import com.dalvinex.ver_id.services.VerIDLivenessDetectionEvaluationService;
import com.dalvinex.ver_id.session.VerIDLivenessDetectionSessionSettings;

/**
 * Run a liveness detection session
 */

public class VerIDLivenessDetectionActivity extends VerIDActivity<VerIDLivenessDetectionSessionSettings> {

    @Override
    protected VerIDLivenessDetectionSessionSettings createDefaultSettings() {
        // onCreate falls back to these settings when the launching intent carries no settings
        // extra.
        return new VerIDLivenessDetectionSessionSettings();
    }

    @Override
    protected String getSuccessfulResultText() {
        return getString(R.string.liveness_result);
    }

    @Override
    protected String getFailedResultText() {
        return getString(R.string.liveness_failure);
    }

    @Override
    public IResultEvaluationService makeResultEvaluationService(VerIDLivenessDetectionSessionSettings sessionSettings) {
        // A new evaluator is built from the given settings on each call.
        return new VerIDLivenessDetectionEvaluationService(sessionSettings);
    }

}
