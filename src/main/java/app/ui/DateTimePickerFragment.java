/*
 * Lets the user choose a reminder date and time for one card in TDLEditor's shared card list.
 * onCreate reads the card index and the initial strings from the arguments. onCreateView parses
 * those strings, or falls back to the current time, into the hour through year fields, and the
 * picker listeners later overwrite those fields. OK writes the chosen values onto TDLEditor.cards,
 * refreshes the adapter row, dismisses the dialog and runs saveListener. The remove button runs
 * removeListener and then dismisses.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Cards.TDLInnerCard;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.TDLEditor;

import app.alarm.Callback;
import app.alarm.NotificationUtils;
import app.alarm.list.NoOpCallback;

import java.util.Calendar;

/**
 * The callbacks and initial values arrive through the second constructor, hence the lint
 * suppression. The platform restores fragments through the no-argument constructor: the values come
 * back from the arguments, while the callbacks, which cannot be saved, become no-ops.
 */
@SuppressLint("ValidFragment")
public class DateTimePickerFragment extends DialogFragment {
    public Callback removeListener;
    public Callback saveListener;
    public EditText timeText;
    public EditText dateText;
    public LinearLayout okButton;
    public LinearLayout removeTimeButton;
    /**
     * These five fields hold the current selection. month is zero-based like Calendar, so a month
     * of 3 parsed from initialDate is stored as 2.
     */
    public int hour;
    public int minute;
    public int day;
    public int month;
    public int year;
    /**
     * initialTime is expected as "hour:minute" and initialDate as "day.month.year". An empty
     * string means that part is not set. onCreateView calls isEmpty on both, so neither may be
     * null.
     */
    public String initialTime;
    public String initialDate;
    public int cardIndex;

