package com.dalvinex.ver_id.ui;

import com.dalvinex.ver_id.session.VerIDRegistrationSessionSettings;

/**
 * Session fragment of a registration: collects the faces to register at each bearing of the
 * settings
 */
public class VerIDRegistrationFragment extends VerIDFragment<VerIDRegistrationSessionSettings> {

    public static VerIDRegistrationFragment newInstance(VerIDRegistrationSessionSettings settings, VerIDTheme theme) {
        return withArguments(new VerIDRegistrationFragment(), settings, theme);
    }
}
