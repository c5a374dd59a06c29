/*
 * Binds the start screen's single button, which opens the boarding screen with a debounced click
 * listener. Unbind detaches the listener and may run only once.
 */
package com.gd.aiwnext.deal.Boarding;

import android.content.Intent;
import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

public final class StartActivity_ViewBinding implements Unbinder {
  public StartActivity target;

  public View startBoardingView;

  @UiThread
  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.startBoarding, "method 'startBoarding'");
    startBoardingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startActivity(new Intent(target, BoardingActivity.class));
      }
    });
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    // A null target means the bindings were already cleared, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    startBoardingView.setOnClickListener(null);
    startBoardingView = null;
  }
}
