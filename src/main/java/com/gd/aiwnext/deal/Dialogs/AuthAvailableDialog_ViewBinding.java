/*
 * Binds an auth-availability dialog's two buttons. Later only closes the dialog. goToSettings
 * opens SettingsMain from the dialog's activity and then closes it. The constructor keeps each
 * clicked view so that unbind can detach its listener. Unbind may run only once, since it clears
 * target first and throws on a second call.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.SettingsMain;

public final class AuthAvailableDialog_ViewBinding implements Unbinder {
  public AuthAvailableDialog target;

  public View laterView;

  public View goToSettingsView;

  @UiThread
  public AuthAvailableDialog_ViewBinding(AuthAvailableDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'later'");
    target.later = Utils.castView(view, R.id.later, "field 'later'", TextView.class);
    laterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.goToSettings, "method 'openSettings'");
    goToSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The Intent is built from getActivity(), so the dialog must still be attached when this
        // button is clicked. Dismissing comes after the launch, so the activity start is issued
        // first.
        target.startActivity(new Intent(target.getActivity(), SettingsMain.class));
        target.dismiss();
      }
    });
  }

  @Override
  public void unbind() {
    AuthAvailableDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.later = null;

    laterView.setOnClickListener(null);
    laterView = null;
    goToSettingsView.setOnClickListener(null);
    goToSettingsView = null;
  }
}
