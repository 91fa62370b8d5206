/*
 * Parcelable holder for one picture entry, a String id and an image URL, so the entry can be put
 * into Intent extras or Bundles.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片库里的一张图片：图片id(pid)和地址
 */
public class PicHallCatDetailModel implements Parcelable {
	private String id;
	private String url;

	public PicHallCatDetailModel() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static final Parcelable.Creator<PicHallCatDetailModel> CREATOR = new Creator<PicHallCatDetailModel>() {

		public PicHallCatDetailModel[] newArray(int size) {
			return new PicHallCatDetailModel[size];
		}

		public PicHallCatDetailModel createFromParcel(Parcel source) {
			return new PicHallCatDetailModel(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id and then url, which the private constructor reads back in the same order; either
	 * one may be null, because Parcel.writeString accepts null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	private PicHallCatDetailModel(Parcel in) {
		id = in.readString();
		url = in.readString();
	}
}
