package com.bean;

public class SmallAnalyse {
	private String date;
	private String hour;
	private String fansnum;
	private String fansgrow;
	private String idolnum;
	private String idolgrow;
	private String timestamp;
	
	private String shortDate;
	private String week;

	public SmallAnalyse(String date, String hour, String fansnum,
			String fansgrow, String idolnum, String idolgrow, String timestamp,
			String shortDate, String week) {
		this.date = date;
		this.hour = hour;
		this.fansnum = fansnum;
		this.fansgrow = fansgrow;
		this.idolnum = idolnum;
		this.idolgrow = idolgrow;
		this.timestamp = timestamp;
		this.shortDate = shortDate;
		this.week = week;
	}

	public String getShortDate() {
		return shortDate;
	}

	public void setShortDate(String shortDate) {
		this.shortDate = shortDate;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getFansnum() {
		return fansnum;
	}

	public void setFansnum(String fansnum) {
		this.fansnum = fansnum;
	}

	public String getFansgrow() {
		return fansgrow;
	}

	public void setFansgrow(String fansgrow) {
		this.fansgrow = fansgrow;
	}

	public String getIdolnum() {
		return idolnum;
	}

	public void setIdolnum(String idolnum) {
		this.idolnum = idolnum;
	}

	public String getIdolgrow() {
		return idolgrow;
	}

	public void setIdolgrow(String idolgrow) {
		this.idolgrow = idolgrow;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
