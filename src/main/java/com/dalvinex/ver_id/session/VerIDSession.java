package com.dalvinex.ver_id.session;

import android.app.Activity;
import android.content.Intent;

import com.dalvinex.ver_id.ui.VerIDFragment;

/**
 * Ver-ID session base class
 *
 * @deprecated
 */
@Deprecated
public abstract class VerIDSession {

    /**
     * Request code used when starting the session activity
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Static counter shared by all sessions: the first gets 1, the next 2, and so on. It restarts
     * at 1 in a new process.
     */
    private static long lastId = 0L;
    private long identifier;
    private Activity activity;
    private VerIDFragment verIDFragment;
    private VerIDSessionSettings settings;
    private VerIDSessionDelegate delegate;

    /**
     * VerID session constructor
     *
     * @param activity     Activity to be used to start other activities
     * @param settings VerID session settings
     */
    public VerIDSession(Activity activity, VerIDSessionSettings settings) {
        this.activity = activity;
        this.settings = settings;
        lastId++;
        identifier = lastId;
    }

    /**
     *
     * @return Activity to be used to start other activities
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Start the session
     *
     * The session can be cancelled with {@link #cancel()}.
     */
    public void start() {
        Intent intent = getIntent();
        // The result arrives in the activity's onActivityResult with REQUEST_CODE, which every
        // session shares.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Cancel the session.
     */
    public void cancel() {
        // Finishes whatever this activity started with REQUEST_CODE. All sessions use the same
        // code, so the request is not tied to one session.
        activity.finishActivity(REQUEST_CODE);
    }

    /**
     * The session settings
     *
     * @return session settings
     */
    public VerIDSessionSettings getSettings() {
        return settings;
    }

    public VerIDSessionDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(VerIDSessionDelegate delegate) {
        this.delegate = delegate;
    }

    public long getIdentifier() {
        return identifier;
    }

    protected VerIDFragment createVerIDFragment() {
        // The authentication and registration sessions override this with the same call, passing
        // the settings and null.
        return VerIDFragment.newInstance(getSettings(), null);
    }

    /**
     * Each subclass names its activity and extras here; start() launches the result.
     */
    protected abstract Intent getIntent();
}
