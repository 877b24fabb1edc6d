package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.session.VerIDSessionResult;

/**
 * Receives the result of a {@link VerIDFragment2} session
 */
public interface VerIDFragment2Delegate {

    void verIDFragmentDidEndSessionWithResult(VerIDFragment2 verIDFragment, VerIDSessionResult result);
}
