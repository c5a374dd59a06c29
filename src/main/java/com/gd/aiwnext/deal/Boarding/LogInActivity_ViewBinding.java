/*
 * Connects the log-in screen's three controls: a link to account creation, email log-in and Google
 * log-in. Each view is found in the root and given a debounced click listener. The create-account
 * view is also stored into the activity's createAccount field as a TextView. Unbind clears that
 * field, removes every listener and nulls the view references, and it can run only once per
 * binding.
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

public final class LogInActivity_ViewBinding implements Unbinder {
  public LogInActivity target;

  public View createAccountView;

  public View logInEmailView;

  public View logInGoogleView;

  @UiThread
  public LogInActivity_ViewBinding(final LogInActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.createAccount, "field 'createAccount' and method 'createAccount'");
    // castView throws if the view under createAccount is not a TextView, so the layout must
    // declare it as one.
    target.createAccount = Utils.castView(view, R.id.createAccount, "field 'createAccount'", TextView.class);
    createAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // These flags start sign-up in a task that replaces the current one, so the log-in screen
        // is not left beneath it.
        target.startActivity(new Intent(target, SignUpActivity.class)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
      }
    });
    view = Utils.findRequiredView(source, R.id.logInEmail, "method 'withEmail'");
    logInEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startActivity(new Intent(target, EmailLogInActivity.class));
      }
    });
    // googleSignInClient must already be set on the activity before this button is clicked, or the
    // click dereferences null; the result returns to the activity with the code 1111.
    view = Utils.findRequiredView(source, R.id.logInGoogle, "method 'withGoogle'");
    logInGoogleView = view;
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
    LogInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity field is cleared along with the listeners so the activity keeps no reference to
    // the unbound view.
    target.createAccount = null;

    createAccountView.setOnClickListener(null);
    createAccountView = null;
    logInEmailView.setOnClickListener(null);
    logInEmailView = null;
    logInGoogleView.setOnClickListener(null);
    logInGoogleView = null;
  }
}
