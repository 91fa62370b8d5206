package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PPMessage implements Parcelable {
	public static final int TYPE_ORIGINAL = 1;
	public static final int TYPE_FORWARDING = 2;
	public static final int TYPE_PRIVATE = 3;
	public static final int TYPE_REPLY = 4;
	public static final int TYPE_REPLY_NULL = 5;
	
	public static final int TYPE_MENTION = 6;
	public static final int TYPE_COMMENT = 7;

	public static final int STATUS_NORMALL = 0;
	public static final int STATUS_SYSTEM_DELETE = 1;
	public static final int STATUS_USER_DELETE = 2;
	public static final int STATUS_ROOT_DELETE = 3;
	private int count;
	private int mcount;
	private String from;
	private long id;
	private String imageUrl;
	private String bigImageUrl;
	private String videoImageUrl;
	private PPMessage source;
	private int stauts;
	private String text;
	private long timestamp;
	private int type;
	private PPUser user;
	
	private String relay_wid;
	private String relay_username;
	private String relay_nickname;
	
	private long saveTimestamp;
	private int isSyncFC;
	private int islocalImage;
	
	private long driftsId;
	private int favorites;
	
	
	public PPMessage() {
		super();
	}

	
	public int getFavorites() {
		return favorites;
	}


	public void setFavorites(int favorites) {
		this.favorites = favorites;
	}


	public long getDriftsId() {
		return driftsId;
	}


	public void setDriftsId(long driftsId) {
		this.driftsId = driftsId;
	}

	public int getIslocalImage() {
		return islocalImage;
	}

	public void setIslocalImage(int islocalImage) {
		this.islocalImage = islocalImage;
	}


	public long getSaveTimestamp() {
		return saveTimestamp;
	}


	public void setSaveTimestamp(long saveTimestamp) {
		this.saveTimestamp = saveTimestamp;
	}


	public int getIsSyncFC() {
		return isSyncFC;
	}


	public void setIsSyncFC(int isSyncFC) {
		this.isSyncFC = isSyncFC;
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}
	public String getVideoImageUrl() {
		return videoImageUrl;
	}

	public void setVideoImageUrl(String videoImageUrl) {
		this.videoImageUrl = videoImageUrl;
	}
	public void setText(String text) {
		this.text = text;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMcount() {
		return mcount;
	}

	public void setMcount(int mcount) {
		this.mcount = mcount;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStauts() {
		return stauts;
	}

	public void setStauts(int stauts) {
		this.stauts = stauts;
	}

	public PPMessage getSource() {
		return source;
	}

	public void setSource(PPMessage source) {
		this.source = source;
	}

	public PPUser getUser() {
		return user;
	}

	public void setUser(PPUser user) {
		this.user = user;
	}

	public static final Parcelable.Creator<PPMessage> CREATOR = new Creator<PPMessage>() {

		public PPMessage[] newArray(int size) {
			return new PPMessage[size];
		}

		public PPMessage createFromParcel(Parcel source) {
			return new PPMessage(source);
		}
	};

	public int describeContents() {
		return 0;
	}


	public String getRelay_wid() {
		return relay_wid;
	}


	public void setRelay_wid(String relay_wid) {
		this.relay_wid = relay_wid;
	}


	public String getRelay_username() {
		return relay_username;
	}


	public void setRelay_username(String relay_username) {
		this.relay_username = relay_username;
	}


	public String getRelay_nickname() {
		return relay_nickname;
	}


	public void setRelay_nickname(String relay_nickname) {
		this.relay_nickname = relay_nickname;
	}


	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeString(from);
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeInt(mcount);
		dest.writeParcelable(source, flags);
		dest.writeInt(stauts);
		dest.writeString(text);
		dest.writeLong(timestamp);
		dest.writeInt(type);
		dest.writeParcelable(user, flags);
		dest.writeString(bigImageUrl);
		dest.writeString(videoImageUrl);
		
		dest.writeString(relay_wid);
		dest.writeString(relay_username);
		dest.writeString(relay_nickname);
		
		dest.writeLong(saveTimestamp);
		dest.writeInt(isSyncFC);
		
		dest.writeInt(islocalImage);
		dest.writeLong(driftsId);
		dest.writeInt(favorites);
	}

	private PPMessage(Parcel in) {
		count = in.readInt();
		from = in.readString();
		id = in.readLong();
		imageUrl = in.readString();
		mcount = in.readInt();
		source = in.readParcelable(PPMessage.class.getClassLoader());
		stauts = in.readInt();
		text = in.readString();
		timestamp = in.readLong();
		type = in.readInt();
		user = in.readParcelable(PPUser.class.getClassLoader());
		bigImageUrl = in.readString();
		videoImageUrl = in.readString();
		
		relay_wid = in.readString();
		relay_username = in.readString();
		relay_nickname = in.readString();
		saveTimestamp = in.readLong();
		isSyncFC = in.readInt();
		islocalImage = in.readInt();
		driftsId = in.readLong();
		favorites = in.readInt();
	}
	
	 public boolean equals(Object o) {
     return o != null && o instanceof PPMessage && ((PPMessage)o).getId() == this.getId();
 }

	/**
	 * Hashes on id alone, in step with equals.
	 */
	@Override
	public int hashCode() {
		return (int) (getId() ^ (getId() >>> 32));
	}
	
}
