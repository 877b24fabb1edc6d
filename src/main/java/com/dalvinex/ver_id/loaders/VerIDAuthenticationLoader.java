/*
 * Loads a Float by authenticating a user against faces, a bitmap or an image URI through
 * VerID.shared. Each constructor sets one source, and load picks the first usable one in the order
 * faces, bitmap, URI.
 */
package com.dalvinex.ver_id.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalvinex.detreclib.detection.FBFace;
import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.VerIDUser;

public class VerIDAuthenticationLoader extends VerIDLoader<Float> {

    private VerIDUser user;
    private FBFace faces[];
    private Bitmap bitmap;
    private Uri imageUri;

    public VerIDAuthenticationLoader(Context context, VerIDUser user, FBFace faces[]) {
        super(context);
        this.user = user;
        this.faces = faces;
    }

    public VerIDAuthenticationLoader(Context context, VerIDUser user, Bitmap bitmap) {
        super(context);
        this.user = user;
        this.bitmap = bitmap;
    }

    public VerIDAuthenticationLoader(Context context, VerIDUser user, Uri imageUri) {
        super(context);
        this.user = user;
        this.imageUri = imageUri;
    }

    @Override
    protected Float load() throws Exception {
        // A missing user fails before any source is checked.
        if (user == null) {
            throw new Exception("User not specified");
        }
        // An empty face array is treated like no faces; since the face constructor sets nothing
        // else, load then reaches the final exception.
        if (faces != null && faces.length > 0) {
            return VerID.shared.compareUserToFaces(user, faces);
        } else if (bitmap != null) {
            return VerID.shared.authenticateUserInImage(user, bitmap);
        } else if (imageUri != null) {
            return VerID.shared.authenticateUserInImage(user, imageUri);
        } else {
            throw new Exception("Face(s) or image not specified");
        }
    }
}
