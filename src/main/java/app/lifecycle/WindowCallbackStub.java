/*
 * Empty PopupState subclass; a fresh instance goes into each delegate registration.
 */
package app.lifecycle;

import app.ui.PopupDelegate;

public final class WindowCallbackStub extends PopupDelegate.PopupState {

    public WindowCallbackStub() {
    }
}
