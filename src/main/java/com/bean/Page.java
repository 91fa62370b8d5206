/*
 * Parcelable paging state that holds the current page number, a total page count and flags for
 * whether a next or previous page exists. Each value is set on its own, and none of them is
 * derived from the others.
 */
package com.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分页信息：当前页、总页数、是否有上一页/下一页
 */
public class Page implements Parcelable {
	private int curPage;
	private int totalPage;
	private boolean hasNextPage;
	private boolean hasPrePage;

	public Page() {
		super();
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public void setHasPrePage(boolean hasPrePage) {
		this.hasPrePage = hasPrePage;
	}

	public static final Parcelable.Creator<Page> CREATOR = new Creator<Page>() {

		public Page[] newArray(int size) {
			return new Page[size];
		}

		public Page createFromParcel(Parcel source) {
			return new Page(source);
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the private constructor; booleans go out as 1 or 0 and read back
	 * as true only for 1.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(curPage);
		dest.writeInt(totalPage);
		dest.writeInt(hasNextPage ? 1 : 0);
		dest.writeInt(hasPrePage ? 1 : 0);
	}

	private Page(Parcel in) {
		curPage = in.readInt();
		totalPage = in.readInt();
		hasNextPage = in.readInt() == 1;
		hasPrePage = in.readInt() == 1;
	}
}
