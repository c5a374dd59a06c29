/*
 * Connects the sign-up screen's three controls: a link back to log-in, email sign-up and Google
 * sign-up. This mirrors the log-in binding, with the screens swapped. Each view is found in the
 * root and given a debounced listener. The link is also stored into the activity's
 * alreadyHaveAccount field as a TextView. Unbind clears that field, detaches the listeners and
 * nulls the stored views, and it fails on a second call.
 */
package com.gd.aiwnext.deal.Boarding;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

public final class SignUpActivity_ViewBinding implements Unbinder {
  public SignUpActivity target;

  public View alreadyHaveAccountView;

  public View signUpEmailView;

  public View signUpGoogleView;

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.alreadyHaveAccount, "field 'alreadyHaveAccount' and method 'alreadySigned'");
    // castView throws unless the view under alreadyHaveAccount is a TextView.
    target.alreadyHaveAccount = Utils.castView(view, R.id.alreadyHaveAccount, "field 'alreadyHaveAccount'", TextView.class);
    alreadyHaveAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The combined flags open log-in in a new task that replaces this one, so Back does not
        // return to sign-up.
        target.startActivity(new Intent(target, LogInActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
      }
    });
    view = Utils.findRequiredView(source, R.id.signUpEmail, "method 'withEmail'");
    signUpEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startActivity(new Intent(target, EmailSignUpActivity.class));
      }
    });
    // A click reads googleSignInClient from the activity, so that client must be created before
    // the user can tap this button. The Google result arrives back with request code 1111.
    view = Utils.findRequiredView(source, R.id.signUpGoogle, "method 'withGoogle'");
    signUpGoogleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // request code for the Google sign-in result
        target.startActivityForResult(target.googleSignInClient.getSignInIntent(), 1111);
      }
    });
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity field keeps the activity from holding the view after unbinding.
    target.alreadyHaveAccount = null;

    alreadyHaveAccountView.setOnClickListener(null);
    alreadyHaveAccountView = null;
    signUpEmailView.setOnClickListener(null);
    signUpEmailView = null;
    signUpGoogleView.setOnClickListener(null);
    signUpGoogleView = null;
  }
}
