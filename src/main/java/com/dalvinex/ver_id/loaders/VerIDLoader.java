/*
 * Base for the loaders here. loadInBackground first calls VerID.shared.load with apiSecret, then
 * the subclass's load, and wraps either its result or any exception it throws in a
 * VerIDLoaderResponse, so failures reach the caller as a response.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dalvinex.ver_id.VerID;

public abstract class VerIDLoader<T> extends AsyncTaskLoader<VerIDLoaderResponse<T>> {

    /**
     * Must be set before the load starts, because loadInBackground reads it first.
     */
    public String apiSecret;

    public VerIDLoader(Context context) {
        super(context);
    }

    protected abstract T load() throws Exception;

    @Override
    public final VerIDLoaderResponse<T> loadInBackground() {
        VerID.shared.load(getContext(), apiSecret);
        VerIDLoaderResponse<T> response;
        try {
            response = new VerIDLoaderResponse<T>(load());
        } catch (Exception e) {
            response = new VerIDLoaderResponse<>(e);
        }
        return response;
    }
}
