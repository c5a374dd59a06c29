/*
 * Lets the user pick a vibration pattern from a list and toggle eight pattern parts. onCreate
 * builds patterns from defaultPatterns followed by the patterns parsed from the
 * "VIBRATION_PATTERNS" setting. It passes that list to VibrationPatternAdapter and restores the
 * saved selection. Clicking a part flips its checked state and refreshes the save button, which is
 * highlighted and clickable only while at least one part is checked. savePatterns, also reachable
 * through the static saveFromActivity, stores the selected index and the patterns from position 3
 * on, then calls queueSettingsSync.
 */
package com.gd.aiwnext.deal

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnClick

import com.gd.aiwnext.deal.Support.Views.RadioLayout

import app.alarm.VibrationPatterns.defaultPatterns
import app.alarm.VibrationPatterns.parsePatterns
import app.alarm.VibrationPatterns.serializePatterns
import app.alarm.list.VibrationPatternAdapter
import app.alarms.BaseAppActivity
import app.alarms.PatternsCallbackAction
import app.vibration.VibrationPattern

class VPatternsActivity : BaseAppActivity() {
   lateinit var settings: SharedPreferences
   lateinit var adapter: VibrationPatternAdapter

   @BindViews(R.id.part1, R.id.part2,
           R.id.part3, R.id.part4,
           R.id.part5, R.id.part6,
           R.id.part7, R.id.part8)
   lateinit var parts: Array<@JvmSuppressWildcards RadioLayout>

   companion object {
      // This is a static entry point for callers that hold only the activity, and it just runs
      // savePatterns.
      @JvmStatic
      fun saveFromActivity(activity: VPatternsActivity) {
         activity.savePatterns()
      }
   }

   fun hasSelectedPart(): Boolean {
      return parts.any { it.checked }
   }

   fun savePatterns() {
      // The stored index is a position in patterns. It points at the same pattern on the next
      // start only if onCreate rebuilds the list in the same order.
      settings.edit().putInt("CURRENT_VIBRATION_PATTERN", adapter.selectedIndex).apply()

      // patterns past the first three are user-defined and get stored
      settings.edit()
         .putString("VIBRATION_PATTERNS", serializePatterns(ArrayList(patterns.filter { patterns.indexOf(it) > 2 })))
         .apply()

      dataSyncManager.queueSettingsSync()
   }

   /**
    * This list is filled only in onCreate, and savePatterns filters it by position.
    */
   @JvmField val patterns = ArrayList<VibrationPattern>()

   @OnClick(R.id.part1, R.id.part2,
           R.id.part3, R.id.part4,
           R.id.part5, R.id.part6,
           R.id.part7, R.id.part8)
   fun partClicked(view: RadioLayout) {
      // The part's state is flipped first so that updateSaveButton sees the new value.
      view.setChecked(!view.checked)
      updateSaveButton()
   }

   fun updateSaveButton() {
      if (hasSelectedPart()) {
         val color = TypedValue()
         // colorPrimaryLight is resolved from the current theme, and color.data is used directly
         // as the text color.
         theme.resolveAttribute(R.attr.colorPrimaryLight, color, true)
         findViewById<TextView>(R.id.save)!!.setTextColor(color.data)
         findViewById<TextView>(R.id.save)!!.isClickable = true
      } else {
         // With no part checked, the button turns hint gray and stops taking clicks.
         findViewById<TextView>(R.id.save)!!.setTextColor(resources.getColor(R.color.colorTextHintGray))
         findViewById<TextView>(R.id.save)!!.isClickable = false
      }
   }

   override fun onBackPressed() {
      // The adapter's vibrator is cancelled before the default back handling closes the screen.
      adapter.vibrator.cancel()
      super.onBackPressed()
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setTheme(App.instance.coloredStatusThemeStyle)
      setContentView(R.layout.activity_vibration_pattern)
      ButterKnife.bind(this)
      settings = getSharedPreferences("Settings", Context.MODE_PRIVATE)

      parts.forEach {
         it.setTheme(theme)
      }

      patterns.addAll(defaultPatterns())
      val userPatternsText = settings.getString("VIBRATION_PATTERNS", "")!!
      val userPatterns = parsePatterns(userPatternsText)
      patterns.addAll(userPatterns)
      adapter = VibrationPatternAdapter(this, patterns, PatternsCallbackAction(this))
      // This defaults to 0, the first pattern, when nothing has been saved.
      adapter.selectedIndex = settings.getInt("CURRENT_VIBRATION_PATTERN", 0)
      findViewById<RecyclerView>(R.id.patternsList)!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
      findViewById<RecyclerView>(R.id.patternsList)!!.adapter = adapter
      // The adapter is told that every entry, from 0 to patterns.size, was inserted after it is
      // attached to the list.
      adapter.notifyItemRangeInserted(0, patterns.size)

      // This sets the save button to match the parts' checked state when the screen opens.
      updateSaveButton()
   }
}
