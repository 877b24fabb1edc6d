package com.dalvinex.ver_id.session;

/**
 * Delegate kept by a (deprecated) {@link VerIDSession}; session results reach the caller through
 * onActivityResult.
 */
public interface VerIDSessionDelegate {
}
