package com.dalvinex.ver_id.session;

import android.app.Activity;
import android.content.Intent;

import com.dalvinex.ver_id.ui.VerIDActivity;
import com.dalvinex.ver_id.ui.VerIDFragment;
import com.dalvinex.ver_id.ui.VerIDRegistrationActivity;

import java.util.UUID;

/**
 * Registration session.
 *
 * This is the main class you will interact with to register
 * users.
 *
 * <p>Every <b>VerIDRegistrationSession</b> has a user ID to associate the
 * registration with. If none is provided, a random one is generated.</p>
 */
public class VerIDRegistrationSession extends VerIDSession {

    /**
     * Never null after construction, because a null argument is replaced by a random UUID string.
     */
    private String userId;

    /**
     * Create a registration session instance.
     * <p/>
     * Calling this initialiser is the first step in registering a user.
     * <p/>
     * <p>Once you have an instance of <b>VerIDRegistrationSession</b>, you
     * can set its delegate and call {@link #start()} to present the Ver-ID
     * user interface.</p>
     *
     * @param userId the ID of the user to be registered. If null is passed, a random user ID
     *               is generated.
     * @param settings session settings
     * @param activity active activity
     */
    public VerIDRegistrationSession(Activity activity, String userId, VerIDRegistrationSessionSettings settings) {
        super(activity, settings);
        this.userId = userId == null ? UUID.randomUUID().toString() : userId;
    }

    /**
     * Get the user ID of the registered user
     * @return the user ID passed to the session or the generated one
     */
    public String getUserId() {
        return userId;
    }

    @Override
    protected VerIDFragment createVerIDFragment() {
        return VerIDFragment.newInstance(getSettings(), null);
    }

    @Override
    protected Intent getIntent() {
        Intent intent = new Intent(getActivity(), VerIDRegistrationActivity.class);
        // The activity reads the settings, which carry the resolved ID, including a generated one.
        ((VerIDRegistrationSessionSettings) getSettings()).userId = this.userId;
        intent.putExtra("userId", this.userId);
        intent.putExtra(VerIDActivity.EXTRA_SETTINGS, this.getSettings());
        return intent;
    }
}
