/*
 * Plain mutable holder for one library category row: an int id, a name, an isselect value and an
 * index, each set and read through unchecked accessors.
 */
package com.bean;

/**
 * 内容库的一个分类（本地表wei_library的一行）
 */
public class ContentLibrary {
	private int id;
	private String name;
	private int isselect;
	private int index;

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

	public int getIsselect() {
		return isselect;
	}

	public void setIsselect(int isselect) {
		this.isselect = isselect;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