    public View.OnClickListener dateClickListener = v -> showDatePicker();
    public View.OnFocusChangeListener dateFocusListener = (v, hasFocus) -> {
        if (hasFocus) {
            showDatePicker();
        }
    };
    public View.OnClickListener timeClickListener = v -> showTimePicker();
    public View.OnFocusChangeListener timeFocusListener = (v, hasFocus) -> {
        if (hasFocus) {
            showTimePicker();
        }
    };
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.OkDateTime) {
                // A text field is filled only by onCreateView from a non-empty initial value or by
                // a picker listener. An empty field therefore means that part was never chosen.
                if ((timeText.getText().length() > 0) & (dateText.getText().length() > 0)) {
                    int position = cardIndex;
                    // The time is not zero-padded: hour 9 and minute 5 give "9:5". onCreateView's
                    // split-and-parse reads that form back correctly.
                    String time = hour + ":" + minute;
                    // formatDate receives the zero-based month, exactly as the field holds it.
                    String date = NotificationUtils.formatDate(day, month, year);
                    // Store the chosen reminder on the edited card and refresh its row
                    TDLInnerCard card = TDLEditor.cards.get(position);
                    card.time = time;
                    card.date = date;
                    card.hasAlarm = true;
                    TDLEditor.cards.set(position, card);
                    TDLEditor.adapter.notifyItemChanged(position);
                    // saveListener runs only after the card has been updated and the dialog
                    // dismissed, so it sees the new time, date and hasAlarm flag.
                    dismiss();
                    saveListener.run();
                } else {
                    boolean timeReminderRemoved = timeText.getText().length() == 0;
                    boolean dateReminderRemoved = dateText.getText().length() == 0;

                    // Only time missing shows SetTime. Only date missing shows SetDate. Both
                    // missing shows SetDateAndTime.
                    int messageId = (timeReminderRemoved & !dateReminderRemoved) ?
                            R.string.SetTime : (!timeReminderRemoved & dateReminderRemoved) ?
                            R.string.SetDate : R.string.SetDateAndTime;
                    Toast.makeText(v.getContext(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            day = dayOfMonth;
            month = monthOfYear;
            // The qualified name is needed because the parameter year shadows the field. The same
            // applies to minute in the time listener.
            DateTimePickerFragment.this.year = year;

            // The date text shows "Today" or "Tomorrow" when they apply, and the formatted date
            // otherwise. onCreateView uses the same rule for the initial date.
            if (NotificationUtils.isToday(dayOfMonth, monthOfYear, year)) {
                dateText.setText(getResources().getString(R.string.Today));
            } else if (NotificationUtils.isTomorrow(dayOfMonth, monthOfYear, year)) {
                dateText.setText(getResources().getString(R.string.Tomorrow));
            } else {
                dateText.setText(NotificationUtils.formatDate(dayOfMonth, monthOfYear, year));
            }
        }
    };
    public TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            hour = hourOfDay;
            DateTimePickerFragment.this.minute = minute;
            // The time is formatted according to the stored IS_24_HOUR_FORMAT setting, which
            // defaults to 0 when the setting is absent.
            int mode = App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0);
            timeText.setText(NotificationUtils.formatTime(getActivity(), hour, minute, mode));
        }
    };

    public DateTimePickerFragment() {
        this.removeListener = NoOpCallback.instance;
        this.saveListener = NoOpCallback.instance;
    }

    /**
     * The values go into the arguments bundle so the platform can hand them back after recreation.
     * The callbacks live only in fields, because a bundle cannot carry them.
     */
    public DateTimePickerFragment(Callback removeListener, Callback saveListener,
                                  int cardIndex, String initialTime, String initialDate) {
        this.removeListener = removeListener;
        this.saveListener = saveListener;
        Bundle arguments = new Bundle();
        arguments.putInt("cardIndex", cardIndex);
        arguments.putString("initialTime", initialTime);
        arguments.putString("initialDate", initialDate);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the values read here are already in place when
        // onCreateView parses them.
        cardIndex = getArguments().getInt("cardIndex");
        initialTime = getArguments().getString("initialTime");
        initialDate = getArguments().getString("initialDate");
    }

    public final void showDatePicker() {
        // The picker opens at the current selection, which onCreateView has already set to the
        // initial date or to today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), App.instance.dialogThemeStyle,
                dateSetListener, year, month, day);
        // The minimum date is one second before now. Earlier days cannot be chosen, while today
        // still can.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
        SharedPreferences preferences = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The first day of the week comes from the "Settings" preferences.
        datePickerDialog.getDatePicker().setFirstDayOfWeek(NotificationUtils.getFirstDayOfWeek(preferences));
        datePickerDialog.show();
    }

    public final void showTimePicker() {
        new TimePickerDialog(getActivity(), App.instance.dialogThemeStyle,
                timeSetListener, hour, minute,
                NotificationUtils.is24HourFormat(getActivity(), App.instance.preferencesManager))
                .show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_time_tdl_dialog, container);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // A transparent window background lets the layout's own shape show through. The cast on
        // the next line needs okButton's background to be a GradientDrawable, which is then tinted
        // with the theme's colorPrimaryDark.
        getDialog().getWindow().setBackgroundDrawable(drawable);
        okButton = view.findViewById(R.id.OkDateTime);

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, typedValue, true);
        ((GradientDrawable) okButton.getBackground()).setColor(typedValue.data);

        okButton.setOnClickListener(okClickListener);

        timeText = view.findViewById(R.id.TimeTDLEditText);
        // The field is made non-focusable so a tap goes to the click listener and opens the time
        // picker, never a soft keyboard. The date field below is handled the same way.
        timeText.setFocusable(false);
        timeText.setFocusableInTouchMode(false);
        timeText.setOnClickListener(timeClickListener);
        timeText.setOnFocusChangeListener(timeFocusListener);

        dateText = view.findViewById(R.id.DateTDLEditText);
        dateText.setFocusable(false);
        dateText.setFocusableInTouchMode(false);
        dateText.setOnClickListener(dateClickListener);
        dateText.setOnFocusChangeListener(dateFocusListener);

        // Example: "7:30" gives hour 7 and minute 30. An empty string starts the picker at the
        // current time.
        if (!initialTime.isEmpty()) {
            String[] timeParts = initialTime.split(":");
            hour = Integer.parseInt(timeParts[0]);
            minute = Integer.parseInt(timeParts[1]);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        if (!initialDate.isEmpty()) {
            // split takes a regular expression, so the dot is escaped. A bare dot would match
            // every character and leave no usable parts.
            String[] dateParts = initialDate.split("\\.");
            day = Integer.parseInt(dateParts[0]);
            month = Integer.parseInt(dateParts[1]) - 1;
            year = Integer.parseInt(dateParts[2]);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
        }
        // The time text stays empty when there is no initial time, even though hour and minute
        // hold the current time. OK keeps reporting the time as missing until the user picks one.
        timeText.setText(!initialTime.isEmpty()
                ? NotificationUtils.formatTimeString(getActivity(), initialTime,
                        App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0))
                : "");

        // The same rule applies to the date: with no initial date the text stays empty until a
        // date is picked.
        if (!initialDate.isEmpty()) {
            if (NotificationUtils.isToday(day, month, year)) {
                dateText.setText(getResources().getString(R.string.Today));
            } else if (NotificationUtils.isTomorrow(day, month, year)) {
                dateText.setText(getResources().getString(R.string.Tomorrow));
            } else {
                dateText.setText(NotificationUtils.formatDate(day, month, year));
            }
        }

        removeTimeButton = view.findViewById(R.id.RemoveTime);
        // Unlike OK, the remove button runs its callback first and dismisses the dialog
        // afterwards.
        removeTimeButton.setOnClickListener(v -> {
            removeListener.run();
            dismiss();
        });

        return view;
    }
}
