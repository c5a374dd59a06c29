/*
 * Holds the ButterKnife view bindings for ActivityPremium. The constructor looks up each required
 * view in source by id and casts it to the field's type; a missing view fails with the quoted
 * field name. It also hooks the sendFeedback view to a feedback email through a debouncing click
 * listener. unbind clears every bound field and that listener, and can run only once.
 */
package com.gd.aiwnext.deal.Pro;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

public class ActivityPremium_ViewBinding implements Unbinder {

	public ActivityPremium target;

	/**
	 * Kept here because, unlike the other views, it is not stored on the target, and unbind needs
	 * it to detach the click listener.
	 */
	public View sendFeedbackView;

	@UiThread
	public ActivityPremium_ViewBinding(final ActivityPremium target, View source) {

		this.target = target;

		target.illustration = Utils.findRequiredViewAsType(source, R.id.premiumIllustrationTop, "field 'illustration'",
				ImageView.class);
		target.premiumUpgradeLayout = Utils.findRequiredViewAsType(source, R.id.premiumUpgradeLayout,
				"field 'premiumUpgradeLayout'", FrameLayout.class);
		target.premiumPurchasedLayout = Utils.findRequiredViewAsType(source, R.id.premiumPurchasedLayout,
				"field 'premiumPurchasedLayout'", FrameLayout.class);
		target.proPager = Utils.findRequiredViewAsType(source, R.id.proPager, "field 'proPager'", ViewPager.class);
		target.premNotesText = Utils.findRequiredViewAsType(source, R.id.premiumNotesText, "field 'premNotesText'",
				TextView.class);
		target.premAlarmsText = Utils.findRequiredViewAsType(source, R.id.premiumAlarmsText, "field 'premAlarmsText'",
				TextView.class);
		target.premTodosText = Utils.findRequiredViewAsType(source, R.id.premiumTodosText, "field 'premTodosText'",
				TextView.class);
		target.premThemesText = Utils.findRequiredViewAsType(source, R.id.premiumThemesText, "field 'premThemesText'",
				TextView.class);
		target.premSubRemText = Utils.findRequiredViewAsType(source, R.id.premiumSubRemindersText, "field 'premSubRemText'",
				TextView.class);
		target.premVibrText = Utils.findRequiredViewAsType(source, R.id.premiumVibrationText, "field 'premVibrText'",
				TextView.class);
		target.premSnoozeText = Utils.findRequiredViewAsType(source, R.id.premiumSnoozeText, "field 'premSnoozeText'",
				TextView.class);

		sendFeedbackView = Utils.findRequiredView(source, R.id.sendFeedback, "method 'sendFeedback'");
		// The debouncing listener filters out rapid repeat taps, so one burst of clicks opens a
		// single email.
		sendFeedbackView.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {

				// The first argument is the app name followed by " feedback", and the second is
				// the Feedback string resource.
				target.sendFeedbackEmail(target.getResources().getString(R.string.app_name)+" feedback", target.getResources().getString(R.string.Feedback));
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {

		ActivityPremium target = this.target;
		// A null target marks bindings that were already cleared, so a second unbind throws
		// instead of silently passing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.illustration = null;
		target.premiumUpgradeLayout = null;
		target.premiumPurchasedLayout = null;
		target.proPager = null;
		target.premNotesText = null;
		target.premAlarmsText = null;
		target.premTodosText = null;
		target.premThemesText = null;

		target.premSubRemText = null;
		target.premVibrText = null;
		target.premSnoozeText = null;

		// Removing the listener drops its reference to the activity held through the captured
		// target.
		sendFeedbackView.setOnClickListener(null);
		sendFeedbackView = null;
	}
}
