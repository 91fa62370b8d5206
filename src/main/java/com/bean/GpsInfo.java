package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GpsInfo implements Parcelable {
	private String name;
	private String addr;
	private String dtype;
	private double pointx;
	private double pointy;
	private double dist;
	private String catalog;
	private String uid;

	public GpsInfo() {
		super();
	}

	public GpsInfo(String name, String addr, String dtype, double pointx,
			double pointy, double dist, String catalog, String uid) {
		super();
		this.name = name;
		this.addr = addr;
		this.dtype = dtype;
		this.pointx = pointx;
		this.pointy = pointy;
		this.dist = dist;
		this.catalog = catalog;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public double getPointx() {
		return pointx;
	}

	public void setPointx(double pointx) {
		this.pointx = pointx;
	}

	public double getPointy() {
		return pointy;
	}

	public void setPointy(double pointy) {
		this.pointy = pointy;
	}

	public double getDist() {
		return dist;
	}

	public void setDist(double dist) {
		this.dist = dist;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "GpsInfo [name=" + name + ", addr=" + addr + ", dtype=" + dtype
				+ ", pointx=" + pointx + ", pointy=" + pointy + ", dist="
				+ dist + ", catalog=" + catalog + ", uid=" + uid + "]";
	}

	public static final Parcelable.Creator<GpsInfo> CREATOR = new Creator<GpsInfo>() {

		public GpsInfo[] newArray(int size) {
			return new GpsInfo[size];
		}

		public GpsInfo createFromParcel(Parcel source) {
			return new GpsInfo(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(addr);
		dest.writeString(dtype);
		dest.writeDouble(pointx);
		dest.writeDouble(pointy);
		dest.writeDouble(dist);
		dest.writeString(catalog);
		dest.writeString(uid);
	}

	public GpsInfo(Parcel in) {
		name = in.readString();
		addr = in.readString();
		dtype = in.readString();
		pointx = in.readDouble();
		pointy = in.readDouble();
		dist = in.readDouble();
		catalog = in.readString();
		uid = in.readString();
	}

}
