/*
 * Holds one undertaken record as plain fields with getters and setters and no logic. Every value
 * is a String except apr, which is an int.
 */
package com.brabeno.borrow.bean;

public class UndertakeInfo {
	
	private String id;
	private String username;
	private String lid;
	private String add_date;
	private String chengben;
	private String amount;
	private String shengqi;
	/**
	 * Unlike the String apr in ClaimsInfo, this one is an int, so it cannot hold a fractional
	 * value, and an unset one reads 0.
	 */
	private int apr;
	
	private String trans_date;
	
	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}

	public String getusername() {
		return username;
	}

	public void setusername(String username) {
		this.username = username;
	}
	
	public String getlid() {
		return lid;
	}

	public void setlid(String lid) {
		this.lid = lid;
	}

	public String getadd_date() {
		return add_date;
	}

	public void setadd_date(String add_date) {
		this.add_date = add_date;
	}
	
	public String getchengben() {
		return chengben;
	}

	public void setchengben(String chengben) {
		this.chengben = chengben;
	}
	
	public String getamount() {
		return amount;
	}

	public void setamount(String amount) {
		this.amount = amount;
	}
	
	public String getshengqi() {
		return shengqi;
	}

	public void setshengqi(String shengqi) {
		this.shengqi = shengqi;
	}
	
	public int getapr() {
		return apr;
	}

	public void setapr(int apr) {
		this.apr = apr;
	}
	
	/**
	 * Only these trans_date accessors use a capitalised name; the others keep the lowercase field
	 * names.
	 */
	public String getTrans_date() {
		return trans_date;
	}

	public void setTrans_date(String trans_date) {
		this.trans_date = trans_date;
	}

}
