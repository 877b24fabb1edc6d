/*
 * Loads the profile picture URI for the stored user ID from VerID.shared; the base class wraps the
 * result or any unchecked exception in the response.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;
import android.net.Uri;

import com.dalvinex.ver_id.VerID;

public class VerIDUserPictureUriLoader extends VerIDLoader<Uri> {

    private String userId;

    public VerIDUserPictureUriLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected Uri load() {
        return VerID.shared.getUserProfilePictureUri(userId);
    }
}
