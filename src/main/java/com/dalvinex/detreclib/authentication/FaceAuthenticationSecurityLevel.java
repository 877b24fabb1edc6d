package com.dalvinex.detreclib.authentication;

/**
 * Security level of face authentication. The ordinal is the engine's level, an index into the
 * configured authentication thresholds.
 */
public enum FaceAuthenticationSecurityLevel {
    LOW, NORMAL, HIGH
}
