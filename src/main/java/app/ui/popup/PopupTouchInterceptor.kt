/*
 * Wraps a PopupWindow's existing touch interceptor, read by reflection, in a
 * TouchInterceptorWrapper. It returns 0 after installing the wrapper, 1 if the interceptor is
 * already wrapped, and 2 if the field can't be read or isn't a listener.
 */
package app.ui.popup

import android.view.View
import android.widget.PopupWindow
import app.ui.PopupDelegate
import app.ui.PopupDelegate.PopupContext
import app.ui.PopupDelegate.PopupState
import app.core2.ReflectUtil

class PopupTouchInterceptor(val popupWindow: PopupWindow) : PopupDelegate() {
    override fun interceptTouch(
        popupContext: PopupContext,
        popupState: PopupState
    ): Int {
        val interceptor: View.OnTouchListener
        try {
            interceptor = ReflectUtil.getField("mTouchInterceptor", popupWindow) as View.OnTouchListener
        } catch (e: Exception) {
            return 2
        }

        // The type check keeps repeated calls from nesting wrappers.
        if (interceptor !is TouchInterceptorWrapper) {
            val wrapper = TouchInterceptorWrapper(interceptor, popupContext)
            popupWindow.setTouchInterceptor(wrapper)
            return 0
        }

        return 1
    }
}
