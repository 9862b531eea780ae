/*
 * Plain holder for a notice: a string id, title and detail, plus a long time. The class itself
 * does not fix the time's unit; UtilDate can format either milliseconds or seconds. Every field
 * stays at its default, null or 0, until set.
 */
package com.brabeno.borrow.bean;

public class Notice {

	private String id;
	private String title;
	private String detail;
	private long time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
