/*
 * Shows the saved alarms in a RecyclerView and turns an alarm handed over by the editor into a
 * database row, a list entry and a scheduled alarm. onCreateView builds the adapter over the
 * static alarms list, seeds the "Alarms" table on first launch or loads it, and arms the weekly
 * reset broadcast. onResume runs only when the "AlarmsSent" flag is set: it reads the editor's
 * values from the "ALARM_DATA" preferences, inserts or updates the row keyed by pi, places the
 * record at its sorted position, then schedules it and queues sync. The static helpers convert day
 * lists between localized short names and digit strings and let other code find, toggle or remove
 * list entries.
 */
package app.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Receivers.WeekChangeReceiver;
import com.gd.aiwnext.deal.Support.Views.CustomLayoutManager;

import app.alarm.AlarmScheduler;
import app.alarm.FlurryLogger;
import app.alarm.NotificationUtils;
import app.alarm.list.AlarmsAdapter;
import app.database.AlarmsDbHelper;
import app.model.AlarmRecord;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class AlarmsFragment extends LimitTrackingFragment {

    /**
     * Static, so the helper, list, adapter and views outlive any one fragment instance and are
     * shared with the static helpers below.
     */
    public static AlarmsDbHelper dbHelper;
    /**
     * Kept in the order of ComparableComparator: loadAlarms and edits sort it, and new alarms are
     * inserted before the first entry they compare lower than.
     */
    public static List<AlarmRecord> alarms = new ArrayList<>();
    public static AlarmsAdapter adapter;
    public static View rootView;
    public static RecyclerView recyclerView;
    /**
     * pi of the alarm saved last; loadAlarms looks it up to choose scrollTarget.
     */
    public static int pendingId;
    /**
     * Read from the "AlarmCount" preferences in onResume; a new alarm takes it as its pi, then the
     * stored counter is raised by one.
     */
    public static int alarmCount;
    public static SQLiteDatabase db;
    /**
     * List position to scroll to next; -1 means none, and scrollToPosition resets it to -1 after
     * use. It starts at 0, so the first scroll goes to the top.
     */
    public static int scrollTarget;
    public boolean sentNotes = false;
    /**
     * Read from the "AlarmsEdit" preferences on each consumed resume; true means the pending alarm
     * replaces the row whose pi is the stored "Index".
     */
    public boolean editing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter wraps the static list object itself, so later changes to alarms must be
        // followed by adapter notifications.
        adapter = new AlarmsAdapter(alarms, (AppCompatActivity) getActivity(), this);
        rootView = inflater.inflate(R.layout.alarms_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CustomLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Re-armed on every view creation; the same request code and intent replace any earlier
        // week-reset trigger instead of adding another.
        AlarmsFragment.scheduleWeekReset(getContext());

        dbHelper = new AlarmsDbHelper(getActivity());
        SharedPreferences firstlaunchPreferences = getActivity().getSharedPreferences("FirstLaunchAlarms", Context.MODE_PRIVATE);
        // First launch only: a row with pi "0" and no other values is written, the flag is
        // cleared, and the list starts empty without reading the table.
        if (firstlaunchPreferences.getBoolean("FirstLaunchAlarms", true)) {
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("pi", "0");
            db.insert("Alarms", null, cv);

            SharedPreferences.Editor firstLaunchDb = firstlaunchPreferences.edit();
            firstLaunchDb.putBoolean("FirstLaunchAlarms", false);
            firstLaunchDb.apply();

            alarms.clear();
            adapter.notifyDataSetChanged();
        } else {
            // notify is false because the adapter is new, so the loaded rows are reported as a
            // range insertion from position 0.
            loadAlarms(false);
            scrollToPosition();
        }

        // При первом запуске счётчик будильников устанавливается в 1
        SharedPreferences selection = getActivity().getSharedPreferences("AlarmCountSet", Context.MODE_PRIVATE);
        // Separate one-time flag that seeds the pi counter with 1, so the first created alarm gets
        // pi 1 and not the 0 of the seed row.
        if (!selection.getBoolean("AlarmCountSet", false)) {
            SharedPreferences.Editor check = selection.edit();
            check.putBoolean("AlarmCountSet", true);
            check.apply();

            SharedPreferences alarmCount = getActivity().getSharedPreferences("AlarmCount", Context.MODE_PRIVATE);
            SharedPreferences.Editor count = alarmCount.edit();
            count.putInt("AlarmCount", 1);
            count.apply();
        }

        updateLimits();
        // Shows or hides the empty-list placeholder to match the loaded list.
        updateEmptyState();
        return rootView;
    }



    /**
     * A fragment switched by hide/show transactions is not paused, so the flag is also saved here
     * when it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(hidden){
            SharedPreferences isSentBool = getActivity().getSharedPreferences("IsSentNotes", Context.MODE_PRIVATE);
            SharedPreferences.Editor sentPref = isSentBool.edit();
            sentPref.putBoolean("SentBoolNotes", sentNotes);
            sentPref.apply();
        }
    }


    @Override
    public void onPause() {
        SharedPreferences isSentBool = getActivity().getSharedPreferences("IsSentNotes", Context.MODE_PRIVATE);
        SharedPreferences.Editor sentPref = isSentBool.edit();
        sentPref.putBoolean("SentBoolNotes", sentNotes);
        sentPref.apply();
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();

        // DELETE_ITEM is read and cleared at once, so it applies to this resume only; when set,
        // the pending alarm is still written but is then dropped from the list and not scheduled.
        MainActivity.enableAddButton();
        SharedPreferences sentPrefs = getActivity().getSharedPreferences("IsSentAlarms", Context.MODE_PRIVATE);
        boolean isDeleted = sentPrefs.getBoolean("DELETE_ITEM", false);
        sentPrefs.edit().putBoolean("DELETE_ITEM", false).apply();

        // Both sides are evaluated (non-short-circuit &); the pending alarm is used only when the
        // fragment is visible and the editor left one. AlarmsSent is cleared further down either
        // way, so an alarm not taken here is not retried.
        if (getUserVisibleHint() & sentPrefs.getBoolean("AlarmsSent", false)) {
            SharedPreferences preferences = getActivity().getSharedPreferences("AlarmsEdit", Context.MODE_PRIVATE);
            editing = preferences.getBoolean("AlarmsEdit", false);

            SharedPreferences alarmSettings = getActivity().getSharedPreferences("ALARM_DATA", Context.MODE_PRIVATE);
            String alarmUri = alarmSettings.getString("Uri", "");
            String alarmTime = alarmSettings.getString("Time", "");
            String alarmCommentary = alarmSettings.getString("Commentary", "");
            int alarmType = alarmSettings.getInt("Type", 1);
            int currentW = alarmSettings.getInt("CurrentWeek", 0);
            int maxW = alarmSettings.getInt("MaxWeeks", 0);
            boolean alarmVibrate = alarmSettings.getBoolean("Vibrate", false);
            boolean alarmRepeat = alarmSettings.getBoolean("REPEAT_EVERYDAY", false);
            boolean alarmGentleWakeup = alarmSettings.getBoolean("GENTLE_WAKEUP", false);
            boolean alarmRun = alarmSettings.getBoolean("RUNNING", false);
            String alarmInfo = alarmSettings.getString("Info", "");
            // Display form of the day list: names become digits, digits are sorted and mapped back
            // to names Monday first, then joined with commas; if the short names are "Su" and
            // "Mo", "SuMo" becomes "21", then "MoSu", then "Mo, Su".
            alarmInfo = toDayNumbers(getContext(), alarmInfo);
            alarmInfo = convertDays(getContext(), alarmInfo, 2);
            alarmInfo = formatDayList(alarmInfo);
            int alarmVolume = alarmSettings.getInt("Volume", 1);

            SharedPreferences counterSettings = getActivity().getSharedPreferences("AlarmCount", Context.MODE_PRIVATE);
            alarmCount = counterSettings.getInt("AlarmCount", 1);

            String firstW = "";
            String secondW = "";
            String thirdW = "";
            String fourthW = "";

            db = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("time", alarmTime);
            cv.put("uri", alarmUri);

            // New alarms take the counter as pi; edits keep the stored Index so the update below
            // finds the existing row.
            if (!editing) {
                cv.put("pi", String.valueOf(alarmCount));
            } else if (editing) {
                String index = String.valueOf(alarmSettings.getInt("Index", 1));
                cv.put("pi", index);
            }

            cv.put("commentary", alarmCommentary);
            cv.put("info", alarmInfo);
            cv.put("run", String.valueOf(alarmRun));
            cv.put("snoozed", String.valueOf(false));
            cv.put("type", String.valueOf(alarmType));
            cv.put("volume", String.valueOf(alarmVolume));

            cv.put("vibrate", String.valueOf(alarmVibrate));
            cv.put("repeat_everyday", String.valueOf(alarmRepeat));
            cv.put("gentle_wakeup", String.valueOf(alarmGentleWakeup));

            // Weekly alarms (type 3) keep a separate day list for each of four weeks, stored in
            // the same comma-joined display form as info.
            if(alarmType == 3) {
                String firstWInfo = alarmSettings.getString("FWI", "");
                firstWInfo = toDayNumbers(getContext(), firstWInfo);
                firstWInfo = convertDays(getContext(), firstWInfo, 2);
                firstW = formatDayList(firstWInfo);
                String secondWInfo = alarmSettings.getString("SWI", "");
                secondWInfo = toDayNumbers(getContext(), secondWInfo);
                secondWInfo = convertDays(getContext(), secondWInfo, 2);
                secondW = formatDayList(secondWInfo);
                String thirdWInfo = alarmSettings.getString("TWI", "");
                thirdWInfo = toDayNumbers(getContext(), thirdWInfo);
                thirdWInfo = convertDays(getContext(), thirdWInfo, 2);
                thirdW = formatDayList(thirdWInfo);
                String fourthWInfo = alarmSettings.getString("FTHWI", "");
                fourthWInfo = toDayNumbers(getContext(), fourthWInfo);
                fourthWInfo = convertDays(getContext(), fourthWInfo, 2);
                fourthW = formatDayList(fourthWInfo);
            }

            // Digit forms of the four week lists, filled only for weekly alarms and passed to the
            // scheduler rather than stored.
            String firstWInfo = "";
            String secondWInfo = "";
            String thirdWInfo = "";
            String fourthWInfo = "";

            if(alarmType == 3){
                cv.put("firstweek", firstW);
                cv.put("secondweek", secondW);
                cv.put("thirdweek", thirdW);
                cv.put("fourthweek", fourthW);
                int maxWeeks = alarmSettings.getInt("MaxWeeks", 0);
                cv.put("maxweeks", String.valueOf(maxWeeks));
                int currentWeek = alarmSettings.getInt("CurrentWeek", 0);
                cv.put("currentweek", String.valueOf(currentWeek));

                if(alarmSettings.getString("FWI", "").length() > 0) {
                    firstWInfo = alarmSettings.getString("FWI", "");
                    firstWInfo = toDayNumbers(getContext(), firstWInfo);
                    firstWInfo = convertDays(getContext(), firstWInfo, 1);
                }
                if(alarmSettings.getString("SWI", "").length() > 0) {
                    secondWInfo = alarmSettings.getString("SWI", "");
                    secondWInfo = toDayNumbers(getContext(), secondWInfo);
                    secondWInfo = convertDays(getContext(), secondWInfo, 1);
                }
                if(alarmSettings.getString("TWI", "").length() > 0) {
                    thirdWInfo = alarmSettings.getString("TWI", "");
                    thirdWInfo = toDayNumbers(getContext(), thirdWInfo);
                    thirdWInfo = convertDays(getContext(), thirdWInfo, 1);
                }
                if(alarmSettings.getString("FTHWI", "").length() > 0) {
                    fourthWInfo = alarmSettings.getString("FTHWI", "");
                    fourthWInfo = toDayNumbers(getContext(), fourthWInfo);
                    fourthWInfo = convertDays(getContext(), fourthWInfo, 1);
                }

            } else {
                cv.put("firstweek", "");
                cv.put("secondweek", "");
                cv.put("thirdweek", "");
                cv.put("fourthweek", "");
                cv.put("currentweek", 0);
                cv.put("maxweeks", 0);
            }

            // A new alarm gets the same value for created and modified; an edit keeps the stored
            // CREATED value (0 if missing) and only refreshes modified.
            long createdOrModified = System.currentTimeMillis();
            if (!editing) {
                cv.put("time_created", createdOrModified);
                cv.put("time_modified", createdOrModified);
            } else {
                long createdValue = alarmSettings.getLong("CREATED", 0);
                cv.put("time_created", createdValue);
                cv.put("time_modified", createdOrModified);
            }

            // Insert for a new alarm; for an edit the row whose pi equals Index is overwritten
            // with every column set above.
            if (!editing) {
                db.insert("Alarms", null, cv);
            } else if (editing) {
                String index = String.valueOf(alarmSettings.getInt("Index", 1));
                db.update("Alarms", cv, "pi = ?", new String[]{index});
            }

            // Дни текущей недели для недельного будильника
            String currentWeekDays = "";
            // Picks the day list of the current week, numbered 1 to 4; any other value leaves it
            // empty.
            if(alarmType == 3) {
                if (currentW == 1) {
                    currentWeekDays = firstW;
                } else if (currentW == 2) {
                    currentWeekDays = secondW;
                } else if (currentW == 3) {
                    currentWeekDays = thirdW;
                } else if (currentW == 4) {
                    currentWeekDays = fourthW;
                }
            }

            // The list entry for a weekly alarm shows the current week's days with the CurrentWeek
            // label, while all four week lists still travel in the record.
            AlarmRecord newAlarm = null;
            if(!editing){
                newAlarm = new AlarmRecord(alarmCommentary, alarmTime, alarmCount, alarmRun, alarmInfo, alarmUri, "", createdOrModified, firstW, secondW, thirdW, fourthW, alarmVolume, alarmType, maxW, currentW, alarmVibrate, alarmRepeat, alarmGentleWakeup);
                // For weekly alarms the list shows currentWeekDays and the current-week label
                // instead of the full day list.
                if(alarmType == 3) newAlarm = new AlarmRecord(alarmCommentary, alarmTime, alarmCount, alarmRun, currentWeekDays, alarmUri, getResources().getString(R.string.CurrentWeek), createdOrModified, firstW, secondW, thirdW, fourthW, alarmVolume, alarmType, maxW, currentW, alarmVibrate, alarmRepeat, alarmGentleWakeup);
            } else if(editing) {
                newAlarm = new AlarmRecord(alarmCommentary, alarmTime, alarmSettings.getInt("Index", 1), alarmRun, alarmInfo, alarmUri, "", alarmSettings.getLong("CREATED", 0), firstW, secondW, thirdW, fourthW, alarmVolume, alarmType, maxW, currentW, alarmVibrate, alarmRepeat, alarmGentleWakeup);
                newAlarm.timeModified = createdOrModified;
                if(alarmType == 3) {
                    newAlarm = new AlarmRecord(alarmCommentary, alarmTime, alarmSettings.getInt("Index", 1), alarmRun, currentWeekDays, alarmUri, getResources().getString(R.string.CurrentWeek), alarmSettings.getLong("CREATED", 0), firstW, secondW, thirdW, fourthW, alarmVolume, alarmType, maxW, currentW, alarmVibrate, alarmRepeat, alarmGentleWakeup);
                    newAlarm.timeModified = createdOrModified;
                }
            }
            // Kept so a later loadAlarms can scroll back to this alarm.
            pendingId = newAlarm.pendingId;

            // Finds the first entry that the new alarm compares lower than, counting only a result
            // of exactly -1; with none the alarm goes last. For example, if it compares lower than
            // the entry at position 2 but not 0 or 1, it is inserted at 2.
            if (!editing) {
                int index = -1;
                if (alarms.size() == 0) index = 0;
                for (int i = 0; i < alarms.size(); ++i) {
                    if (newAlarm.compareTo(alarms.get(i)) == -1) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    index = alarms.size();
                }

                if(index >= 0) {
                    alarms.add(index, newAlarm);
                    if(!isDeleted) {
                        // Inserting before the selected row pushes that row down one place, so
                        // selectedPosition is shifted to keep pointing at the same alarm.
                        if (index < adapter.selectedPosition) ++adapter.selectedPosition;
                        adapter.notifyItemInserted(index);
                        recyclerView.getLayoutManager().scrollToPosition(index);
                        updateEmptyState();
                    } else {
                        // With DELETE_ITEM set, the entry is added and then removed through the
                        // adapter, leaving the list as it was while the database row stays
                        // written.
                        removeAlarm(pendingId);
                    }
                }
            } else if(editing) {
                // For an edit, the old entry is replaced in place, the list is re-sorted, and its
                // old and new positions drive a move-plus-change or a plain change notification.
                int position = -1, newPosition = -1;
                for (int i = 0; i < alarms.size(); ++i) {
                    if (alarms.get(i).pendingId == newAlarm.pendingId) {
                        position = i;
                        break;
                    }
                }
                alarms.set(position, newAlarm);

                Collections.sort(alarms, new ComparableComparator());
                for (int i = 0; i < alarms.size(); ++i) {
                    if (alarms.get(i).pendingId == newAlarm.pendingId) {
                        newPosition = i;
                        break;
                    }
                }
                if(newPosition >= 0 & position >= 0) {
                    // Если позиция айтема меняется
                    if (position != newPosition) {
                        // notifyItemMoved only moves the row, so notifyItemChanged follows to
                        // redraw it with the edited values.
                        AlarmsFragment.adapter.notifyItemMoved(position, newPosition);
                        AlarmsFragment.adapter.notifyItemChanged(newPosition);
                        // Если нет
                    } else {
                        AlarmsFragment.adapter.notifyItemChanged(newPosition);
                    }
                    recyclerView.getLayoutManager().scrollToPosition(newPosition);
                    if(isDeleted) {
                        removeAlarm(pendingId);
                    }
                }
            }

            // Only a running alarm that was not deleted is scheduled; its days go as sorted
            // digits, e.g. "Mo, Su" becomes "21" and then "12".
            if (alarmRun && !isDeleted) {
                AlarmScheduler.scheduleAlarm(getContext(), AlarmScheduler.copyWithWeekTexts(newAlarm, firstWInfo, secondWInfo, thirdWInfo, fourthWInfo), convertDays(getContext(), toDayNumbers(getContext(), alarmInfo), 1));
            }

            // The counter is raised only after a new alarm has used it, so successive new alarms
            // get pi 1, 2, 3 and so on.
            if(!editing) {
                counterSettings.edit().putInt("AlarmCount", alarmCount + 1).apply();
                getDataSync().queueIndexesSync();
            }

            // Editing mode is cleared so the next pending alarm is treated as new unless the
            // editor sets it again.
            SharedPreferences.Editor indexParam = preferences.edit();
            indexParam.putBoolean("AlarmsEdit", false);
            indexParam.apply();

            boolean optdialogshown = false;

            if(!editing) FlurryLogger.logEvent("CREATED", "ALARMS", String.valueOf(alarms.size()));

            getDataSync().queueAlarmsSync();
            // показываем диалог, если новый будильник включён, диалог не показывали раньше и девайс не внесен в список оптимизированных
            if(newAlarm.running && !getPreferences().get("OPTIMIZATION_DIALOG_SHOWN", Boolean.FALSE).booleanValue() & !App.instance.batteryOptimizationHelper.isIgnoringBatteryOptimizations()) {
                App.instance.batteryOptimizationHelper.showOptimizationDialog(getActivity().getSupportFragmentManager());
                optdialogshown = true;
            }

            // The rate dialog is tried only when the optimization dialog was not shown, so one
            // save brings up at most one of the two.
            if(!optdialogshown) {
                ((MainActivity)getActivity()).showRateDialogIfDue();
            }
        }

        // Cleared on every resume, consumed or not, so the same pending alarm is never applied
        // twice.
        sentPrefs.edit().putBoolean("AlarmsSent", false).apply();
        AlarmsFragment.scheduleWeekReset(getActivity());

    }

    /**
     * Maps localized short day names found anywhere in str to java.util.Calendar day numbers
     * (Sunday 1, Monday 2 ... Saturday 7). Output follows the check order, Monday to Saturday then
     * Sunday, not the input order, and each day appears at most once; e.g. "SuMo" gives "21", and
     * an empty str gives "".
     */
    public static String toDayNumbers(Context context, String str){
        final String dayNames[] = {
                context.getResources().getString(R.string.Mo), // 2
                context.getResources().getString(R.string.Tu), // 3
                context.getResources().getString(R.string.We), // 4
                context.getResources().getString(R.string.Th), // 5
                context.getResources().getString(R.string.Fr), // 6
                context.getResources().getString(R.string.Sa), // 7
                context.getResources().getString(R.string.Su)  // 1
        };

        String toDays = "";

        if(str.contains(dayNames[0])) {
            toDays = "2";
        }
        if(str.contains(dayNames[1])) {
            toDays = toDays + "3";
        }
        if(str.contains(dayNames[2])) {
            toDays = toDays + "4";
        }
        if(str.contains(dayNames[3])) {
            toDays = toDays + "5";
        }
        if(str.contains(dayNames[4])) {
            toDays = toDays + "6";
        }
        if(str.contains(dayNames[5])) {
            toDays = toDays + "7";
        }
        if(str.contains(dayNames[6])) {
            toDays = toDays + "1";
        }

        return toDays;
    }

    /**
     * The regex splits at each point that has a character before it and an uppercase letter after
     * it, so "MoWeFr" becomes "Mo, We, Fr". An empty string yields "", and a name with another
     * uppercase letter inside would be split apart.
     */
    public static String formatDayList(String daysList) {
        String result = "";
        String dayNames[] = Pattern.compile("(?<=.)(?=(\\p{Upper}))").split(daysList);
        for (int i = 0; i < dayNames.length; i++) {
            result = result + dayNames[i];
            if (i < dayNames.length - 1) {
                result = result + ", ";
            }
        }
        return result;
    }

    /**
     * Each character must be a single digit, otherwise Integer.valueOf throws
     * NumberFormatException. Digits are sorted ascending; type 1 returns them as they are, e.g.
     * "712" gives "127", and type 2 turns them into short names Monday first with Sunday last,
     * e.g. "127" gives Mo, Sa, Su run together. Duplicate digits stay in type 1 but collapse in
     * type 2.
     */
    public static String convertDays(Context context, String str, int type){
        String daysoftheweek = str;

        String toWords = "";

        char[] array = daysoftheweek.toCharArray();
        int[] digits = new int[array.length];

        for(int i = 0; i < array.length; ++i) {
            digits[i] = Integer.valueOf(String.valueOf(array[i])).intValue();
        }
        Arrays.sort(digits);

        for(int i = 0; i < digits.length; ++i) {
            toWords = toWords + String.valueOf(digits[i]);
        }
        daysoftheweek = toWords;

        if(type == 2) {
            String toNames = "";

            if(daysoftheweek.contains("2")) {
                toNames = toNames + context.getResources().getString(R.string.Mo);
            }
            if(daysoftheweek.contains("3")) {
                toNames = toNames + context.getResources().getString(R.string.Tu);
            }
            if(daysoftheweek.contains("4")) {
                toNames = toNames + context.getResources().getString(R.string.We);
            }
            if(daysoftheweek.contains("5")) {
                toNames = toNames + context.getResources().getString(R.string.Th);
            }
            if(daysoftheweek.contains("6")) {
                toNames = toNames + context.getResources().getString(R.string.Fr);
            }
            if(daysoftheweek.contains("7")) {
                toNames = toNames + context.getResources().getString(R.string.Sa);
            }
            if(daysoftheweek.contains("1")) {
                toNames = toNames + context.getResources().getString(R.string.Su);
            }

            return toNames;
        }

        return daysoftheweek;
    }



    /**
     * Finds the list position of the alarm by its pi and lets the adapter remove that row; always
     * returns null.
     */
    public static Object removeAlarm(int pendingId) {
        adapter.removeAlarm(indexOfAlarm(pendingId));
        return null;
    }

    /**
     * Stops the icon animation and hides the whole placeholder; returns null typed as Unit.
     */
    public static Unit hideEmptyState(ViewGroup emptyContainer) {
        emptyContainer.getChildAt(0).clearAnimation();
        emptyContainer.setVisibility(View.INVISIBLE);
        return null;
    }

    /**
     * Replaces the list contents with every row from the database and sorts them. If the alarm
     * saved last is found its position becomes scrollTarget; otherwise scrollTarget keeps its
     * previous value.
     */
    public void loadAlarms(boolean notify) {
        alarms.clear();
        List<AlarmRecord> allAlarms = getDatabase().loadAlarms(true);
        alarms.addAll(allAlarms);
        Collections.sort(alarms, new ComparableComparator());

        //Определение позиции нового или отредактированного  будильника для прокрутки
        int i = 0;
        while (i < alarms.size()) {
            if (alarms.get(i).pendingId == pendingId) {
                scrollTarget = i;
                break;
            }
            i++;
        }
        // With notify the whole list is redrawn; without it, every row is reported as newly
        // inserted, which matches only an adapter that was showing an empty list.
        if (adapter != null) {
            if (notify) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(0, alarms.size());
            }
        }
        scrollToPosition();
    }

    /**
     * Linear search by pi; returns the first matching position or -1 when absent.
     */
    public static int indexOfAlarm(int id) {
        int index = 0;
        while (index < alarms.size()) {
            if (alarms.get(index).pendingId == id) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Arms an exact, device-waking broadcast to WeekChangeReceiver at the next midnight on the
     * configured first day of the week. For example, with Monday as the first day and a call on a
     * Wednesday, the calendar first goes back to this week's Monday 00:00, which is past, so seven
     * days are added to reach next Monday.
     */
    public static void scheduleWeekReset(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // This moves to midnight on the configured first weekday of the current week.
        calendar.set(Calendar.DAY_OF_WEEK, NotificationUtils.getFirstDayOfWeek(context.getSharedPreferences("Settings", Context.MODE_PRIVATE)));
        // If that moment is already past, DAY_OF_MONTH moves on by 7 days, so the trigger
        // always lies ahead. The lenient Calendar carries any overflow into the next month.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 7);
        }
        // The receiver gets a "Times" extra of 1, and FLAG_IMMUTABLE keeps the intent from being
        // changed by whoever fires it.
        Intent intent = new Intent(context, WeekChangeReceiver.class);
        intent.putExtra("Times", 1);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the allow-while-idle variant is needed for the exact trigger to fire during
        // Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
        }
    }

    /**
     * Changes only the in-memory entry and redraws its row; nothing is written to the database,
     * and nothing happens when the view is gone or the id is not listed.
     */
    public static void setAlarmEnabled(int alarmId, boolean enabled) {
        if (adapter != null) {
            int index = indexOfAlarm(alarmId);
            if (index >= 0) {
                alarms.get(index).running = enabled;
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Stops the icon animation but leaves the placeholder visible.
     */
    public static Unit clearEmptyAnimation(ViewGroup emptyContainer) {
        emptyContainer.getChildAt(0).clearAnimation();
        return null;
    }

    /**
     * Scrolls once to the stored target and then clears it; before the view exists the target is
     * kept for a later call.
     */
    public static void scrollToPosition() {
        if ((scrollTarget != -1) & (recyclerView != null)) {
            recyclerView.getLayoutManager().scrollToPosition(scrollTarget);
            scrollTarget = -1;
        }
    }

    /**
     * Child 0 of the placeholder is animated in scale and alpha, child 1 in alpha only. When
     * alarms exist both fade out and the end listener handles the container; when the list is
     * empty the container is made visible before the fade-in so the animation can be seen.
     */
    public void updateEmptyState() {
        ViewGroup emptyContainer = rootView.findViewById(R.id.emptyState);
        emptyContainer.getChildAt(0).clearAnimation();
        emptyContainer.getChildAt(1).clearAnimation();
        if (alarms.size() > 0) {
            emptyContainer.getChildAt(1).animate().alpha(0.0f).setDuration(500).start();
            emptyContainer.getChildAt(0).animate().alpha(0.0f).setDuration(350).start();
            emptyContainer.getChildAt(0).animate().scaleX(0.0f).scaleY(0.0f).setDuration(500).setListener(NotificationUtils.createAnimatorEndListener(new AlarmsHideEmptyStateAction(emptyContainer))).setInterpolator(new FastOutSlowInInterpolator()).start();
        } else if (alarms.size() == 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.getChildAt(1).animate().alpha(1.0f).setDuration(500).start();
            emptyContainer.getChildAt(0).animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(500).setListener(NotificationUtils.createAnimatorEndListener(new AlarmsClearEmptyAnimationAction(emptyContainer))).setInterpolator(new FastOutSlowInInterpolator()).start();
        }
    }
}
