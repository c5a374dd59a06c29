/*
 * Connects NotesEditor's views to its fields and handles three clicks. The options icon opens a
 * dropdown whose callback deletes the note, and the back control calls onBackPressed. The color
 * control builds a popup of six swatches above the color icon, marks the note's current color, and
 * gives every swatch the whole array so that selectColor can update them together; showColorPopup
 * then runs after a short delay. unbind nulls the fields and listeners, and throws on a second
 * call.
 */
package com.gd.aiwnext.deal;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.alarm.NotificationUtils;
import app.ui.helpers.animation.DropdownMenu;

public class NotesEditor_ViewBinding implements Unbinder {
  public NotesEditor target;

  public View optionsView;

  public View colorView;

  public View backView;

  @UiThread
  public NotesEditor_ViewBinding(final NotesEditor target, View source) {
    this.target = target;

    View view;
    target.colorSettings = Utils.findRequiredViewAsType(source, R.id.colorSettings, "field 'colorSettings'", ImageView.class);
    target.colorPreview = Utils.findRequiredView(source, R.id.colorPreview, "field 'colorPreview'");
    // Field names differ from the view ids here, for example mainContainer and
    // contentSettingsContainer.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.contentSettingsContainer, "field 'mainContainer'", FrameLayout.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottomSettingsContainer, "field 'bottomContainer'", FrameLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.textsView = Utils.findRequiredViewAsType(source, R.id.textsView, "field 'textsView'", LinearLayout.class);
    target.settingsView = Utils.findRequiredViewAsType(source, R.id.settingsView, "field 'settingsView'", LinearLayout.class);
    target.linksView = Utils.findRequiredViewAsType(source, R.id.linksRecyclerView, "field 'linksView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.optionsNote, "field 'optionsNote' and method 'optionsClicked'");
    target.optionsNote = Utils.castView(view, R.id.optionsNote, "field 'optionsNote'", AppCompatImageView.class);
    optionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The note's options icon anchors the dropdown, and deleteNote is its callback.
        DropdownMenu.INSTANCE.showDropdownMenu(target.optionsNote, target, () -> target.deleteNote());
      }
    });
    view = Utils.findRequiredView(source, R.id.colorLayout, "method 'pickColor'");
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Each tap inflates a new dropdown and builds a new PopupWindow, replacing
        // target.colorPopup.
        View dropdown = target.getLayoutInflater().inflate(R.layout.color_dropdown, null);
        // Swatch order is None, Yellow, Red, Green, Blue, Purple. color 0 to 4 maps to the
        // same index, and any other value maps to 5.
        ImageView[] colors = {dropdown.findViewById(R.id.colorNone),
            dropdown.findViewById(R.id.colorYellow), dropdown.findViewById(R.id.colorRed),
            dropdown.findViewById(R.id.colorGreen), dropdown.findViewById(R.id.colorBlue),
            dropdown.findViewById(R.id.colorPurple)};
        for (int i = 0; i < 6; i++) {
          ImageView color = colors[i];
          int selected;
          // selected depends only on target.color and not on i. For example, color 3 marks
          // colors[3], Green, and color 7 marks colors[5], Purple.
          switch (target.color) {
            case 0:
              selected = 0;
              break;
            case 1:
              selected = 1;
              break;
            case 2:
              selected = 2;
              break;
            case 3:
              selected = 3;
              break;
            case 4:
              selected = 4;
              break;
            default:
              selected = 5;
              break;
          }
          // Mark the note's current color
          if (selected == 0) {
            colors[selected].setImageDrawable(target.getResources().getDrawable(R.drawable.notes_color_selected_dark));
          } else {
            colors[selected].setImageDrawable(target.getResources().getDrawable(R.drawable.notes_color_selected_light));
          }
          // Every swatch passes the whole array to selectColor, so the handler can update all
          // the marks.
          color.setOnClickListener(clicked -> target.selectColor(colors, clicked));
        }
        // The popup is 155 by 110 dp and focusable. The empty BitmapDrawable background lets an
        // outside touch close it.
        target.colorPopup = new PopupWindow(dropdown, (int) NotificationUtils.dpToPx(target, 155.0F),
            (int) NotificationUtils.dpToPx(target, 110.0F), true);
        target.colorPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        target.colorPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        target.colorSettings.getLocationOnScreen(location);
        // Place the popup above the color icon
        float x = target.colorSettings.getWidth() / 2 + location[0] - NotificationUtils.dpToPx(target, 132.0F);
        float top = location[1] - NotificationUtils.dpToPx(target, 110.0F);
        // The popup's top sits 110 dp above the icon's top, then moves down 4 dp, so its 110 dp
        // height overlaps the icon by 4 dp.
        float y = NotificationUtils.dpToPx(target, 4.0F) + top;
        target.colorPopup.showAtLocation(dropdown, Gravity.NO_GRAVITY, (int) x, (int) y);
        // showColorPopup runs 50 ms after the popup is shown, on the click's thread.
        new Handler().postDelayed(() -> target.showColorPopup(), 50L);
      }
    });
    // The back view has no field. Its handler calls onBackPressed.
    view = Utils.findRequiredView(source, R.id.notesBack, "method 'goBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotesEditor target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.colorSettings = null;
    target.colorPreview = null;
    target.mainContainer = null;
    target.bottomContainer = null;
    target.scrollView = null;
    target.textsView = null;
    target.settingsView = null;
    target.linksView = null;
    target.optionsNote = null;

    // Detaching the listeners keeps clicks from reaching the editor after it is unbound.
    optionsView.setOnClickListener(null);
    optionsView = null;
    colorView.setOnClickListener(null);
    colorView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
