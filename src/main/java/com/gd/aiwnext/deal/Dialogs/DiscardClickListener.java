/*
 * A debounced click listener made for the discard sheet's discard button; its constructor takes
 * the binding but stores null as the target sheet.
 */
package com.gd.aiwnext.deal.Dialogs;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DiscardClickListener extends DebouncingOnClickListener {
  public final DiscardSheet target;

  public DiscardClickListener(DiscardSheet_ViewBinding binding) {
    this.target = null;
  }

  @Override
  public void doClick(View p0) {
    // No sheet is attached to this listener.
    throw null;
  }
}
