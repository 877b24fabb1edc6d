/*
 * Loads the Boolean returned by VerID.shared.loadSync, using an optional API secret and resources
 * URL, both null in the shortest constructor.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;

import com.dalvinex.ver_id.VerID;

import java.net.URL;

public class VerIDInitLoader extends VerIDLoader<Boolean> implements VerID.LoadCallback {

    private URL resourcesURL;

    public VerIDInitLoader(Context context) {
        this(context, null, null);
    }

    public VerIDInitLoader(Context context, String apiSecret) {
        this(context, apiSecret, null);
    }

    public VerIDInitLoader(Context context, String apiSecret, URL resourcesURL) {
        super(context);
        // The secret goes into the inherited field, which the base class also passes to
        // VerID.shared.load before calling load.
        this.apiSecret = apiSecret;
        this.resourcesURL = resourcesURL;
    }

    @Override
    protected Boolean load() throws Exception {
        return VerID.shared.loadSync(getContext(), apiSecret, resourcesURL);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onError(Exception e) {

    }
}
