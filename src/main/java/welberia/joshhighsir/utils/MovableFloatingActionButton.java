/*
 * Drags the button: ACTION_DOWN records where the finger landed and its offset from the button,
 * ACTION_MOVE puts the button at finger plus offset, clamped to the parent, and ACTION_UP fires a
 * click only when the finger ends close to where it went down.
 */
package welberia.joshhighsir.utils;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A FloatingActionButton the user can drag around inside its parent. A touch that moves less than
 * CLICK_DRAG_TOLERANCE pixels is a click and fires the click listener.
 */
public class MovableFloatingActionButton extends FloatingActionButton {
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Only differences matter here: a button at x 100 touched at raw 150 gives dX -50,
                // so a finger at raw 200 puts the button at 150 and the button moves with the
                // finger.
                dX = getX() - downRawX;
                dY = getY() - downRawY;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                // With no parent there is no clamp; with one, x stays between 0 and parent width
                // minus button width, for example 0 to 912 for a 168-wide button in a 1080-wide
                // parent.
                if (parent != null) {
                    // keep the whole button inside the parent
                    newX = Math.max(0, Math.min(parent.getWidth() - getWidth(), newX));
                    newY = Math.max(0, Math.min(parent.getHeight() - getHeight(), newY));
                }
                setX(newX);
                setY(newY);
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // Only the start and end points count, so a drag that comes back within 10 pixels
                // of its start is taken as a click.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                return true;
            // A cancel clears the pressed state and never clicks.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
