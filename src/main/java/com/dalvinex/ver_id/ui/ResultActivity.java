/*
 * Builds a result screen from its launching intent only: title and text go into two text views.
 * The image view then shows either a bitmap decoded from the intent's data URI, scaled to fill the
 * view around an optional centre point, or else a drawable resource. The bitmap's matrix is
 * computed after layout, because it needs the view's size. Tips opens TipsActivity on top of this
 * screen.
 */
package com.dalvinex.ver_id.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvinex.ver_id.R;

import java.io.InputStream;

/**
 * Result screen of a session: the face image centred on the face (the intent's data and
 * "EXTRA_IMAGE_CENTRE") or a picture ("EXTRA_IMAGE_SRC"), the title and text of the intent and,
 * when "EXTRA_SHOW_TIPS" is set, a way to the tips. Done returns RESULT_OK.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verid_result_activity);
        Intent intent = getIntent();
        final ImageView imageView = (ImageView) findViewById(R.id.verid_result_image);
        ((TextView) findViewById(R.id.verid_result_title)).setText(intent.getStringExtra(Intent.EXTRA_TITLE));
        ((TextView) findViewById(R.id.verid_result_text)).setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        // Null when the intent has no data or the URI cannot be opened or decoded, which sends the
        // screen to the resource fallback.
        final Bitmap image = readImage(intent.getData());
        // May be null; centreMatrix then centres on the middle of the image.
        final PointF centre = intent.getParcelableExtra("EXTRA_IMAGE_CENTRE");
        if (image != null) {
            imageView.setImageBitmap(image);
            // Posted so it runs after layout, when the view's width and height are known rather
            // than zero.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageMatrix(centreMatrix(image, centre, imageView.getWidth(), imageView.getHeight()));
                }
            });
        } else if (intent.hasExtra("EXTRA_IMAGE_SRC")) {
            // The resource is shown whole inside the view instead of through a fill-and-crop
            // matrix.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(intent.getIntExtra("EXTRA_IMAGE_SRC", 0));
        }
        View tips = findViewById(R.id.verid_tips);
        // The tips entry is hidden unless the intent asks for it.
        tips.setVisibility(intent.getBooleanExtra("EXTRA_SHOW_TIPS", false) ? View.VISIBLE : View.GONE);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ResultActivity.this, TipsActivity.class));
            }
        });
        findViewById(R.id.verid_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Any failure while opening, reading or closing the stream yields null instead of an
     * exception.
     */
    private Bitmap readImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                // Closed in finally so the stream is released even if decoding throws.
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the view with the image, the centre point (the image centre if null) in the middle
     */
    private static Matrix centreMatrix(Bitmap image, PointF centre, int viewWidth, int viewHeight) {
        // The larger ratio makes the image cover the whole view. Example: a 1000x500 image in a
        // 400x400 view gives scale max(0.4, 0.8) = 0.8, i.e. 800x400. With no centre, x = 500
        // gives dx = min(0, max(-400, 200 - 400)) = -200. With centre x = 900, 200 - 720 = -520 is
        // clamped to -400, so the right edge stays on the view edge.
        float scale = Math.max((float) viewWidth / image.getWidth(), (float) viewHeight / image.getHeight());
        float x = centre != null ? centre.x : image.getWidth() / 2f;
        float y = centre != null ? centre.y : image.getHeight() / 2f;
        // The offset stays between the view minus the scaled image and zero, so no gap ever shows
        // beside the image.
        float dx = Math.min(0, Math.max(viewWidth - image.getWidth() * scale, viewWidth / 2f - x * scale));
        float dy = Math.min(0, Math.max(viewHeight - image.getHeight() * scale, viewHeight / 2f - y * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }
}
