/*
 * Holds one to-do entry, or a subtask when isSubtask is set and parentId points at its parent. It
 * can travel two ways. Gson writes it as JSON using the short two-letter keys. Android Parcel
 * copies it between components in the fixed field order that writeToParcel and the Parcel
 * constructor share.
 */
package com.gd.aiwnext.deal.Cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TDLInnerCard implements Parcelable  {

    /**
     * Gson matches these keys, not the field names, so changing a key stops older JSON from
     * filling that field.
     */
    @SerializedName("ei")
    public int elementId;
    @SerializedName("ii")
    public int itemId;
    @SerializedName("pi")
    public int pendingId;

    @SerializedName("no")
    public String name;
    @SerializedName("ti")
    public String time;
    @SerializedName("da")
    public String date;

    @SerializedName("ch")
    public boolean checked;
    @SerializedName("ha")
    public boolean hasAlarm;


    @SerializedName("cr")
    public long createdTime;

    @SerializedName("mo")
    public long modifiedTime;

    @SerializedName("is")
    public boolean isSubtask;

    @SerializedName("pt")
    public int parentId;

    /**
     * Leaves every field at its default: 0 for numbers, false for booleans and null for strings.
     */
    public TDLInnerCard(){}

    /**
     * The argument order differs from the field order, with pendingId coming after hasAlarm, so
     * callers must follow this signature.
     */
    public TDLInnerCard(int elementId, int itemId,  String name, String time, String date,  boolean checked, boolean hasAlarm, int pendingId, long createdTime,boolean isSubtask,int parentId) {
        this.elementId = elementId;
        this.itemId = itemId;
        this.name = name;
        this.time = time;
        this.date =date;

        this.checked=checked;
        this.hasAlarm=hasAlarm;

        this.pendingId=pendingId;
        this.createdTime= createdTime;
        // A new card starts with its modified time equal to its creation time.
        this.modifiedTime=createdTime;

        this.isSubtask = isSubtask;

        this.parentId=parentId;

    }
    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side makes
     * every later value land in the wrong field.
     */
    public TDLInnerCard(Parcel in) {
        elementId = in.readInt();
        itemId = in.readInt();
        pendingId = in.readInt();
        name = in.readString();
        time = in.readString();
        date = in.readString();
        // Each boolean is one byte, and any nonzero value reads as true.
        checked = in.readByte() != 0;
        hasAlarm = in.readByte() != 0;
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        isSubtask = in.readByte() != 0;
        parentId = in.readInt();
    }

    public static final Creator<TDLInnerCard> CREATOR = new Creator<TDLInnerCard>() {
        @Override
        public TDLInnerCard createFromParcel(Parcel in) {
            return new TDLInnerCard(in);
        }

        @Override
        public TDLInnerCard[] newArray(int size) {
            return new TDLInnerCard[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because the card carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(elementId);
        dest.writeInt(itemId);
        dest.writeInt(pendingId);
        dest.writeString(name);
        dest.writeString(time);
        dest.writeString(date);
        // Booleans are written as 1 or 0 because this code stores them through writeByte.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (hasAlarm ? 1 : 0));
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeByte((byte) (isSubtask ? 1 : 0));
        dest.writeInt(parentId);
    }
}
