package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppKeyBean implements Parcelable {
	private int type;
	private int appid = -1;
	private String appName;
	
	private String appkey;
	private String appsecret;
	private String bindurl;
	
	public AppKeyBean() {
		super();
	}
	
	public AppKeyBean(int type, int appid, String appName, String appkey,
			String appsecret, String bindurl) {
		super();
		this.type = type;
		this.appid = appid;
		this.appName = appName;
		this.appkey = appkey;
		this.appsecret = appsecret;
		this.bindurl = bindurl;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getAppsecret() {
		return appsecret;
	}
	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
	public String getBindurl() {
		return bindurl;
	}
	public void setBindurl(String bindurl) {
		this.bindurl = bindurl;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o!= null && o instanceof AppKeyBean) {
			AppKeyBean c = (AppKeyBean)o;
			if(c.getType() == getType() && c.getAppid() == getAppid()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "AppKeyBean [type=" + type + ", appid=" + appid + ", appName="
				+ appName + ", appkey=" + appkey + ", appsecret=" + appsecret
				+ ", bindurl=" + bindurl + "]";
	}

	public static final Parcelable.Creator<AppKeyBean> CREATOR = new Creator<AppKeyBean>() {

		public AppKeyBean[] newArray(int size) {
			return new AppKeyBean[size];
		}

		public AppKeyBean createFromParcel(Parcel source) {
			return new AppKeyBean(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(appid);
		dest.writeString(appName);
		dest.writeString(appkey);
		dest.writeString(appsecret);
		dest.writeString(bindurl);		
	}
	
	private AppKeyBean(Parcel in) {
		type = in.readInt();
		appid = in.readInt();
		appName = in.readString();
		appkey = in.readString();
		appsecret = in.readString();
		bindurl = in.readString();
		
	}
	
}
