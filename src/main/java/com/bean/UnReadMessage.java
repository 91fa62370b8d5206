package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnReadMessage implements Parcelable {
	private String account;
	private String home;
	private String mentions;
	private String comments;
	private String privateMessageNum;
	
	public String getAccount() {
		return account;
	}


	public void setAccount(String account) {
		this.account = account;
	}


	public String getHome() {
		return home;
	}


	public void setHome(String home) {
		this.home = home;
	}


	public String getMentions() {
		return mentions;
	}


	public void setMentions(String mentions) {
		this.mentions = mentions;
	}


	public String getComments() {
		return comments;
	}


	public void setComments(String comments) {
		this.comments = comments;
	}


	public String getPrivateMessageNum() {
		return privateMessageNum;
	}


	public void setPrivateMessageNum(String privateMessageNum) {
		this.privateMessageNum = privateMessageNum;
	}


	public static final Parcelable.Creator<UnReadMessage> CREATOR = new Creator<UnReadMessage>() {

		public UnReadMessage[] newArray(int size) {
			return new UnReadMessage[size];
		}

		public UnReadMessage createFromParcel(Parcel source) {
			return new UnReadMessage(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(home);
		dest.writeString(mentions);
		dest.writeString(comments);
		dest.writeString(privateMessageNum);
	}

	private UnReadMessage(Parcel in) {
		account = in.readString();
		home = in.readString();
		mentions = in.readString();
		comments = in.readString();
		privateMessageNum = in.readString();
	}

	public UnReadMessage() {
		super();
	}

}
