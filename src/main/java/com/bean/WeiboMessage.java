/*
 * Holds one microblog message as plain fields with getters and setters, and lets it travel between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the same
 * subset of fields in the same order, and a nested source message rides along recursively through
 * writeParcelable and readParcelable. Equality and hashing rest on the timestamp alone, so two
 * objects with the same timeStamp count as one message in sets, maps and list lookups.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WeiboMessage implements Parcelable {
	private String text;
	private String origtext;
	private String sendtime;
	private String from;
	private String id;
	private String smallImageUrl;
	private String BigImageUrl;
	private int tag;
	private String nickName;
	private String head;
	private String isvip;
	//第三方用户账号
	private String account;
	private String isLast;
	private String timeStamp;
	private String where;
	//消息类型，有图片还是视频
	private String type;
	//转发数目
	private int count;
	//评论数目
	private int mcount;
	
	//转发或者评论的来源微博账号
	private int sourceCount;
	private int sourceMcount;
	private String sourceFrom;
	private String sourceTimeStamp;
	/**
	 * Starts as an empty string, so a message built with the no-argument constructor returns ""
	 * rather than null; the Parcel constructor overwrites it with whatever was written, which may
	 * be null.
	 */
	private String sourceNickName="";
	//视频网站的视频条目的来源
	private String fromUrl;
	//视频条目的图片
	private String videoimg;
	
	/**
	 * Like videoimg, this field and every one below it through toHead is not written by
	 * writeToParcel, so a copy rebuilt from a Parcel holds null or false for each of them.
	 */
	private String in_reply_to_screen_name;
	private String in_reply_to_user_id;
	private String in_repley_to_status_id;
	private boolean truncated;
	private boolean favorited;
	private String geo;
	private String bind_user_account;
	/**
	 * A nested message of the same type; a chain of sources is written and read depth-first, each
	 * level carrying its own parcelled fields.
	 */
	private WeiboMessage source;
	//#私信发送内容
	private String toAccount;
	private String toNick;
	private String toHead;

	public WeiboMessage() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: a Parcel carries no field
	 * names, so adding, removing or reordering a field on one side without the other shifts every
	 * later read onto the wrong value. Passing this class's loader to readParcelable lets the
	 * nested source be rebuilt as a WeiboMessage.
	 */
	public WeiboMessage(Parcel in) {
		text = in.readString();
		origtext = in.readString();
		sendtime = in.readString();
		from = in.readString();
		id = in.readString();
		smallImageUrl = in.readString();
		BigImageUrl = in.readString();
		tag = in.readInt();
		nickName = in.readString();
		head = in.readString();
		isvip = in.readString();
		account = in.readString();
		isLast = in.readString();
		timeStamp = in.readString();
		where = in.readString();
		type=in.readString();
		count=in.readInt();
		mcount=in.readInt();
		sourceCount=in.readInt();
		sourceMcount = in.readInt();
		sourceFrom=in.readString();
		sourceTimeStamp=in.readString();
		sourceNickName=in.readString();
		fromUrl=in.readString();
		source = in.readParcelable(WeiboMessage.class.getClassLoader());
	}

	public int getSourceCount() {
		return sourceCount;
	}

	public void setSourceCount(int sourceCount) {
		this.sourceCount = sourceCount;
	}

	public String getSourceNickName() {
		return sourceNickName;
	}

	public void setSourceNickName(String sourceNickName) {
		this.sourceNickName = sourceNickName;
	}

	public String getSourceTimeStamp() {
		return sourceTimeStamp;
	}

	public void setSourceTimeStamp(String sourceTimeStamp) {
		this.sourceTimeStamp = sourceTimeStamp;
	}

	public String getSourceFrom() {
		return sourceFrom;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public int getSourceMcount() {
		return sourceMcount;
	}

	public void setSourceMcount(int sourceMcount) {
		this.sourceMcount = sourceMcount;
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public String getToNick() {
		return toNick;
	}

	public void setToNick(String toNick) {
		this.toNick = toNick;
	}

	public String getToHead() {
		return toHead;
	}

	public void setToHead(String toHead) {
		this.toHead = toHead;
	}

	public WeiboMessage getSource() {
		return source;
	}

	public void setSource(WeiboMessage source) {
		this.source = source;
	}

	public String getBind_user_account() {
		return bind_user_account;
	}

	public void setBind_user_account(String bind_user_account) {
		this.bind_user_account = bind_user_account;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public void setTruncated(boolean truncated) {
		this.truncated = truncated;
	}

	public String getIn_repley_to_status_id() {
		return in_repley_to_status_id;
	}

	public void setIn_repley_to_status_id(String in_repley_to_status_id) {
		this.in_repley_to_status_id = in_repley_to_status_id;
	}

	public String getIn_reply_to_user_id() {
		return in_reply_to_user_id;
	}

	public void setIn_reply_to_user_id(String in_reply_to_user_id) {
		this.in_reply_to_user_id = in_reply_to_user_id;
	}

	public String getIn_reply_to_screen_name() {
		return in_reply_to_screen_name;
	}

	public void setIn_reply_to_screen_name(String in_reply_to_screen_name) {
		this.in_reply_to_screen_name = in_reply_to_screen_name;
	}

	public String getVideoimg() {
		return videoimg;
	}

	public void setVideoimg(String videoimg) {
		this.videoimg = videoimg;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type=type;
	}
	
	public String getWhere() {
		return where;
	}
	
	public void setWhere(String where) {
		this.where=where;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public String getBigImageUrl() {
		return BigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.BigImageUrl = bigImageUrl;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account=account;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count=count;
	}
	
	public int getMcount() {
		return mcount;
	}
	
	public void setMcount(int mcount) {
		this.mcount=mcount;
	}
	
	public String getIsvip() {
		return isvip;
	}
	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getOrigtext() {
		return origtext;
	}
	public void setOrigtext(String origtext) {
		this.origtext = origtext;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}
	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		// Falls back to Object's form of class name plus hash code; since hashCode is overridden,
		// the number shown comes from the timestamp.
		return super.toString();
	}

	/**
	 * Compares by timeStamp only, so two messages with different text but the same timestamp are
	 * equal. The receiver's own timestamp is dereferenced, so it must be non-null when compared
	 * with another WeiboMessage; a null timestamp on the argument just yields false.
	 */
	public boolean equals(Object obj) {
		// result starts true so that !result serves as the false answer in the rejecting branches
		// below.
		boolean result = true;
		if (this == obj)
			return result;
		if (obj == null)
			return !result;
		if (!(obj instanceof WeiboMessage))
			return !result;
		WeiboMessage oMessage = (WeiboMessage) obj;
		return getTimeStamp().equals(oMessage.getTimeStamp());
	}

	/**
	 * Hashes on timeStamp alone, in step with equals.
	 */
	@Override
	public int hashCode() {
		return timeStamp == null ? 0 : timeStamp.hashCode();
	}

	public boolean isSinaUser() {
		// The constant is the receiver, so a null where gives false instead of throwing.
		return "sina".equals(getWhere());
	}

	/**
	 * Zero because the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * flag is forwarded to the nested source's writeParcelable so it is written under the same
	 * flags. A null source is written as a null marker and read back as null by the constructor.
	 */
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(text);
		dest.writeString(origtext);
		dest.writeString(sendtime);
		dest.writeString(from);
		dest.writeString(id);
		dest.writeString(smallImageUrl);
		dest.writeString(BigImageUrl);
		dest.writeInt(tag);
		dest.writeString(nickName);
		dest.writeString(head);
		dest.writeString(isvip);
		dest.writeString(account);
		dest.writeString(isLast);
		dest.writeString(timeStamp);
		dest.writeString(where);
		dest.writeString(type);
		dest.writeInt(count);
		dest.writeInt(mcount);
		dest.writeInt(sourceCount);
		dest.writeInt(sourceMcount);
		dest.writeString(sourceFrom);
		dest.writeString(sourceTimeStamp);
		dest.writeString(sourceNickName);
		dest.writeString(fromUrl);
		dest.writeParcelable(source, flag);
	}

	/**
	 * Required by Parcelable: Android looks up this static field by name to rebuild messages,
	 * including each nested source, and to allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<WeiboMessage> CREATOR = new Parcelable.Creator<WeiboMessage>() {
		public WeiboMessage[] newArray(int size) {
			return new WeiboMessage[size];
		}

		public WeiboMessage createFromParcel(Parcel source) {
			return new WeiboMessage(source);
		}
	};
}
