package com.dalvinex.ver_id.session;

import android.app.Activity;
import android.content.Intent;

import com.dalvinex.ver_id.ui.VerIDActivity;
import com.dalvinex.ver_id.ui.VerIDAuthenticationActivity;
import com.dalvinex.ver_id.ui.VerIDFragment;

/**
 * Authentication session.
 *
 * This is the main class you will interact with to authenticate
 * users.
 *
 * Every <b>VerIDAuthenticationSession</b> requires one or more user IDs
 * to authenticate. Starting the session launches the authentication activity
 * with the user IDs and the session settings.
 */
public class VerIDAuthenticationSession extends VerIDSession {

    /**
     * The array is stored as given, without a copy, and the same reference goes into the intent.
     */
    private String[] userIds;

    /**
     * Create an authentication session instance.
     * <p/>
     * Calling this initializer is the first step in authenticating a user.
     *
     * @param userIds an array of user IDs to authenticate
     * @param settings session settings
     * @param activity Activity instance
     */
    public VerIDAuthenticationSession(Activity activity, String[] userIds, VerIDAuthenticationSessionSettings settings) {
        super(activity, settings);
        this.userIds = userIds;
    }

    /**
     * Returns the array of user IDs to authenticate.
     *
     * @return the array of user IDs passed to the session
     */
    public String[] getUserIds() {
        return userIds;
    }

    @Override
    protected VerIDFragment createVerIDFragment() {
        return VerIDFragment.newInstance(getSettings(), null);
    }

    /**
     * This builds the intent that start() launches. The settings go under the key the
     * authentication activity reads.
     */
    @Override
    protected Intent getIntent() {
        Intent intent = new Intent(getActivity(), VerIDAuthenticationActivity.class);
        intent.putExtra("userIds", userIds);
        intent.putExtra(VerIDActivity.EXTRA_SETTINGS, getSettings());
        return intent;
    }
}
