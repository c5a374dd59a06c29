/*
 * Looks up the discard sheet's discard and cancel views and gives each its own listener class,
 * passing this binding to both constructors. Each view is kept in a field alongside target.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

public final class DiscardSheet_ViewBinding implements Unbinder {
  public DiscardSheet target;

  public View discardView;

  public View cancelView;

  @UiThread
  public DiscardSheet_ViewBinding(DiscardSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails the binding if the id is missing from the inflated layout.
    view = Utils.findRequiredView(source, R.id.discard, "method 'discard'");
    discardView = view;
    view.setOnClickListener(new DiscardClickListener(this));
    view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
    cancelView = view;
    view.setOnClickListener(new CancelClickListener(this));
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
