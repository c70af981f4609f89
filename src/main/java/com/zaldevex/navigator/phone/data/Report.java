/*
 * Plain data holder for one report: id, title, content, read flag, type, date as a millisecond
 * timestamp, tid, extra and an isSelected mark, each with a getter and setter. getDateFmt formats
 * the date for display.
 */
package com.zaldevex.navigator.phone.data;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One OBD report, a row of t_report (storage/DatabaseHelper): tid is kept in data1. isSelected is
 * only the list's check mark in delete mode and is not stored.
 */
public class Report {

	private int id;

	private String title;

	private String content;

	private int read;

	private int type;

	private long date;

	private String tid;

	private String extra;

	private int isSelected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDateFmt() {
		// Formats to the minute in the device's default time zone and drops the seconds. A new
		// SimpleDateFormat is built on each call because that class is not thread-safe, so no
		// instance is shared between calls.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(int isSelected) {
		this.isSelected = isSelected;
	}

}
