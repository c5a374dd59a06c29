package app.alarms

import android.os.Bundle
import androidx.fragment.app.Fragment

import app.sync.DataSyncManager
import app.sync.PreferencesManager
import app.sync.ReminderDatabase

import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.MainActivity

abstract class LimitTrackingFragment : Fragment() {
    /**
     * These are read when the fragment is constructed, so App.instance must already exist by then.
     */
    val preferences: PreferencesManager = App.instance.preferencesManager
    val database: ReminderDatabase = App.instance.database
    val dataSync: DataSyncManager = App.instance.dataSyncManager
    protected lateinit var parent: MainActivity

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a MainActivity.
        parent = activity as MainActivity
    }

    protected fun updateLimits() {
        // 0 = notes, 1 = alarms, anything else counts as todo
        val section: Int
        when {
            this is NotesFragment -> {
                section = 0
            }
            this is AlarmsFragment -> {
                section = 1
            }
            else -> {
                section = 2
            }
        }

        // After LIMIT_APPLIED is stored as true, every later call does nothing.
        if (!(parent.dealStore.get("LIMIT_APPLIED", false) as Boolean)){
            if(section == 0){
                parent.isPending = true
            }else if(section == 1){
                parent.isVisible = true
            }else if(section == 2){
                parent.isPaused = true
            }
            // All three flags must be set, meaning each section has called this at least once.
            if(parent.isPending and parent.isVisible and parent.isPaused) {
                parent.dealStore.put("LIMIT_APPLIED", true)
                if (NotesFragment.notes.size < 6 && AlarmsFragment.alarms.size < 6
                    && TodoFragment.items.size < 4
                ) {
                    parent.dealStore.put("LIMIT_USER", true)
                } else {
                    parent.dealStore.put("LIMIT_USER", false)
                }
                parent.dataSyncManager.queueSettingsSync()
            }
        }
    }
}
