/*
 * Loads a VerIDUser by registering a user ID from a face, a bitmap or an image URI through
 * VerID.shared. Each constructor sets one source plus the append flag, and load picks the first
 * non-null source in the order face, bitmap, URI.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.VerIDUser;

public class VerIDRegistrationLoader extends VerIDLoader<VerIDUser> {

    private String userId;
    private FBFace face;
    private Bitmap bitmap;
    private Uri imageUri;
    /**
     * Passed unchanged to whichever register call is chosen.
     */
    private boolean append = false;

    public VerIDRegistrationLoader(Context context, String userId, Bitmap bitmap, boolean append) {
        super(context);
        this.userId = userId;
        this.bitmap = bitmap;
        this.append = append;
    }

    public VerIDRegistrationLoader(Context context, String userId, Uri imageUri, boolean append) {
        super(context);
        this.userId = userId;
        this.imageUri = imageUri;
        this.append = append;
    }

    public VerIDRegistrationLoader(Context context, String userId, FBFace face, boolean append) {
        super(context);
        this.userId = userId;
        this.face = face;
        this.append = append;
    }

    @Override
    protected VerIDUser load() throws Exception {
        // A null user ID is rejected here rather than generated.
        if (userId == null) {
            throw new Exception("User ID not specified");
        }
        if (face != null) {
            return VerID.shared.registerUserWithFace(userId, face, append);
        } else if (bitmap != null) {
            return VerID.shared.registerUserInImage(userId, bitmap, append);
        } else if (imageUri != null) {
            return VerID.shared.registerUserInImage(userId, imageUri, append);
        } else {
            throw new Exception("Image or face not specified");
        }
    }
}
