/*
 * Makes a new image writer per call, all using one stored context.
 */
package com.dalvinex.ver_id.services;

import android.content.Context;

public class VerIDImageWriterServiceFactory implements IImageWriterServiceFactory {

    private final Context context;

    public VerIDImageWriterServiceFactory(Context context) {
        // Stores the application context, so a passed Activity is not held by this factory.
        this.context = context.getApplicationContext();
    }

    @Override
    public IImageWriterService makeImageWriterService() {
        return new VerIDImageWriterService(context);
    }
}
