package com.dalvinex.ver_id;

import android.content.Context;

import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;

/**
 * Session intent for registering a user.
 */
public class VerIDRegistrationIntent extends VerIDSessionIntent<VerIDRegistrationSessionSettings> {

    /**
     * @param userId The user ID is ignored
     * @deprecated Use {@link #VerIDRegistrationIntent(Context, VerIDRegistrationSessionSettings)}
     */
    @Deprecated
    public VerIDRegistrationIntent(Context context, String userId, VerIDRegistrationSessionSettings settings) {
        this(context, settings);
    }

    /**
     * Defaults to REGULAR liveness detection; userId is dropped by the constructor this delegates
     * to.
     */
    @Deprecated
    public VerIDRegistrationIntent(Context context, String userId) {
        this(context, userId, new VerIDRegistrationSessionSettings(VerID.LivenessDetection.REGULAR));
    }

    /**
     * VerIDRegistrationIntent constructor
     * @param context Android context
     * @param settings Session settings
     */
    public VerIDRegistrationIntent(Context context, VerIDRegistrationSessionSettings settings) {
        // This is the only constructor that passes settings to the superclass.
        super(context, settings);
    }
}
