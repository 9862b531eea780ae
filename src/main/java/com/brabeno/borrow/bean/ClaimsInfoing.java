/*
 * Holds one transfer record as plain fields with getters and setters. The text values are Strings
 * and juid is an int, and TransferingAdapter reads them to fill a row.
 */
package com.brabeno.borrow.bean;

public class ClaimsInfoing {
	
	private String id;
	private String lid;
	private String add_date;
	private String chengben;
	private String amount;
	private String shengqi;
	/**
	 * Primitive, so an unset value is 0, which TransferingAdapter treats as the pending state that
	 * shows the cancel button.
	 */
	private int    juid;
	private String cname;
	private String trans_date;
	
	public String getid() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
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
	
	public int getjuid() {
		return juid;
	}

	public void setjuid(int juid) {
		this.juid = juid;
	}
	
	public String getcname() {
		return cname;
	}

	public void setcname(String cname) {
		this.cname = cname;
	}
	
	public String gettrans_date() {
		return trans_date;
	}

	/**
	 * The parameter's name differs from the field's, so the assignment needs no this qualifier.
	 */
	public void settrans_date(String trans_datet) {
		trans_date = trans_datet;
	}
}
