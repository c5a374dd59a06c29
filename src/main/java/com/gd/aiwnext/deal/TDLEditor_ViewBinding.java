/*
 * Binds TDLEditor's options and back buttons: options opens a DropdownMenu anchored on optionsTodo
 * with a callback that calls saveWithDelete, and back calls onBackPressed. unbind clears the field
 * and both listeners, once.
 */
package com.gd.aiwnext.deal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.ui.helpers.animation.DropdownMenu;

import kotlin.Unit;

public class TDLEditor_ViewBinding implements Unbinder {
  public TDLEditor editor;

  public View optionsButton;

  public View backButton;

  @UiThread
  public TDLEditor_ViewBinding(TDLEditor editor, View source) {
    this.editor = editor;

    View view = Utils.findRequiredView(source, R.id.optionsTodo, "field 'optionsTodo' and method 'optionsClicked'");
    editor.optionsTodo = Utils.castView(view, R.id.optionsTodo, "field 'optionsTodo'", AppCompatImageView.class);
    optionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The lambda returns Unit.INSTANCE to satisfy the Kotlin function type that
        // showDropdownMenu accepts.
        DropdownMenu.INSTANCE.showDropdownMenu(editor.optionsTodo, editor, () -> { editor.saveWithDelete(); return Unit.INSTANCE; });
      }
    });
    view = Utils.findRequiredView(source, R.id.todolistBack, "method 'goBack'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        editor.onBackPressed();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TDLEditor target = this.editor;
    // Throws on a second call, since editor is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.editor = null;

    target.optionsTodo = null;

    optionsButton.setOnClickListener(null);
    optionsButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
