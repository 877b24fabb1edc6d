// Stand-in for Google Maps' MapView (no Play services here): a plain box that says it is a map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = mapText(context);
        new GoogleMap(text);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /** The text view both map stand-ins draw their map in. */
    static TextView mapText(Context context) {
        TextView text = new TextView(context);
        text.setBackgroundColor(0xFFE5EFD9);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.TOP | Gravity.START);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        return text;
    }
}
