/*
 * Wraps authentication session settings in a session intent, and the older constructors that take
 * user IDs end up passing only settings to the superclass.
 */
package com.dalvinex.ver_id;

import android.content.Context;

import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;

public class VerIDAuthenticationIntent extends VerIDSessionIntent<VerIDAuthenticationSessionSettings> {

    @Deprecated
    public VerIDAuthenticationIntent(Context context, String[] users, VerIDAuthenticationSessionSettings settings) {
        // The users array is dropped here, so only the settings decide the session.
        this(context, settings);
    }

    @Deprecated
    public VerIDAuthenticationIntent(Context context, String[] users) {
        // Only users[0] is used, with regular liveness detection, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        this(context, users, new VerIDAuthenticationSessionSettings(users[0], VerID.LivenessDetection.REGULAR));
    }

    public VerIDAuthenticationIntent(Context context, VerIDAuthenticationSessionSettings settings) {
        super(context, settings);
    }
}
