/*
 * Builds an Intent that opens the activity matching the settings and carries the settings and,
 * when given, a theme as extras.
 */
package com.dalvinex.ver_id;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvinex.ver_id.session.VerIDAuthenticationSessionSettings;
import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;
import com.dalvinex.ver_id.session.VerIDSessionSettings;
import com.dalvinex.ver_id.ui.VerIDAuthenticationActivity;
import com.dalvinex.ver_id.ui.VerIDLivenessDetectionActivity;
import com.dalvinex.ver_id.ui.VerIDRegistrationActivity;
import com.dalvinex.ver_id.ui.VerIDTheme;

/**
 * Facilitates the creation of a VerID session intent.
 * <p>The activity is chosen by the type of the settings: authentication, registration,
 * or liveness detection for any other settings.</p>
 */
public class VerIDSessionIntent<T extends VerIDSessionSettings> extends Intent {

    public VerIDSessionIntent(@NonNull Context packageContext, @NonNull T settings) {

        // Passing a null theme means no theme extra is added.
        this(packageContext,
                settings,
                null);
    }

    public VerIDSessionIntent(@NonNull Context packageContext, @NonNull T settings, @Nullable VerIDTheme theme) {

        // Authentication settings are tested before registration settings, so a settings object
        // that is an instance of both opens the authentication activity.
        super(packageContext, settings instanceof VerIDAuthenticationSessionSettings ? VerIDAuthenticationActivity.class : (settings instanceof VerIDRegistrationSessionSettings ? VerIDRegistrationActivity.class : VerIDLivenessDetectionActivity.class));
        putExtra("com.dalvinex.ver_id.EXTRA_SETTINGS", settings);
        // With no theme, the extra is left out entirely instead of being stored as null.
        if (theme != null) {
            putExtra("com.dalvinex.ver_id.EXTRA_THEME", theme);
        }
    }
}
