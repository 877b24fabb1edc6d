/*
 * Creates the result evaluation service for settings of type T, a VerIDSessionSettings subclass.
 */
package com.dalvinex.ver_id.services;

import com.dalvinex.ver_id.session.VerIDSessionSettings;

public interface IResultEvaluationServiceFactory<T extends VerIDSessionSettings> {

    IResultEvaluationService makeResultEvaluationService(T sessionSettings);
}
