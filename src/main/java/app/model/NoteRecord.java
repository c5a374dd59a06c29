/*
 * A plain data holder for one note that Gson turns into JSON and back through the SerializedName
 * keys on its public fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The note record (NotesDB table Notes), stored as JSON through Gson under short keys. Changing a
 * key stops saved JSON from filling that field. Columns: text = note, title = title,
 * date = date, time = time, info = interval, pendingId = intpicker, priority = pi,
 * checked = run, externalIndex = order_id, color = color.
 */
public class NoteRecord {
    /**
     * A key missing from saved JSON leaves its field at the Java default: null for strings, 0 for
     * numbers and false for checked.
     */
    @SerializedName("no")
    public String text;
    @SerializedName("da")
    public String date;
    @SerializedName("ti")
    public String time;
    @SerializedName("in")
    public String info;
    @SerializedName("ipc")
    public String pendingId;
    @SerializedName("pi")
    public int priority;
    @SerializedName("ru")
    public boolean checked;
    /**
     * The created and modified times are longs, while date, time and info are kept as strings.
     */
    @SerializedName("cr")
    public long timeCreated;
    /**
     * Only the constructor sets this, by copying timeCreated; any later change comes from outside
     * the class.
     */
    @SerializedName("mo")
    public long timeModified;
    @SerializedName("oI")
    public int externalIndex;
    @SerializedName("tIt")
    public String title;
    @SerializedName("cO")
    public int color;

    /**
     * The parameter order differs from the field order: title is second, and the order id and color
     * come last. The modified time starts equal to the created time.
     */
    public NoteRecord(String text, String title, String date, String time, String info,
                      String pendingId, int priority, boolean checked, long timeCreated,
                      int externalIndex, int color) {
        this.text = text;
        this.date = date;
        this.time = time;
        this.info = info;
        this.pendingId = pendingId;
        this.priority = priority;
        this.checked = checked;
        this.timeCreated = timeCreated;
        this.timeModified = timeCreated;
        this.externalIndex = externalIndex;
        this.title = title;
        this.color = color;
    }
}
