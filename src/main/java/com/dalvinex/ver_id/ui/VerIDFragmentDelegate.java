package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.session.VerIDSessionResult;

/**
 * Receives the result of a {@link VerIDFragment} session
 */
public interface VerIDFragmentDelegate {

    void verIDFragmentDidEndSessionWithResult(VerIDFragment verIDFragment, VerIDSessionResult result);
}
