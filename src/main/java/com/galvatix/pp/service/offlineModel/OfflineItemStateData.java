/*
 * Parcelable record of one item's offline-download state: id, name, whether it is over, whether it
 * succeeded, and a progress number. The private constructor and writeToParcel must read and write
 * the fields in the same order (name, id, over, success, percent). Booleans travel as single
 * bytes. Two records are equal when their ids match, whatever their other fields hold.
 */
package com.galvatix.pp.service.offlineModel;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineItemStateData implements Parcelable {

	private int id;

	private String name;

	private boolean over = false;

	private boolean success = false;

	private int percent = 0;

	public OfflineItemStateData() {
	}

	public OfflineItemStateData(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Reads in the exact order writeToParcel writes. Changing one order without the other shifts
	 * every later field.
	 */
	private OfflineItemStateData(Parcel in) {
		name = in.readString();
		id = in.readInt();
		over = getBooleanFromByte(in.readByte());
		success = getBooleanFromByte(in.readByte());
		percent = in.readInt();  
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public boolean getOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.name);
		dest.writeInt(this.id);

		dest.writeByte(getByteFromBoolean(over));
		dest.writeByte(getByteFromBoolean(success));
		dest.writeInt(percent);

	}

	private byte getByteFromBoolean(boolean bool) {
		return (byte) (bool ? 1 : 0);
	}

	/**
	 * Only the byte 1 gives true; any other value reads as false.
	 */
	private boolean getBooleanFromByte(byte aByte) {
		return aByte == 1 ? true : false;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<OfflineItemStateData> CREATOR = new Creator<OfflineItemStateData>() {

		public OfflineItemStateData[] newArray(int size) {
			return new OfflineItemStateData[size];
		}

		public OfflineItemStateData createFromParcel(Parcel source) {
			return new OfflineItemStateData(source);
		}

	};
	
	/**
	 * Compares ids only, so a record with new progress still equals the older record for the same
	 * id.
	 */
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof OfflineItemStateData) {
			OfflineItemStateData data = (OfflineItemStateData) o;
			return data.getId() == getId();
		}
		return false;
	}
}
