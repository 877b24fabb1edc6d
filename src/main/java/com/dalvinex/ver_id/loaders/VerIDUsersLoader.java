package com.dalvinex.ver_id.loaders;

import android.content.Context;

import com.dalvinex.ver_id.VerID;
import com.dalvinex.ver_id.model.VerIDUser;

/**
 * Loads the array of registered users from VerID.shared; the base class wraps the result or any
 * thrown exception.
 */
public class VerIDUsersLoader extends VerIDLoader<VerIDUser[]> {

    public VerIDUsersLoader(Context context) {
        super(context);
    }

    @Override
    protected VerIDUser[] load() throws Exception {
        return VerID.shared.getRegisteredVerIDUsers();
    }
}
