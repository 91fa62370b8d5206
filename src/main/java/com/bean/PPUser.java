/*
 * Parcelable profile of a user account that holds identity fields, token data, profile text,
 * counters and relationship flags. Equality and the hash code depend only on account, so two
 * snapshots of the same account compare equal even when their counts or flags differ.
 * writeToParcel and the private Parcel constructor move every field in one fixed order, and
 * booleans travel as the ints 1 and 0.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微博用户（自己绑定的账号或别人）。同一账号(account)即同一用户
 */
public class PPUser implements Parcelable {
	/**
	 * Identity key for equals and hashCode; it may be null, and then the user is equal to every
	 * other user whose account is also null.
	 */
	private String account;
	private String nick;
	private String headUrl;
	private int type;
	/**
	 * The token and its secret are written into the parcel like every other field, so they travel
	 * with any Intent or Bundle that carries this object.
	 */
	private String token;
	private String token_secret;
	/**
	 * Kept as a String, not a number, both in the object and in the parcel.
	 */
	private String expires_in;
	private String bid;
	private String sex;
	private String domain;
	private String email;
	private String location;
	private String city_code;
	private String province_code;
	private String introduction;
	private String verifyInfo;
	private String url;
	private int fanNum;
	private int idolNum;
	private int tweetNum;
	private int favouritesNum;
	private int mention_counts;
	private boolean isent;
	private boolean myBlack;
	private boolean myfans;
	private boolean myidol;
	private boolean vip;
	private boolean is_bind_pp;

	public PPUser() {
		super();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken_secret() {
		return token_secret;
	}

	public void setToken_secret(String token_secret) {
		this.token_secret = token_secret;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getVerifyInfo() {
		return verifyInfo;
	}

	public void setVerifyInfo(String verifyInfo) {
		this.verifyInfo = verifyInfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFanNum() {
		return fanNum;
	}

	public void setFanNum(int fanNum) {
		this.fanNum = fanNum;
	}

	public int getIdolNum() {
		return idolNum;
	}

	public void setIdolNum(int idolNum) {
		this.idolNum = idolNum;
	}

	public int getTweetNum() {
		return tweetNum;
	}

	public void setTweetNum(int tweetNum) {
		this.tweetNum = tweetNum;
	}

	public int getFavouritesNum() {
		return favouritesNum;
	}

	public void setFavouritesNum(int favouritesNum) {
		this.favouritesNum = favouritesNum;
	}

	public int getMention_counts() {
		return mention_counts;
	}

	public void setMention_counts(int mention_counts) {
		this.mention_counts = mention_counts;
	}

	public boolean isIsent() {
		return isent;
	}

	public void setIsent(boolean isent) {
		this.isent = isent;
	}

	public boolean isMyBlack() {
		return myBlack;
	}

	public void setMyBlack(boolean myBlack) {
		this.myBlack = myBlack;
	}

	public boolean isMyfans() {
		return myfans;
	}

	public void setMyfans(boolean myfans) {
		this.myfans = myfans;
	}

	public boolean isMyidol() {
		return myidol;
	}

	public void setMyidol(boolean myidol) {
		this.myidol = myidol;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isIs_bind_pp() {
		return is_bind_pp;
	}

	public void setIs_bind_pp(boolean is_bind_pp) {
		this.is_bind_pp = is_bind_pp;
	}

	/**
	 * Compares account only. The same instance gives true, and null or a non-PPUser gives false.
	 * Otherwise two null accounts match, and a null account never matches a non-null one; for
	 * example, users with account "a" and fan counts 10 and 20 are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof PPUser))
			return false;
		String other = ((PPUser) o).getAccount();
		return account == null ? other == null : account.equals(other);
	}

	/**
	 * Agrees with equals by hashing account alone, with 0 for a null account, so equal users
	 * always produce equal hash codes.
	 */
	@Override
	public int hashCode() {
		return account == null ? 0 : account.hashCode();
	}

	/**
	 * The Parcelable contract requires this static field; Android finds it by name to rebuild
	 * PPUser objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PPUser> CREATOR = new Creator<PPUser>() {

		public PPUser[] newArray(int size) {
			return new PPUser[size];
		}

		public PPUser createFromParcel(Parcel source) {
			return new PPUser(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all 28 fields in declaration order: 17 strings and the int type first, then five
	 * counters, then six boolean flags. The private constructor reads them in this same sequence,
	 * so inserting a field in only one of the two places shifts every later value into the wrong
	 * field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(nick);
		dest.writeString(headUrl);
		dest.writeInt(type);
		dest.writeString(token);
		dest.writeString(token_secret);
		dest.writeString(expires_in);
		dest.writeString(bid);
		dest.writeString(sex);
		dest.writeString(domain);
		dest.writeString(email);
		dest.writeString(location);
		dest.writeString(city_code);
		dest.writeString(province_code);
		dest.writeString(introduction);
		dest.writeString(verifyInfo);
		dest.writeString(url);
		dest.writeInt(fanNum);
		dest.writeInt(idolNum);
		dest.writeInt(tweetNum);
		dest.writeInt(favouritesNum);
		dest.writeInt(mention_counts);
		dest.writeInt(isent ? 1 : 0);
		dest.writeInt(myBlack ? 1 : 0);
		dest.writeInt(myfans ? 1 : 0);
		dest.writeInt(myidol ? 1 : 0);
		dest.writeInt(vip ? 1 : 0);
		dest.writeInt(is_bind_pp ? 1 : 0);
	}

	/**
	 * Reads the fields in the order writeToParcel writes them; a flag becomes true only when its
	 * stored int is exactly 1, so 0 or any other value reads back as false.
	 */
	private PPUser(Parcel in) {
		account = in.readString();
		nick = in.readString();
		headUrl = in.readString();
		type = in.readInt();
		token = in.readString();
		token_secret = in.readString();
		expires_in = in.readString();
		bid = in.readString();
		sex = in.readString();
		domain = in.readString();
		email = in.readString();
		location = in.readString();
		city_code = in.readString();
		province_code = in.readString();
		introduction = in.readString();
		verifyInfo = in.readString();
		url = in.readString();
		fanNum = in.readInt();
		idolNum = in.readInt();
		tweetNum = in.readInt();
		favouritesNum = in.readInt();
		mention_counts = in.readInt();
		isent = in.readInt() == 1;
		myBlack = in.readInt() == 1;
		myfans = in.readInt() == 1;
		myidol = in.readInt() == 1;
		vip = in.readInt() == 1;
		is_bind_pp = in.readInt() == 1;
	}
}
