/*
 * Orders AlarmRecord objects by their own compareTo, and an argument of any other type fails the
 * cast.
 */
package app.alarms;

import app.model.AlarmRecord;

import java.util.Comparator;

public final class ComparableComparator implements Comparator {
    @Override
    public int compare(Object obj, Object obj2) {
        AlarmRecord alarmRecord = (AlarmRecord) obj;
        return alarmRecord.compareTo((AlarmRecord) obj2);
    }
}
