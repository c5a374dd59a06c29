/*
 * Receives pointer events for one root view, logs each action and the event data as JSON at
 * verbose level, then forwards the event with that view to LifecycleManager.handleTouch. Only a
 * click passes true as the final flag.
 */
package app.lifecycle;

import android.util.Log;
import android.view.View;

import app.core2.JsonUtils;
import app.core2.Logger;
import app.input.PointerEvent;
import app.ui.PopupDelegate;

public final class MultitouchDetectionListener implements PopupDelegate.PopupContext {

    public final LifecycleManager manager;
    public final View view;

    public MultitouchDetectionListener(LifecycleManager owner, View view) {
        this.manager = owner;
        this.view = view;
    }

    @Override
    public void onNewPointer(PointerEvent event) {
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", "action=[NewPointer]");
        // A null JSON result is logged as an empty string rather than skipped, so each action
        // always produces two log lines.
        String json = JsonUtils.toJson(event.data());
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", json == null ? "" : json);
        // New pointer, move and pointer removal all pass false; only onClick passes true.
        LifecycleManager.handleTouch(this.manager, event, this.view, false);
    }

    @Override
    public void onClick(PointerEvent event) {
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", "action=[Click]");
        String json = JsonUtils.toJson(event.data());
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", json == null ? "" : json);
        LifecycleManager.handleTouch(this.manager, event, this.view, true);
    }

    @Override
    public void onMove(PointerEvent event) {
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", "action=[Move]");
        String json = JsonUtils.toJson(event.data());
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", json == null ? "" : json);
        LifecycleManager.handleTouch(this.manager, event, this.view, false);
    }

    @Override
    public void onPointerRemoved(PointerEvent event) {
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", "action=[PointerRemoved]");
        String json = JsonUtils.toJson(event.data());
        Logger.log(6, Log.VERBOSE, "MultitouchDetection", json == null ? "" : json);
        LifecycleManager.handleTouch(this.manager, event, this.view, false);
    }
}
