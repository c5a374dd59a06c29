/*
 * Holds one alarm as public fields, each mapped by @SerializedName to a short key in Gson's JSON.
 * Renaming a Java field therefore keeps the JSON form intact, while changing a key stops earlier
 * data from being read into that field. compareTo orders alarms by time of day.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class AlarmRecord implements Comparable<AlarmRecord> {
    @SerializedName("cm")
    public String comment;
    @SerializedName("ti")
    public String time;
    @SerializedName("pi")
    public int pendingId;
    @SerializedName("ru")
    public boolean running;
    @SerializedName("in")
    public String info;
    @SerializedName("so")
    public String uri;
    @SerializedName("dt")
    public String data;
    @SerializedName("cr")
    public long timeCreated;
    @SerializedName("md")
    public long timeModified;
    @SerializedName("fwi")
    public String firstWeek;
    @SerializedName("swi")
    public String secondWeek;
    @SerializedName("twi")
    public String thirdWeek;
    @SerializedName("ftwi")
    public String fourthWeek;
    @SerializedName("vl")
    public int volume;
    @SerializedName("tp")
    public int type;
    @SerializedName("mw")
    public int maxWeeks;
    @SerializedName("cw")
    public int currentWeek;
    @SerializedName("vi")
    public boolean vibrate;
    @SerializedName("ed")
    public boolean repeatEveryday;
    @SerializedName("gw")
    public boolean gentleWakeup;

    /**
     * The constructor takes no modification time. timeModified starts equal to timeCreated, so a
     * new record counts as unmodified.
     */
    public AlarmRecord(String comment, String time, int pendingId, boolean running, String info,
                       String uri, String data, long timeCreated, String firstWeek,
                       String secondWeek, String thirdWeek, String fourthWeek, int volume,
                       int type, int maxWeeks, int currentWeek, boolean vibrate, boolean repeatEveryday,
                       boolean gentleWakeup) {
        this.comment = comment;
        this.time = time;
        this.pendingId = pendingId;
        this.running = running;
        this.info = info;
        this.uri = uri;
        this.data = data;
        this.timeCreated = timeCreated;
        this.timeModified = timeCreated;
        this.firstWeek = firstWeek;
        this.secondWeek = secondWeek;
        this.thirdWeek = thirdWeek;
        this.fourthWeek = fourthWeek;
        this.volume = volume;
        this.type = type;
        this.maxWeeks = maxWeeks;
        this.currentWeek = currentWeek;
        this.vibrate = vibrate;
        this.repeatEveryday = repeatEveryday;
        this.gentleWakeup = gentleWakeup;
    }

    /**
     * Splits time as "hour:minute" and compares the parts as numbers, so "9:00" sorts before
     * "10:00", unlike a plain string comparison. Example: "7:05" against "12:00" returns -1 on the
     * hours. "9:30" against "9:05" falls through to the minutes, 30 against 5, and returns a
     * positive value. A time without a colon, or with non-numeric parts, throws.
     */
    @Override
    public int compareTo(AlarmRecord other) {
        String[] thisTime = this.time.split(":");
        String[] otherTime = other.time.split(":");
        int thisHour = Integer.parseInt(thisTime[0]);
        int otherHour = Integer.parseInt(otherTime[0]);
        int thisMinute = Integer.parseInt(thisTime[1]);
        int otherMinute = Integer.parseInt(otherTime[1]);

        // The hours decide the order first. The minutes are compared only when the hours are
        // equal.
        if (thisHour > otherHour) {
            return 1;
        }
        if (thisHour < otherHour) {
            return -1;
        }
        return Integer.compare(thisMinute, otherMinute);
    }
}
