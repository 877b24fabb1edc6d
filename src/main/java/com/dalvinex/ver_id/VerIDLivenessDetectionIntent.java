package com.dalvinex.ver_id;

import android.content.Context;

import com.dalvinex.ver_id.session.VerIDLivenessDetectionSessionSettings;

/**
 * Session intent for liveness detection; the settings type is fixed by the generic parameter.
 */
public class VerIDLivenessDetectionIntent extends VerIDSessionIntent<VerIDLivenessDetectionSessionSettings> {

    /**
     * VerIDLivenessDetectionIntent constructor
     * @param context Android context
     * @param settings Session settings
     */
    public VerIDLivenessDetectionIntent(Context context, VerIDLivenessDetectionSessionSettings settings) {
        super(context, settings);
    }

    /**
     * VerIDLivenessDetectionIntent constructor with default session settings
     * @param context Android context
     */
    public VerIDLivenessDetectionIntent(Context context) {
        // Each call creates a new default settings object.
        this(context, new VerIDLivenessDetectionSessionSettings());
    }
}
