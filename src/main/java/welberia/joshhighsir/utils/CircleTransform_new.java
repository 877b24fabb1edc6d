package welberia.joshhighsir.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the centre square of an image to a circle (used for FOS photos
 * and the speed-test certificate).
 */
public class CircleTransform_new extends BitmapTransformation {

    public CircleTransform_new(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return CircleTransform.circle_crop(pool, toTransform);
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
