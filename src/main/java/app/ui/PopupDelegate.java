/*
 * Turns raw MotionEvents into PopupContext callbacks: a subclass hooks a window in interceptTouch
 * and hands each event, with one PopupState per hooked window, to deliver. deliver records where
 * the first pointer went down on ACTION_DOWN and checks that when it lifts, to tell a tap from a
 * drag. Each callback gets a PointerEvent named down, move, click or up.
 */
package app.ui;

import android.view.MotionEvent;

import app.input.PointerEvent;

/**
 * Hooks the touch events of one window (or popup) and turns them into pointer steps for a
 * PopupContext. register returns 0 when hooked, 1 when already hooked, 2 when hooking failed.
 */
public abstract class PopupDelegate {

    public interface PopupContext {
        void onNewPointer(PointerEvent event);

        void onClick(PointerEvent event);

        void onMove(PointerEvent event);

        void onPointerRemoved(PointerEvent event);
    }

    /**
     * Gesture state of one hooked window: where and when the first pointer went down.
     */
    public static class PopupState {
        float downX;
        float downY;
        long downTime;
        boolean moved;
    }

    /**
     * Final, so every caller goes through the subclass's hook and gets the same return codes.
     */
    public final int register(PopupContext popupContext, PopupState popupState) {
        return interceptTouch(popupContext, popupState);
    }

    public abstract int interceptTouch(PopupContext popupContext, PopupState popupState);

    private static final long CLICK_TIMEOUT = 300L;
    private static final float CLICK_SLOP = 24f;

    /**
     * Reports one MotionEvent: pointers going down, moving and going up; a short tap that did not
     * move also counts as a click.
     */
    public static void deliver(MotionEvent event, PopupContext context, PopupState state) {
        int index = event.getActionIndex();
        // Wall-clock time for each PointerEvent, while the click test uses the event's own
        // uptime-based times.
        long time = System.currentTimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state.downX = event.getX();
                state.downY = event.getY();
                state.downTime = event.getEventTime();
                state.moved = false;
                context.onNewPointer(pointer("down", event, index, time));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                context.onNewPointer(pointer("down", event, index, time));
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at x 100 and a move to x 130 is 30 past the 24 slop, so the
                // later ACTION_UP gives no click; x 120 would still allow one.
                if (Math.abs(event.getX() - state.downX) > CLICK_SLOP || Math.abs(event.getY() - state.downY) > CLICK_SLOP) {
                    state.moved = true;
                }
                // Index 0 is used, so moves report only the first pointer's id and position.
                context.onMove(pointer("move", event, 0, time));
                break;
            case MotionEvent.ACTION_UP:
                // A lift within 300 ms of the down, without leaving the slop, reports onClick
                // before onPointerRemoved.
                if (!state.moved && event.getEventTime() - state.downTime <= CLICK_TIMEOUT) {
                    context.onClick(pointer("click", event, index, time));
                }
                context.onPointerRemoved(pointer("up", event, index, time));
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                context.onPointerRemoved(pointer("up", event, index, time));
                break;
            default:
                break;
        }
    }

    private static PointerEvent pointer(String action, MotionEvent event, int index, long time) {
        return new PointerEvent(action, event.getPointerId(index), event.getX(index), event.getY(index), time);
    }
}
