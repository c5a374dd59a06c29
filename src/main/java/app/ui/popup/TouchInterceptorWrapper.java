/*
 * Sits in front of a popup's touch listener: each event first goes to PopupDelegate.deliver with
 * this wrapper's own PopupState, then to the wrapped listener, whose answer decides whether the
 * touch is consumed.
 */
package app.ui.popup;

import android.view.MotionEvent;
import android.view.View;

import app.ui.PopupDelegate;

/**
 * A PopupWindow touch interceptor that reports the touches, then hands them to the popup's own
 * interceptor.
 */
public final class TouchInterceptorWrapper implements View.OnTouchListener {

    public final View.OnTouchListener wrapped;
    public final PopupDelegate.PopupContext context;
    /**
     * One state per wrapper, so tap detection follows only this popup's gestures.
     */
    private final PopupDelegate.PopupState state = new PopupDelegate.PopupState();

    public TouchInterceptorWrapper(View.OnTouchListener wrapped, PopupDelegate.PopupContext context) {
        this.wrapped = wrapped;
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            PopupDelegate.deliver(event, context, state);
        } catch (Exception ignored) {
            // recording must not break the popup's touch handling
        }
        // With no wrapped listener, touches are still reported but never consumed.
        return wrapped != null && wrapped.onTouch(v, event);
    }
}
