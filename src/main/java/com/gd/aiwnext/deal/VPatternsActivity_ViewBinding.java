/*
 * Binds VPatternsActivity's eight pattern parts and its save, play and back buttons. Each part
 * view forwards clicks to partClicked as a RadioLayout and also goes into the parts array. The
 * array's part1 to part8 order fixes the order of every checked-state list built here. Save
 * appends a VibrationPattern built from the parts' checked flags with the next id, selects it in
 * the adapter and persists the list. Play turns the same flags into timings and vibrates once
 * through the adapter's vibrator. unbind clears the array and all eleven listeners, and throws if
 * called twice.
 */
package com.gd.aiwnext.deal;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gd.aiwnext.deal.Support.Views.RadioLayout;

import app.alarm.list.VibrationPatternAdapter;
import app.alarm.VibrationPatterns;
import app.vibration.VibrationPattern;

import java.util.ArrayList;
import java.util.Iterator;

public final class VPatternsActivity_ViewBinding implements Unbinder {
  public VPatternsActivity activity;

  /**
   * Click targets are kept so unbind can detach their listeners; part1 to part8 are the same views
   * later stored in parts.
   */
  public View part1;

  public View part2;

  public View part3;

  public View part4;

  public View part5;

  public View part6;

  public View part7;

  public View part8;

  public View saveButton;

  public View playButton;

  public View backButton;

  @UiThread
  public VPatternsActivity_ViewBinding(final VPatternsActivity activity, View source) {
    this.activity = activity;

    View view = Utils.findRequiredView(source, R.id.part1, "method 'partClicked'");
    part1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the clicked view to RadioLayout, failing with a message naming doClick
        // and partClicked if the view has another type.
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part2, "method 'partClicked'");
    part2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part3, "method 'partClicked'");
    part3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part4, "method 'partClicked'");
    part4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part5, "method 'partClicked'");
    part5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part6, "method 'partClicked'");
    part6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part7, "method 'partClicked'");
    part7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.part8, "method 'partClicked'");
    part8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.partClicked(Utils.castParam(clicked, "doClick", 0, "partClicked", 0, RadioLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        if(activity.hasSelectedPart()) {
          ArrayList<VibrationPattern> patterns = activity.patterns;
          // Find the pattern with the highest id
          Iterator<VibrationPattern> iterator = patterns.iterator();
          VibrationPattern maxPattern = null;
          if(iterator.hasNext()) {
            maxPattern = iterator.next();
            if(iterator.hasNext()) {
              int maxId = maxPattern.id;
              do {
                VibrationPattern candidate = iterator.next();
                int candidateId = candidate.id;
                // Strict less-than keeps the first pattern seen when two share the highest id; the
                // resulting new id is the same either way.
                if(maxId < candidateId) {
                  maxPattern = candidate;
                  maxId = candidateId;
                }
              }
              while(iterator.hasNext());
            }
          }
          // The new id is one above the largest: for ids 1, 4 and 2 the scan keeps 4, so the
          // pattern gets 5, and gaps below the maximum are not reused.
          int id = maxPattern.id + 1;
          EditText nameField = activity.findViewById(R.id.newPatternName);
          String name = nameField.getText().toString();
          // A blank field falls back to the MyPattern string resource, so saved names are never
          // empty; whitespace-only input is kept as typed.
          if(name.length() == 0) {
            name = activity.getResources().getString(R.string.MyPattern);
          }
          RadioLayout[] parts = activity.parts;
          // Index i holds the checked flag of parts[i], so the saved list has one entry per part
          // in layout order.
          ArrayList<Boolean> checkedParts = new ArrayList<>();
          for(RadioLayout part : parts) {
            checkedParts.add(part.checked);
          }
          patterns.add(new VibrationPattern(id, name, checkedParts));
          VibrationPatternAdapter adapter = activity.adapter;
          // The previous selection is read before being overwritten so that row can be redrawn.
          // For example, with three patterns and row 0 selected, the new pattern lands at index 3,
          // selectedIndex becomes 3, row 0 is refreshed and row 3 is inserted.
          int oldSelected = adapter.selectedIndex;
          adapter.selectedIndex = activity.patterns.size() - 1;
          activity.adapter.notifyItemChanged(oldSelected);
          activity.adapter.notifyItemInserted(activity.patterns.size() - 1);
          activity.savePatterns();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.play, "method 'play'");
    playButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        RadioLayout[] parts = activity.parts;
        // Only vibrate when at least one part is selected
        boolean anyChecked = false;
        // Stops at the first checked part; with none checked the button does nothing.
        for(RadioLayout part : parts) {
          if(part.checked) {
            anyChecked = true;
            break;
          }
        }
        if(anyChecked) {
          VibrationPatternAdapter adapter = activity.adapter;
          ArrayList<Boolean> checkedParts = new ArrayList<>();
          for(RadioLayout part : parts) {
            checkedParts.add(part.checked);
          }
          // toTimings receives the flags in part1 to part8 order; vibrate with repeat index -1
          // plays the timings once without looping.
          long[] timings = VibrationPatterns.toTimings(checkedParts);
          // The adapter's vibrator is used, so the adapter must be set before play is clicked.
          adapter.vibrator.vibrate(timings, -1);
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.vpBack, "method 'back'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onBackPressed();
      }
    });
    // Assigned after the listeners, which read activity.parts only at click time;
    // findRequiredViewAsType fails rather than returning null, so the array always holds eight
    // RadioLayouts.
    activity.parts = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.part1, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part2, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part3, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part4, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part5, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part6, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part7, "field 'parts'", RadioLayout.class), Utils.findRequiredViewAsType(source, R.id.part8, "field 'parts'", RadioLayout.class));
  }

  @Override
  public void unbind() {
    VPatternsActivity target = this.activity;
    // A second call throws, since activity is set to null next.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.parts = null;

    // Detaching each listener drops the handler, which captures the activity, from its view.
    part1.setOnClickListener(null);
    part1 = null;
    part2.setOnClickListener(null);
    part2 = null;
    part3.setOnClickListener(null);
    part3 = null;
    part4.setOnClickListener(null);
    part4 = null;
    part5.setOnClickListener(null);
    part5 = null;
    part6.setOnClickListener(null);
    part6 = null;
    part7.setOnClickListener(null);
    part7 = null;
    part8.setOnClickListener(null);
    part8 = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    playButton.setOnClickListener(null);
    playButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
  }
}
