/*
 * Parcelable category value whose identity is its int id alone: equals and hashCode look only at
 * id, so two instances with different names or drawables count as the same category in sets, maps
 * and list lookups. The parcel carries id, name, drawable and order, in that order.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类（内容库分类、图片库分类），按id判断是否相同
 */
public class PPCategory implements Parcelable {
	private int id;
	private String name;
	private int drawable;
	private int order;

	public PPCategory() {
		super();
	}

	public PPCategory(int id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof PPCategory) {
			return ((PPCategory) o).getId() == getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public static final Parcelable.Creator<PPCategory> CREATOR = new Creator<PPCategory>() {

		public PPCategory[] newArray(int size) {
			return new PPCategory[size];
		}

		public PPCategory createFromParcel(Parcel source) {
			return new PPCategory(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The private constructor below reads the fields back in exactly this order, so a new field
	 * must go in at the same position in both methods, or every later value lands in the wrong
	 * field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(drawable);
		dest.writeInt(order);
	}

	private PPCategory(Parcel in) {
		id = in.readInt();
		name = in.readString();
		drawable = in.readInt();
		order = in.readInt();
	}
}
