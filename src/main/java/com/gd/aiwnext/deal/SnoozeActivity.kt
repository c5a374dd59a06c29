/*
 * Shows and edits the snooze settings kept in the "Settings" preferences: the global repeat
 * interval and four custom snooze times. onCreate binds the views, opens the "Settings" and "Deal"
 * preference files, decides whether the custom snooze sheet is shown, and fills the labels through
 * updateSnoozeLabels, which gets the times from readSnoozeTimes. Tapping a time row or the repeat
 * row opens a SnoozeDialog loaded with that row's current minutes. saveCustomSnooze writes the
 * switch state and then calls dataSyncManager.queueSettingsSync.
 */
package com.gd.aiwnext.deal

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnClick

import com.gd.aiwnext.deal.Dialogs.SnoozeDialog
import com.gd.aiwnext.deal.Support.Views.CompatSwitch

import app.alarm.defaultSnoozeTimes
import app.alarm.formatMinutes
import app.alarm.parseSnoozeTimes
import app.alarms.BaseAppActivity
import app.alarms.HideCustomSnoozeAction

class SnoozeActivity : BaseAppActivity() {
   /**
    * Both preference files are assigned in onCreate, so neither may be read before it runs.
    */
   lateinit var settings: SharedPreferences
   lateinit var dealPrefs: SharedPreferences

   @BindView(R.id.customSnooze)
   lateinit var customSnooze: CompatSwitch

   @BindView(R.id.globalSnooze)
   lateinit var globalSnooze: TextView

   @BindViews(R.id.snooze1text, R.id.snooze2text, R.id.snooze3text, R.id.snooze4text)
   lateinit var customSnoozes: Array<@JvmSuppressWildcards TextView>

   @BindViews(R.id.snooze1title, R.id.snooze2title, R.id.snooze3title, R.id.snooze4title)
   lateinit var titles: Array<@JvmSuppressWildcards TextView>

   @BindView(R.id.customSnoozeLayout)
   lateinit var snoozeSheet: LinearLayout

   @BindView(R.id.customSnoozeContents)
   lateinit var sheetContent: LinearLayout

   /**
    * Row ids are in the same order as the stored times, so a row's position here is the index of
    * its time in readSnoozeTimes.
    */
   val snoozeLayouts = arrayListOf(
           R.id.snoozeTime1,
           R.id.snoozeTime2,
           R.id.snoozeTime3,
           R.id.snoozeTime4)

   @JvmField var animator: ValueAnimator? = null

   @OnClick(R.id.snoozeTime1, R.id.snoozeTime2, R.id.snoozeTime3, R.id.snoozeTime4,
           R.id.RepeatIntervalLayout)
   fun onCustomSnoozeChoose(v: View) {
      val repeatValue : Int
      val id = v.id
      // The repeat row uses the global "Repeat" value, or 10 if it is unset. Each of the four time
      // rows looks up its own position instead: snoozeTime3 is at index 2, so it takes the third
      // stored time.
      if (id == R.id.RepeatIntervalLayout) {
         repeatValue = settings.getInt("Repeat", 10)
      } else {
         val values = readSnoozeTimes()
         val idx = snoozeLayouts.indexOf(id)
         repeatValue = values[idx]
      }
      // The dialog receives the tapped view id and that row's current minutes. It is shown with an
      // empty tag and can be cancelled.
      SnoozeDialog().also {
         it.selectedId = id
         it.repeatValue = repeatValue
         it.isCancelable = true
         it.show(supportFragmentManager, "")
      }
   }

   fun saveCustomSnooze() {
      settings
              .edit()
              .putBoolean("CUSTOM_SNOOZE", customSnooze.isChecked)
              .apply()
      // The sync call comes after apply, whose change is already visible in memory while the disk
      // write may still be pending.
      dataSyncManager.queueSettingsSync()
   }

   /**
    * An empty or unparseable SNOOZE_TIMES string, or one that is not four times, falls back to the
    * default list.
    */
   fun readSnoozeTimes(): ArrayList<Int> {
      // A missing key gives the empty default, which goes to parseSnoozeTimes like any other text.
      val raw = settings.getString("SNOOZE_TIMES", "")!!
      val times = parseSnoozeTimes(raw)
      // In this method, only an empty parse result brings in the defaults.
      return if (times.isEmpty()) {
         defaultSnoozeTimes()
      } else {
         times
      }
   }

   fun updateSnoozeLabels() {
      globalSnooze.text = formatMinutes(settings.getInt("Repeat", 10), this)
      // Each time fills the text view at the same index; readSnoozeTimes always gives four.
      readSnoozeTimes().forEachIndexed { index, value ->
         customSnoozes[index].text = formatMinutes(value, this)
      }
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // The theme is set before setContentView so the inflated layout uses it. ButterKnife.bind
      // must follow setContentView so that the bound views exist.
      setTheme(App.instance.coloredStatusThemeStyle)
      setContentView(R.layout.activity_snooze)
      ButterKnife.bind(this)
      settings = getSharedPreferences("Settings", Context.MODE_PRIVATE)
      dealPrefs = getSharedPreferences("Deal", Context.MODE_PRIVATE)

      customSnooze.setTheme(theme)
      val hideSheet = HideCustomSnoozeAction(this)
      // The sheet is shown only when the "Deal" flag and CUSTOM_SNOOZE are both true. Every other
      // case calls hideSheet.
      if (dealPrefs.getBoolean("Deal", false)) {
         val customSnooze = settings.getBoolean("CUSTOM_SNOOZE", false)
         if (customSnooze) {
            snoozeSheet.visibility = View.VISIBLE
            sheetContent.visibility = View.VISIBLE
            // The this. prefix is needed because the local Boolean above shadows the switch field.
            this.customSnooze.isChecked = true
         } else {
            hideSheet()
         }
      } else {
         hideSheet()
      }
      // Titles are numbered from 1: index 0 gets the RepeatInterval text followed by " 1".
      titles.forEachIndexed { index, textView ->
         val title = "${resources.getString(R.string.RepeatInterval)} ${index + 1}"
         textView.text = title
      }

      updateSnoozeLabels()
   }
}
