/*
 * Picks the evaluation service from the runtime type of the session settings: registration,
 * authentication or liveness detection. Any other settings type gets the base service with its
 * shared collect-and-poll behaviour.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;
import com.dalvinex.ver_id.session.VerIDLivenessDetectionSessionSettings;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionSettings;

public class VerIDResultEvaluationServiceFactory<T extends VerIDSessionSettings> implements IResultEvaluationServiceFactory<T> {

    @Override
    public IResultEvaluationService makeResultEvaluationService(T settings) {
        // Checks run in this order and the first match wins, so a settings object of more than one
        // of these types gets the earliest service.
        if (settings instanceof VerIDRegistrationSessionSettings) {
            return new VerIDRegistrationEvaluationService((VerIDRegistrationSessionSettings) settings);
        } else if (settings instanceof VerIDAuthenticationSessionSettings) {
            return new VerIDAuthenticationEvaluationService((VerIDAuthenticationSessionSettings) settings);
        } else if (settings instanceof VerIDLivenessDetectionSessionSettings) {
            return new VerIDLivenessDetectionEvaluationService((VerIDLivenessDetectionSessionSettings) settings);
        } else {
            // Any other settings type gets plain result collection, with no registration or
            // authentication step.
            return new VerIDResultEvaluationService<>(settings);
        }
    }
}
