/*
 * Binds a rate dialog's two buttons to callbacks supplied by the dialog, so what rating or
 * postponing does is decided outside this class. Each view is kept only so that unbind can remove
 * its listener. Unbind works only once because target is nulled first.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

/**
 * Wires rate and later to the dialog's positiveAction and negativeAction callbacks. Both then close the dialog.
 */
public final class RateDialog_ViewBinding implements Unbinder {
  public RateDialog target;

  public View rateView;

  public View laterView;

  @UiThread
  public RateDialog_ViewBinding(RateDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.rateBtn, "method 'rate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The callback runs before dismiss, so an exception from it leaves the dialog open.
        target.getPositiveAction().invoke();
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.later, "method 'later'");
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getNegativeAction().invoke();
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    // A repeated unbind lands here with target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rateView.setOnClickListener(null);
    rateView = null;
    laterView.setOnClickListener(null);
    laterView = null;
  }
}
