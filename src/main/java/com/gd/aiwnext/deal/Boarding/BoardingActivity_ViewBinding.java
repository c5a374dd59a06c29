/*
 * Wires the three buttons of the boarding screen to navigation. The constructor finds each view in
 * the given root, keeps it in a field and attaches a debounced click listener, and unbind detaches
 * those listeners and drops the references. Sign-up and log-in open their screens on top of the
 * current task. The guest button records a flag in the activity's store and restarts at the main
 * screen in a fresh task. The constructor must run before unbind, and unbind may be called only
 * once.
 */
package com.gd.aiwnext.deal.Boarding;

import android.content.Intent;
import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;

public final class BoardingActivity_ViewBinding implements Unbinder {
  public BoardingActivity target;

  public View signUpView;

  public View logInView;

  public View beOurGuestView;

  @UiThread
  public BoardingActivity_ViewBinding(final BoardingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.signUp, "method 'signUp'");
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startActivity(new Intent(target, SignUpActivity.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.logIn, "method 'logIn'");
    logInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startActivity(new Intent(target, LogInActivity.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.beOurGuest, "method 'beOurGuest'");
    beOurGuestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The flag is written before the launch, so it is already in the store when MainActivity
        // starts.
        target.dealStore.put("LOGGED_AS_GUEST", Boolean.TRUE);
        // CLEAR_TASK together with NEW_TASK discards the existing task, so Back from the main
        // screen does not lead back to boarding.
        target.startActivity(new Intent(target, MainActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
      }
    });
  }

  @Override
  public void unbind() {
    BoardingActivity target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching the
    // cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    signUpView.setOnClickListener(null);
    signUpView = null;
    logInView.setOnClickListener(null);
    logInView = null;
    beOurGuestView.setOnClickListener(null);
    beOurGuestView = null;
  }
}
