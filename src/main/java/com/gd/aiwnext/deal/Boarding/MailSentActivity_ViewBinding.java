/*
 * Handles the two buttons on the mail-sent screen. Resend builds a ResendMailAction around the
 * activity and invokes it. No-letter opens a feedback email whose subject depends on which kind of
 * mail the screen was started for. Unbind removes both listeners and may be called only once.
 */
package com.gd.aiwnext.deal.Boarding;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

import app.boarding.actions.ResendMailAction;

public final class MailSentActivity_ViewBinding implements Unbinder {
  public MailSentActivity target;

  public View resendView;

  public View noLetterView;

  @UiThread
  public MailSentActivity_ViewBinding(final MailSentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.resend, "method 'resend'");
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // A new action is built on every click, wrapping the current activity.
        ResendMailAction action = new ResendMailAction(target);
        // failures while resending are ignored
        try {
          action.invoke();
        } catch (Exception ignored) {}
      }
    });
    view = Utils.findRequiredView(source, R.id.noLetter, "method 'noLetter'");
    noLetterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // KEY_TYPE defaults to 1 when the extra is absent. For example, a missing extra or 1 gives
        // the confirmation-link subject, while 2 gives the letter subject. The second argument
        // comes from the ContactSupport string resource.
        target.sendFeedbackEmail(target.getIntent().getIntExtra("KEY_TYPE", 1) == 1
                ? "Didn't receive the confirmation link"
                : "Didn't receive the letter",
            target.getResources().getString(R.string.ContactSupport));
      }
    });
  }

  @Override
  public void unbind() {
    MailSentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    resendView.setOnClickListener(null);
    resendView = null;
    noLetterView.setOnClickListener(null);
    noLetterView = null;
  }
}
