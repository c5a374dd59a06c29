/*
 * Connects MainActivity's swipe refresh layout and undo placeholder to its fields, with no
 * listeners. unbind sets both fields back to null and throws if the bindings were already cleared.
 */
package com.gd.aiwnext.deal;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.Support.Views.DelayedSwipeRefresher;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", DelayedSwipeRefresher.class);
    target.undoPlaceholder = Utils.findRequiredViewAsType(source, R.id.undoPlaceholder, "field 'undoPlaceholder'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.undoPlaceholder = null;
  }
}
