/*
 * A RecyclerView adapter that shows alarm records as cards and changes them from the card's
 * switch, its popup menu and swipe removal. Binding fills time, day text, comment and icons, and
 * sets the card's alarmId to the record's pendingId. The row key for database updates and the
 * request code for AlarmManager both come from that pendingId. Removal runs in two steps: the
 * alarm is cancelled and taken out of the list at once, and an undo snackbar later either deletes
 * the stored row or reinserts the alarm. Reinsertion uses selectedPosition, so removeAlarm must
 * run before restoreAlarm.
 */
package app.alarm.list

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmScheduler
import app.alarm.dpToPx
import app.alarm.formatTimeString
import app.alarms.AlarmsFragment
import app.model.AlarmRecord
import com.gd.aiwnext.deal.AlarmsEditor
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.MainActivity
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager
import com.gd.aiwnext.deal.Support.Views.CompatSwitch

/**
 * The constructor list is not kept per instance but written to the companion field, so every
 * adapter instance reads the list most recently passed in.
 */
class AlarmsAdapter(
    alarms: MutableList<AlarmRecord>,
    private val activity: AppCompatActivity,
    private val controller: AlarmsFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        AlarmsAdapter.alarms = alarms
    }

    /**
     * The "Locale" preferences file; its "Locale" int decides in onBindViewHolder whether day
     * abbreviations are expanded.
     */
    private val preferences: SharedPreferences =
        activity.getSharedPreferences("Locale", Context.MODE_PRIVATE)
    /**
     * Written by removeAlarm and read by restoreAlarm. A second removal before the first undo
     * overwrites it, and the earlier alarm then comes back at the newer position.
     */
    @JvmField var selectedPosition: Int = 0
    /**
     * Assigned in onAlarmToggled just before use and closed there again.
     */
    private lateinit var database: SQLiteDatabase

    /**
     * Shows an undo snackbar and removes alarm
     */
    fun removeAlarm(position: Int) {
        selectedPosition = position
        val alarm = alarms[selectedPosition]
        // The cancel must come before removeAt, because cancelAlarm looks up the pendingId by list
        // position.
        cancelAlarm(activity, selectedPosition)
        alarms.removeAt(selectedPosition)
        notifyItemRemoved(selectedPosition)
        // The snackbar then gets the alarm's pendingId and two lambdas: one deletes the record
        // permanently and one restores it. The alarm object is captured, so both still work after
        // the list no longer holds it.
        controller.updateEmptyState()

        (activity as MainActivity).undoManager.show(UndoSnackbarManager.UndoAction(
            alarm.pendingId,
            2,
            { deleteAlarm(alarm) },
            { restoreAlarm(alarm) }
        ))
    }

    /**
     * The stored row and the scheduled broadcast are removed by pendingId; the in-memory list was
     * already changed by removeAlarm.
     */
    fun deleteAlarm(alarm: AlarmRecord) {
        val context: Context = activity
        val id = alarm.pendingId
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val writableDatabase = AlarmsFragment.dbHelper.writableDatabase
        // Also stores the writable database in the shared AlarmsFragment.db field.
        AlarmsFragment.db = writableDatabase
        writableDatabase.delete("Alarms", "pi = ?", arrayOf<String>(id.toString()))
        // AlarmManager matches on request code and intent target, so rebuilding the PendingIntent
        // with the same pendingId and receiver finds the one that was scheduled.
        alarmManager.cancel(PendingIntent.getBroadcast(context, id,
            Intent(context, AlarmsReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        controller.dataSync.queueAlarmsSync()
    }

    fun restoreAlarm(alarm: AlarmRecord) {
        // Throws IndexOutOfBoundsException if the list has shrunk below selectedPosition since the
        // removal.
        alarms.add(selectedPosition, alarm)
        notifyItemInserted(selectedPosition)
        AlarmsFragment.recyclerView.getLayoutManager()!!.scrollToPosition(selectedPosition)
        controller.updateEmptyState()

        // removeAlarm cancelled the alarm whatever its state, so only running alarms are
        // rescheduled. The insert must come first because scheduleAlarm finds the alarm by
        // position.
        if (alarm.running) {
            scheduleAlarm(activity, selectedPosition)
        }
    }

    /**
     * Cancels or schedules alarm according to its activity status
     */
    fun onAlarmToggled(viewHolder: AlarmViewHolder, item: AlarmRecord, view: View) {
        // The switch is set from the stored state, not left as the click toggled it. This keeps
        // the switch equal to the new item.running, and isChecked then picks schedule or cancel.
        viewHolder.enabledSwitch.setChecked(!item.running)
        item.running = !item.running
        item.timeModified = System.currentTimeMillis()
        database = view.context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null)
        if (viewHolder.enabledSwitch.isChecked()) {
            scheduleAlarm(view.context, viewHolder.getAdapterPosition())
        } else {
            cancelAlarm(view.context, viewHolder.getAdapterPosition())
        }

        //Updating an existent alarm
        val values = ContentValues()
        // Values are stored as text: "true"/"false" and the millisecond time in decimal. Every
        // toggle clears the snoozed flag.
        values.put("run", java.lang.Boolean.toString(item.running))
        values.put("time_modified", java.lang.Long.toString(item.timeModified))
        values.put("snoozed", java.lang.Boolean.toString(false))
        // Keyed on the holder's alarmId, which onBindViewHolder set to this item's pendingId.
        database.update("Alarms", values, "pi = ?", arrayOf<String>(viewHolder.alarmId.toString()))
        database.close()

        controller.dataSync.queueAlarmsSync()
    }

    /**
     * Schedules an alarm
     */
    fun scheduleAlarm(context: Context, adapterPosition: Int) {
        // Schedules from the stored record, not the in-memory item: all alarms are loaded and each
        // one whose pendingId matches the item at adapterPosition is scheduled. If none matches,
        // nothing is scheduled.
        val db = controller.database
        val loadedAlarms = db!!.loadAlarms(false) as ArrayList<AlarmRecord>
        for (a in loadedAlarms) {
            if (a.pendingId == alarms[adapterPosition].pendingId) {
                // Each of the four week fields is turned into a day-number string and copied into
                // a new record. The info text is turned into day numbers too and goes through
                // convertDays with argument 1.
                val numbers1: String = AlarmsFragment.toDayNumbers(activity, a.firstWeek)

                val numbers2: String = AlarmsFragment.toDayNumbers(activity, a.secondWeek)

                val numbers3: String = AlarmsFragment.toDayNumbers(activity, a.thirdWeek)

                val numbers4: String = AlarmsFragment.toDayNumbers(activity, a.fourthWeek)

                val samedays: String = AlarmsFragment.toDayNumbers(context, a.info)

                val scheduledAlarm = AlarmScheduler.copyWithWeekTexts(a, numbers1, numbers2, numbers3, numbers4)

                AlarmScheduler.scheduleAlarm(context, scheduledAlarm, AlarmsFragment.convertDays(context, samedays, 1))
            }
        }
    }

    /**
     *Cancels an alarm
     */
    fun cancelAlarm(context: Context, adapterPosition: Int) {
        // The pendingId is read by position, so callers must cancel while the alarm is still in
        // the list at that index.
        val id = alarms[adapterPosition].pendingId

        //Cancelling an alarm if it was added
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        //Creating the same pending intent and canceling alarm
        alarmManager.cancel(PendingIntent.getBroadcast(context, id,
            Intent(context, AlarmsReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        //Cancelling active notification
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // NotificationManager only cancels a notification posted with the same tag and id. Here
        // the id is pendingId times 1000, so pendingId 7 gives 7000.
        manager.cancel("com.gd.aiwnext.deal.Alarms", id * 1000)
    }

    /**
     *Binds view holder
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: AlarmViewHolder = holder as AlarmViewHolder
        val item: AlarmRecord = alarms[position]

        // The 24-hour flag comes from the preferences manager with default 0.
        viewHolder.timeText.setText(formatTimeString(activity, item.time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0)!!))
        var days: String = item.info
        // When the preference is 1, or unset, two-letter day names become three-letter ones, so
        // "Mo, We" shows as "Mon, Wed".
        if (preferences.getInt("Locale", 1) == 1) {
            days = days.replace("Mo", "Mon")
            days = days.replace("Tu", "Tue")
            days = days.replace("We", "Wed")
            days = days.replace("Th", "Thu")
            days = days.replace("Fr", "Fri")
            days = days.replace("Sa", "Sat")
            days = days.replace("Su", "Sun")
        }
        viewHolder.infoText.setText(days)
        // A blank day text with non-empty data gets the NoAlarmsForCard string before the data is
        // prefixed.
        if (viewHolder.infoText.getText().toString().trim { it <= ' ' }.isEmpty() && !item.data.isEmpty()) {
            viewHolder.infoText.setText(activity.getResources().getString(R.string.NoAlarmsForCard))
        }
        // The data goes in front of the day text, so data "Work" and days "Mon Tue" give "Work Mon
        // Tue". If both are empty, the result is empty.
        viewHolder.infoText.setText(("" + item.data + " " + viewHolder.infoText.getText()).trim { it <= ' ' })
        // An empty combined text hides the week row and the bottom strip.
        if (viewHolder.infoText.getText().toString().trim { it <= ' ' }.isEmpty()) {
            viewHolder.weekInfoLayout.setVisibility(View.GONE)
            viewHolder.alarmBottomView.setVisibility(View.GONE)
        } else {
            viewHolder.weekInfoLayout.setVisibility(View.VISIBLE)
            viewHolder.alarmBottomView.setVisibility(View.VISIBLE)
        }
        // Without a comment the card title falls back to the Alarm string.
        val comment: String = item.comment
        if (!comment.isEmpty()) {
            viewHolder.commentText.setText(comment)
        } else {
            viewHolder.commentText.setText(R.string.Alarm)
        }
        viewHolder.alarmId = item.pendingId
        // Tapping the card opens AlarmsEditor in edit mode, with Index set to the pendingId.
        viewHolder.alarmView.setOnClickListener(View.OnClickListener { view: View? ->
            val intent = Intent(view!!.getContext(), AlarmsEditor::class.java)
            intent.putExtra("Edit", true)
            intent.putExtra("Add", false)
            intent.putExtra("Index", viewHolder.alarmId)
            view.getContext().startActivity(intent)
        })
        // The repeat icon shows only for type 1 alarms that also repeat every day.
        viewHolder.repeatIcon.setVisibility(if ((item.type == 1) and item.repeatEveryday) View.VISIBLE else View.GONE)
        viewHolder.gentleIcon.setVisibility(if (!item.gentleWakeup) View.GONE else View.VISIBLE)
        viewHolder.enabledSwitch.setClickable(true)
        viewHolder.enabledSwitch.setChecked(item.running)
        // The listener is rebound on each bind, so it always captures the record now shown in this
        // recycled holder.
        viewHolder.enabledSwitch.setOnClickListener { view: View -> onAlarmToggled(viewHolder, item, view) }
    }

    override fun getItemCount(): Int {
        return alarms.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AlarmViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.alarms_item, parent, false))
    }

    /**
     * An inner class, so it can reach the adapter's activity. Every required view is looked up
     * with !!, and inflating a layout without one of these ids throws.
     */
    inner class AlarmViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val weekInfoLayout: LinearLayout = view!!.findViewById<LinearLayout>(R.id.WeekInfoLayout)!!
        val timeText: TextView = view!!.findViewById<TextView>(R.id.AlarmTime)!!
        val infoText: TextView = view!!.findViewById<TextView>(R.id.InfoText)!!
        val enabledSwitch: CompatSwitch = view!!.findViewById<CompatSwitch>(R.id.switchalarmscard)!!
        val repeatIcon: AppCompatImageView = view!!.findViewById<AppCompatImageView>(R.id.alarmRepeat)!!
        val gentleIcon: AppCompatImageView = view!!.findViewById<AppCompatImageView>(R.id.alarmGentle)!!

        lateinit var alarmView: View
        lateinit var commentText: TextView
        lateinit var alarmBottomView: View
        lateinit var settingsMenu: ImageView
        var alarmId: Int = 0

        init {
            alarmView = view!!.findViewById<View>(R.id.alarmView)!!
            alarmBottomView = view!!.findViewById<View>(R.id.alarmBottomView)!!
            settingsMenu = view!!.findViewById<ImageView?>(R.id.cardsettingsmenu) as ImageView
            view!!.findViewById<LinearLayout>(R.id.commentaryLayout)
            // Opens a 138×93 dp focusable dropdown next to the menu button, with edit and delete
            // entries.
            settingsMenu.setOnClickListener(View.OnClickListener { view2: View? ->
                val targetActivity: AppCompatActivity = activity
                val location = IntArray(2)
                settingsMenu.getLocationOnScreen(location)
                val size = DisplayMetrics()
                targetActivity.getWindowManager().getDefaultDisplay().getRealMetrics(size)
                // The menu opens below the button when there is room for it, otherwise above
                val toTop = location[1] + dpToPx(targetActivity, 93f) * 1.5f < size.heightPixels
                val inflater: LayoutInflater = targetActivity.getLayoutInflater()
                val dropDown: View = inflater.inflate(
                    if (toTop) R.layout.dropdown_bottom else R.layout.dropdown_top, null)
                val window = PopupWindow(dropDown,
                    dpToPx(targetActivity, 138f).toInt(),
                    dpToPx(targetActivity, 93f).toInt(),
                    true)
                window.setAnimationStyle(android.R.style.Animation_Dialog)
                window.setBackgroundDrawable(BitmapDrawable())
                // Starts the popup 118.5 dp left of the button's centre, so the 138 dp popup spans
                // from centre−118.5 dp to centre+19.5 dp.
                val leftMargin =
                    location[0] + settingsMenu.getWidth() / 2.0f - dpToPx(targetActivity, 118.5f)
                if (toTop) {
                    // Below the button: the popup's top is the button's bottom edge raised by 8
                    // dp.
                    window.showAtLocation(dropDown, Gravity.NO_GRAVITY,
                        leftMargin.toInt(),
                        ((location[1] + settingsMenu.getHeight()).toFloat()
                                - dpToPx(targetActivity, 8.0f)).toInt())
                } else {
                    // Above the button: the popup's top is the button's top minus its height minus
                    // 50 dp.
                    window.showAtLocation(dropDown, Gravity.NO_GRAVITY,
                        leftMargin.toInt(),
                        ((location[1] - settingsMenu.getHeight()).toFloat()
                                - dpToPx(targetActivity, 50.0f)).toInt())
                }
                val edit: View = dropDown.findViewById<View>(
                    R.id.menuEdit)!!
                val delete: View = dropDown.findViewById<View>(
                    R.id.menuDelete)!!
                // Both menu listeners get this holder and the popup window.
                edit.setOnClickListener(AlarmEditMenuListener(this, window))
                delete.setOnClickListener(AlarmDeleteMenuListener(this, window))
            })
            commentText = view!!.findViewById<TextView>(R.id.CommentText)!!

            enabledSwitch.setTheme(activity.getTheme())
        }

        /**
         * Uses the same extras as the card click, for callers that hold only the holder.
         */
        fun openEditor() {
            val intent = Intent(activity, AlarmsEditor::class.java)
            intent.putExtra("Edit", true)
            intent.putExtra("Add", false)
            intent.putExtra("Index", alarmId)
            activity.startActivity(intent)
        }
    }

    companion object {
        /**
         * One list shared by all AlarmsAdapter instances and reachable without an instance.
         */
        lateinit var alarms: MutableList<AlarmRecord>
    }
}
