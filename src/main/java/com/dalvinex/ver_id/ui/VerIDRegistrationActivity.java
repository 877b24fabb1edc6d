/*
 * Runs a registration session. The default settings use regular liveness detection, the camera
 * fragment is always a registration fragment, and results are evaluated by a registration service.
 */
package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.services.IResultEvaluationService;
import com.dalvinex.ver_id.services.VerIDRegistrationEvaluationService;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;

/**
 * Register a user
 */

public class VerIDRegistrationActivity extends VerIDActivity<VerIDRegistrationSessionSettings> {

    @Override
    protected VerIDRegistrationSessionSettings createDefaultSettings() {
        // Used only when the launching intent carries no settings extra.
        return new VerIDRegistrationSessionSettings(VerID.LivenessDetection.REGULAR);
    }

    @Override
    protected VerIDFragment<VerIDRegistrationSessionSettings> createFragment() {
        // This ignores shouldUseCamera2 and always returns a registration fragment with the theme.
        // onCreate then starts its session directly as a VerIDFragment.
        return VerIDRegistrationFragment.newInstance(settings, theme);
    }

    @Override
    protected String getSuccessfulResultText() {
        return getString(R.string.registration_result);
    }

    @Override
    protected String getFailedResultText() {
        return getString(R.string.registration_failed);
    }

    @Override
    public IResultEvaluationService makeResultEvaluationService(VerIDRegistrationSessionSettings sessionSettings) {
        // A new registration evaluator is built from the given settings on each call.
        return new VerIDRegistrationEvaluationService(sessionSettings);
    }
}
