/*
 * Installs a dynamic proxy as the Window's callback. The proxy's TouchForwarder passes each
 * dispatchTouchEvent argument to deliver, then forwards every call, touch or not, to the callback
 * it replaced. interceptTouch returns the PopupDelegate codes: 2 with no callback, 1 when the
 * current callback is already such a proxy, 0 after installing one.
 */
package app.ui.window;

import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import app.ui.PopupDelegate;

/**
 * Hooks a Window's touch events by wrapping its Window.Callback.
 */
public final class WindowDelegate extends PopupDelegate {

    public final Window window;

    public WindowDelegate(Window window) {
        this.window = window;
    }

    @Override
    public int interceptTouch(PopupContext popupContext, PopupState popupState) {
        Window.Callback callback = window.getCallback();
        if (callback == null) {
            return 2;
        }
        // Stops a second forwarder from stacking on the first, which would report each touch
        // twice.
        if (Proxy.isProxyClass(callback.getClass()) && Proxy.getInvocationHandler(callback) instanceof TouchForwarder) {
            return 1;
        }
        // The proxy implements only Window.Callback, the interface the window expects.
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, new TouchForwarder(callback, popupContext, popupState)));
        return 0;
    }

    static final class TouchForwarder implements InvocationHandler {
        final Window.Callback wrapped;
        final PopupContext context;
        final PopupState state;

        TouchForwarder(Window.Callback wrapped, PopupContext context, PopupState state) {
            this.wrapped = wrapped;
            this.context = context;
            this.state = state;
        }

        @Override
        public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
            // Matched by name and argument shape, since the proxy receives every Callback method.
            if ("dispatchTouchEvent".equals(method.getName()) && args != null && args.length == 1 && args[0] instanceof MotionEvent) {
                try {
                    deliver((MotionEvent) args[0], context, state);
                } catch (Exception ignored) {
                    // recording must not break the app's touch handling
                }
            }
            try {
                return method.invoke(wrapped, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper, so the caller gets the exception the replaced
                // callback threw.
                throw e.getCause();
            }
        }
    }
}
