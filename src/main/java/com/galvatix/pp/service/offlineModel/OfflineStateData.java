/*
 * Parcelable state of one offline download item. The controller sends it to OfflineService in the
 * start Intent, and the service sends it back in each broadcast. Fields are parceled in a fixed
 * order (name, id, over, success, percent). Equality uses the id alone, so the controller can find
 * its own entry for an incoming copy and replace it.
 */
package com.galvatix.pp.service.offlineModel;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineStateData implements Parcelable {

	private int id;

	private String name;

	/**
	 * Set when the item finishes or is stopped. The service reads it between steps to stop early.
	 */
	private boolean over = false;

	private boolean success = false;

	/**
	 * Holds a count: images saved so far, then the configured page count at the end. It is not
	 * limited to 0–100.
	 */
	private int percent = 0;

	public OfflineStateData() {
	}

	public OfflineStateData(String name, int id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Reads in the same order writeToParcel writes. Changing one order without the other corrupts
	 * every later field.
	 */
	private OfflineStateData(Parcel in) {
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

	private boolean getBooleanFromByte(byte aByte) {
		// Only the byte 1 gives true; any other value reads as false.
		return aByte == 1 ? true : false;
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<OfflineStateData> CREATOR = new Creator<OfflineStateData>() {

		public OfflineStateData[] newArray(int size) {
			return new OfflineStateData[size];
		}

		public OfflineStateData createFromParcel(Parcel source) {
			return new OfflineStateData(source);
		}

	};
	
	@Override
	public boolean equals(Object o) {
		// Ids alone decide equality, so remove(item) in the controller drops the first entry with
		// that id.
		if(o != null && o instanceof OfflineStateData) {
			OfflineStateData data = (OfflineStateData) o;
			return data.getId() == getId();
		}
		return false;
	}
}
