/*
 * Mutable holder for one investment listing; every field is set and read through plain accessors
 * with no parsing or validation. Most values are kept as strings, so any numeric conversion of
 * rate, amounts or percent is left to the caller. Accessor names follow the field names as
 * written, including getmId/setmId and getMaximun/setMaximun, so callers must use those exact
 * spellings.
 */
package com.brabeno.borrow.bean;

public class InvestInfo {

	private String mId;
	private String title;
	private String apr;
	private String deadline;
	private String minimum;
	private String maximun;
	/**
	 * The int fields ltype and status default to 0 when never set, so 0 cannot be told apart from
	 * a missing value.
	 */
	private int ltype;
	private String amount;
	private String usableMoney;
	private String percent;
	private int status;
	private String exptime;
	private String fulltime;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getMaximun() {
		return maximun;
	}

	public void setMaximun(String maximun) {
		this.maximun = maximun;
	}

	public int getLtype() {
		return ltype;
	}

	public void setLtype(int ltype) {
		this.ltype = ltype;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUsableMoney() {
		return usableMoney;
	}

	public void setUsableMoney(String usableMoney) {
		this.usableMoney = usableMoney;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExptime() {
		return exptime;
	}

	public void setExptime(String exptime) {
		this.exptime = exptime;
	}

	public String getFulltime() {
		return fulltime;
	}

	public void setFulltime(String fulltime) {
		this.fulltime = fulltime;
	}
}
