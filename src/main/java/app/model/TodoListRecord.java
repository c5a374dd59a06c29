/*
 * Holds one to-do list's name, sorted flag, id, timestamps and display order under short Gson
 * keys. itemCount and checkedCount are transient, so Gson with default settings neither writes nor
 * reads them, and they have to be filled in from elsewhere.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class TodoListRecord {
    @SerializedName("nm")
    public String name;
    @SerializedName("so")
    public boolean sorted;
    @SerializedName("id")
    public int recordId;
    public transient int itemCount;
    public transient int checkedCount;
    @SerializedName("cr")
    public long timeCreated;
    @SerializedName("oI")
    public int orderIndex;
    @SerializedName("mo")
    public long timeModified;

    public TodoListRecord(String name, int recordId, boolean sorted, int itemCount, int checkedCount,
                          long timeCreated, int orderIndex) {
        this.name = name;
        this.sorted = sorted;
        this.recordId = recordId;
        this.itemCount = itemCount;
        this.checkedCount = checkedCount;
        this.timeCreated = timeCreated;
        this.orderIndex = orderIndex;
        // timeModified starts equal to timeCreated, so a new list counts as unmodified.
        this.timeModified = timeCreated;
    }
}
