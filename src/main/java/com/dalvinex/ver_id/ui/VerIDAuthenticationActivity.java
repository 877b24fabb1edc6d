/*
 * Runs an authentication session. It supplies default settings for intents without settings,
 * authentication result texts and an authentication evaluation service.
 */
package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.R;
import com.dalvinex.ver_id.services.IResultEvaluationService;
import com.dalvinex.ver_id.services.VerIDAuthenticationEvaluationService;
import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;

/**
 * Authenticate a registered user
 */

public class VerIDAuthenticationActivity extends VerIDActivity<VerIDAuthenticationSessionSettings> {

    @Override
    protected VerIDAuthenticationSessionSettings createDefaultSettings() {
        // Used by onCreate only when the launching intent carries no settings extra.
        return new VerIDAuthenticationSessionSettings("default");
    }

    @Override
    protected String getSuccessfulResultText() {
        return getString(R.string.auth_result);
    }

    @Override
    protected String getFailedResultText() {
        return getString(R.string.auth_failed);
    }

    @Override
    public IResultEvaluationService makeResultEvaluationService(VerIDAuthenticationSessionSettings sessionSettings) {
        // A new evaluator is built from the session settings on each call.
        return new VerIDAuthenticationEvaluationService(sessionSettings);
    }
}
