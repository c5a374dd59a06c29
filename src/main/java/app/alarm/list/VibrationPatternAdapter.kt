/*
 * A RecyclerView adapter that lists vibration patterns as radio rows and marks the row at
 * selectedIndex as checked. The first three rows have no delete button; the later ones do. Clicks
 * on the radio or the whole row go to ItemClickListener with code 0, and the delete button uses
 * code 1, each passing this adapter and the holder. The vibrator and onPatternSelected callback
 * are public fields for that listener's use.
 */
package app.alarm.list

import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.vibration.VibrationPattern
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Support.Views.RadioLayout
import unnamed.ItemClickListener

class VibrationPatternAdapter(
    val activity: AppCompatActivity,
    @JvmField val patterns: ArrayList<VibrationPattern>,
    @JvmField val onPatternSelected: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the checked row; onBindViewHolder compares each row's adapter position against it.
     */
    @JvmField var selectedIndex: Int = 0
    @JvmField val vibrator: Vibrator = activity.getSystemService(AppCompatActivity.VIBRATOR_SERVICE) as Vibrator

    override fun getItemCount(): Int {
        return patterns.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: PatternViewHolder = holder as PatternViewHolder
        // The first row hides its divider, so no line is drawn above the list.
        if (viewHolder.adapterPosition == 0) {
            viewHolder.itemView.findViewById<View>(
                R.id.divider)!!.setVisibility(View.GONE)
        } else {
            viewHolder.itemView.findViewById<View>(
                R.id.divider)!!.setVisibility(View.VISIBLE)
        }
        // Positions 0 to 2 hide the delete button, so those three patterns can't be removed from
        // the list.
        if (viewHolder.adapterPosition > 2) {
            viewHolder.itemView.findViewById<FrameLayout>(
                R.id.deletePattern)!!.setVisibility(View.VISIBLE)
        } else {
            viewHolder.itemView.findViewById<FrameLayout>(
                R.id.deletePattern)!!.setVisibility(View.GONE)
        }
        // The radio's theme is applied before its checked state is set.
        viewHolder.itemView.findViewById<RadioLayout>(
            R.id.patternChecker)!!.setTheme(activity.getTheme())
        viewHolder.itemView.findViewById<RadioLayout>(
            R.id.patternChecker)!!.setChecked(viewHolder.adapterPosition == selectedIndex)
        viewHolder.itemView.findViewById<TextView>(
            R.id.patternName)!!.setText(patterns.get(viewHolder.adapterPosition).name)
        // Rebound on every bind, so a recycled holder never keeps a listener for an older
        // position.
        viewHolder.itemView.findViewById<FrameLayout>(
            R.id.deletePattern)!!.setOnClickListener(ItemClickListener(1, this, viewHolder))
        val checkPat: ViewGroup = viewHolder.itemView.findViewById<RadioLayout?>(
            R.id.patternChecker)!!
        val radioButtonCheck: ViewGroup = viewHolder.itemView.findViewById<RelativeLayout>(
            R.id.patternItem)!!
        var i = 0
        // The radio and the whole row share one selection listener, so a tap on either selects the
        // pattern.
        val listitems: Array<ViewGroup?> = arrayOf<ViewGroup?>(checkPat, radioButtonCheck)
        val numlist: Int = listitems.size
        while (i < numlist) {
            listitems.get(i)!!.setOnClickListener(ItemClickListener(0, this, viewHolder))
            i++
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PatternViewHolder(LayoutInflater.from(parent.getContext()).inflate(
            R.layout.vibration_pattern_item, parent, false))
    }

    /**
     * Needs no fields, because onBindViewHolder looks up each child view on its itemView every
     * time.
     */
    inner class PatternViewHolder(view: View?) : RecyclerView.ViewHolder(
        view!!)
}
