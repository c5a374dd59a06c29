/*
 * Reports whether the app is exempt from battery optimizations and shows a sheet that opens the
 * system exemption settings or records a refusal. The power service is fetched once at
 * construction and reused by every check. The sheet cannot be dismissed by back press or outside
 * tap, so the user has to pick one of the two actions.
 */
package app.sync

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import com.gd.aiwnext.deal.Dialogs.BatteryOptimizationSheet

class BatteryOptimizationHelper(
    private val context: Context,
    private val preferencesManager: PreferencesManager
) {
    private var powerManager: PowerManager = context.getSystemService(
        Context.POWER_SERVICE
    ) as PowerManager

    fun isIgnoringBatteryOptimizations(): Boolean {
        // isIgnoringBatteryOptimizations exists only from API 23, so older devices count as
        // exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }
        return true
    }

    fun showOptimizationDialog(fragmentManager: FragmentManager) {
        val sheet = BatteryOptimizationSheet()
        sheet.positiveAction = {
            val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {

            }
        }
        // Only declining stores the flag; opening settings leaves it unset.
        sheet.negativeAction = {
            preferencesManager.put("OPTIMIZATION_DIALOG_SHOWN", true)
        }
        sheet.isCancelable = false
        sheet.show(fragmentManager, "")
    }

}
