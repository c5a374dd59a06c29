package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

/**
 * Wires goNext to the dialog's action callback, then closes the dialog.
 */
public final class ThanksDialog_ViewBinding implements Unbinder {
  public ThanksDialog target;

  public View goNextView;

  @UiThread
  public ThanksDialog_ViewBinding(ThanksDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.goNext, "method 'continueClicked'");
    goNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // action runs first, so if it throws the dialog stays open.
        target.action.invoke();
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    goNextView.setOnClickListener(null);
    goNextView = null;
  }
}
