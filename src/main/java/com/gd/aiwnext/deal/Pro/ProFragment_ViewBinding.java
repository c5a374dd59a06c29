/*
 * A Butter Knife binder: when constructed it fills ProFragment's plan-card view fields from the
 * source view, and on unbind it drops its link to the fragment.
 */
package com.gd.aiwnext.deal.Pro;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.R;

/**
 * Binder for ProFragment's plan card.
 */
public class ProFragment_ViewBinding implements Unbinder {

	public ProFragment target;

	@UiThread
	public ProFragment_ViewBinding(ProFragment target, View source) {
		this.target = target;

		// findRequiredViewAsType throws when an id is missing or its view has another type, so a
		// layout lacking any of these views fails here.
		target.planImage = Utils.findRequiredViewAsType(source, R.id.planImage, "field 'planImage'", ImageView.class);
		target.planName = Utils.findRequiredViewAsType(source, R.id.planName, "field 'planName'", TextView.class);
		target.periodText = Utils.findRequiredViewAsType(source, R.id.periodText, "field 'periodText'", TextView.class);
		target.introDescription = Utils.findRequiredViewAsType(source, R.id.introDescription, "field 'introDescription'",
				LinearLayout.class);
		target.introText = Utils.findRequiredViewAsType(source, R.id.introText, "field 'introText'", TextView.class);
		target.introValue = Utils.findRequiredViewAsType(source, R.id.introValue, "field 'introValue'", TextView.class);
		target.discount = Utils.findRequiredViewAsType(source, R.id.discount, "field 'discount'", TextView.class);
		target.proPrice = Utils.findRequiredViewAsType(source, R.id.proPrice, "field 'proPrice'", TextView.class);
	}

	@Override
	public void unbind() {
		// A second unbind throws; the fragment's fields keep their views, and only this binder's
		// reference is cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		target = null;
	}
}
