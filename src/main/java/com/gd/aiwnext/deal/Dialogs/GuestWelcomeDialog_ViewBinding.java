/*
 * Binds the guest welcome dialog's single gotIt button. The button records in the app-wide
 * preferences manager that the dialog has been shown, then closes it.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.R;

public final class GuestWelcomeDialog_ViewBinding implements Unbinder {
  public GuestWelcomeDialog target;

  public View gotItView;

  @UiThread
  public GuestWelcomeDialog_ViewBinding(GuestWelcomeDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.gotIt, "method 'gotIt'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The flag goes through the App singleton, so App.instance must be set when the button is
        // clicked.
        App.instance.preferencesManager.put("GUEST_DIALOG_SHOWN", Boolean.TRUE);
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    GuestWelcomeDialog target = this.target;
    // A second unbind throws here because target was already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    gotItView.setOnClickListener(null);
    gotItView = null;
  }
}
